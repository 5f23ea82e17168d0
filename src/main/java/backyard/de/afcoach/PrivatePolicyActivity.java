/*
 * Shows the privacy policy and imprint screen: a toolbar whose up arrow closes it, and a text view
 * filled with the whole raw text resource, read into memory in onCreate.
 */
package backyard.de.afcoach;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the privacy policy and imprint text (raw resource impressum_englisch).
 */
public class PrivatePolicyActivity extends AFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The bytes are gathered first and decoded only once, by toString() with the platform's
        // default charset; if reading fails, whatever was read so far, possibly nothing, is still
        // shown.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream inputStream = getResources().openRawResource(R.raw.impressum_englisch)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                text.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.textPolicy)).setText(text.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
