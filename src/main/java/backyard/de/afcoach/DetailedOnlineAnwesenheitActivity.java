/*
 * Shows one member's participation record, received as a string HashMap extra, and lets that
 * member edit and save its note. onCreate reads the map and builds a text-watcher callback that
 * writes edits back into the same map. It then wires the comments button and calls loadData, which
 * fills the header and the note field. One ownership test, the record's Users_idUsers against the
 * logged-in user id, decides whether the save menu appears, whether the note is editable and
 * whether save() sends the map to DatabaseHelper.updateTeilnahme.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.image.SmartImageView;

import java.util.HashMap;
import java.util.List;

public class DetailedOnlineAnwesenheitActivity extends AFActivity {


    /**
     * Set in onCreate before loadData runs, because loadData hands it to the note field's
     * GenericTextWatcher; it copies each edit into mCurrentTeilnahme under the watcher's
     * identifier.
     */
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_online_anwesenheit);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        // The same map instance is later edited by the watcher, passed on to the comments screen
        // and sent by save().
        mCurrentTeilnahme = (HashMap<String, String>) intent.getSerializableExtra("currentTeilnahme");


        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String value, String identifier) {
            // The null check keeps typing from failing when the activity was started without the
            // extra; edits are then simply dropped.
            if (mCurrentTeilnahme != null) mCurrentTeilnahme.put(identifier,value);
            }
        };


        Button commentsButton = (Button) findViewById(R.id.commentsButton);

        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a record there is nothing to comment on, so the click is ignored.
                if (mCurrentTeilnahme != null) {
                    Intent intent = new Intent(DetailedOnlineAnwesenheitActivity.this, TeilnahmeCommentActivity.class);
                    intent.putExtra("currentTeilnahme", mCurrentTeilnahme);
                    startActivity(intent);
                }

            }
        });


        loadData();

    }


    /**
     * Holds the record's fields as strings, such as Users_idUsers, foto, vorname, name,
     * teilnahme_enum and notiz.
     */
    private HashMap<String,String> mCurrentTeilnahme = null;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the record's owner gets the save menu; for example Users_idUsers "17" with
        // logged-in id 17 inflates menu_save, while any other id falls back to the default menu.
        if (mCurrentTeilnahme == null || Utilities.parseInt(mCurrentTeilnahme.get("Users_idUsers")) != AccountManager.sharedInstance().getUserId()) {
            return super.onCreateOptionsMenu(menu);
        } else {

            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_save, menu);
            return true;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                // save() returns at once for non-owners, so for them this item only closes the
                // screen.
                save();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadData() {
        TextView textViewName = (TextView) findViewById(R.id.headerViewTextView);
        TextView textViewAnyway = (TextView) findViewById(R.id.headerViewDetailedText);
        SmartImageView imageviewImage = (SmartImageView) findViewById(R.id.headerViewImage);

        if (mCurrentTeilnahme != null) {

            // An empty or missing foto value shows the bundled placeholder instead of requesting
            // an image URL.
            if (mCurrentTeilnahme.get("foto") != null && !mCurrentTeilnahme.get("foto").isEmpty()) {
                imageviewImage.setImageUrl(HttpClient.sharedInstance(this).logoUrlForSaisonImage(mCurrentTeilnahme.get("foto")));
            } else {
                imageviewImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
            }



            textViewName.setText(mCurrentTeilnahme.get("vorname") + " " + mCurrentTeilnahme.get("name"));

            // The numeric code picks the status text: 200 shows nimmt_teil, 100 shows
            // nimmt_nicht_teil, and every other value, including an unparsable one, shows
            // noch_keine_entscheidung.
            int type = Utilities.parseInt(mCurrentTeilnahme.get("teilnahme_enum"));
            if (type == 200) {
                textViewAnyway.setText(getText(R.string.nimmt_teil));
            } else if (type == 100) {
                textViewAnyway.setText(getText(R.string.nimmt_nicht_teil));
            } else {
                textViewAnyway.setText(getText(R.string.noch_keine_entscheidung));
            }

        }


        boolean possible = mCurrentTeilnahme != null && Utilities.parseInt(mCurrentTeilnahme.get("Users_idUsers")) == AccountManager.sharedInstance().getUserId();
        EditText editnotiz = (EditText)findViewById(R.id.editNotiz);
        // The watcher is attached before setText, so loading the stored note already fires it and
        // writes the displayed text back under notiz.
        editnotiz.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        editnotiz.setText(mCurrentTeilnahme != null ? mCurrentTeilnahme.get("notiz") : null);
        // Non-owners still see the note but cannot change it.
        editnotiz.setEnabled(possible);

    }

    private void save() {
        // Repeats the ownership test so only the record's owner can ever reach updateTeilnahme.
        if (Utilities.parseInt(mCurrentTeilnahme.get("Users_idUsers")) != AccountManager.sharedInstance().getUserId()) {
            finish();
            return ;
        } else {

            DatabaseHelper.updateTeilnahme(mCurrentTeilnahme, DetailedOnlineAnwesenheitActivity.this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> completion) {
                    if (Boolean.TRUE.equals(success)) finish();


                }
            });

        }
    }


}
