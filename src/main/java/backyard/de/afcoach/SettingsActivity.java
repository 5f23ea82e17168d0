/*
 * Settings screen that binds two on/off switches to boolean entries in the private "MyPreferences"
 * store, shows a version and legal text block with a tappable privacy-policy link, and sends four
 * buttons to other destinations. onCreate wires every view and listener, and each switch writes
 * its new state as soon as it flips, so there is no separate save step. All button clicks arrive
 * in the single onClick, which dispatches on view id to the FAQ screen, a pre-filled support mail,
 * a social page or the store listing. The toolbar home arrow finishes the activity.
 */
package backyard.de.afcoach;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SettingsActivity extends AFActivity implements View.OnClickListener {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.fragment_settings);
        Toolbar toolbar = findViewById (R.id.tool_bar);
        // Registering the toolbar first makes getSupportActionBar below return an action bar
        // backed by this toolbar.
        setSupportActionBar(toolbar);
        
        // Activate toolbar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
    
        
        TextView textImpressum = findViewById(R.id.textViewImpressum);
        TextView textAppLegal = findViewById(R.id.textViewAppLegal);
        
        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        Button btnFaq = findViewById(R.id.buttonSettingsFaq);
        btnFaq.setOnClickListener(this);
    
        Button btnFailure = findViewById(R.id.buttonSettingsFailure);
        btnFailure.setOnClickListener(this);
    
        Button btnFacebook = findViewById(R.id.buttonSettingsFacebook);
        btnFacebook.setOnClickListener(this);
    
        Button btnPlayStore = findViewById(R.id.buttonSettingsPlayStore);
        btnPlayStore.setOnClickListener(this);
    
        // Both switches read and write this one private preferences file, and final lets the
        // anonymous listeners below capture it.
        final SharedPreferences prefs = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
    
    
        Switch switchSortPlayer = (Switch) findViewById(R.id.sortPlayerSwitch);
        // The switch starts checked when the key has never been stored, matching the roster's
        // default (TeamActivity groups by position until the switch is turned off).
        switchSortPlayer.setChecked(prefs.getBoolean("sortPlayer", true));
    
        switchSortPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously before returning, so right after each flip the
                // stored value equals the switch state.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("sortPlayer",isChecked);
                editor.commit();
            }
                
                
        
        });
    
        final Switch switchShowAll = (Switch) findViewById(R.id.showOnlyAvailablePlayerSwitch);
        // Unlike sortPlayer, this key defaults to off when no value has been stored yet.
        switchShowAll.setChecked(prefs.getBoolean("showOnlyAvailablePlayer", false));
    
        switchShowAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showOnlyAvailablePlayer",isChecked);
                editor.commit();
            }
        
        
         
        });
        
        
        // These values feed only the legal text on this screen; the support mail in onClick
        // repeats the same version and build as literals, so both places must be changed together.
        String appVersion = "1.7.7";
        int appBuild = 118;
        String appAuthor = "Jane Doe";
        
        
        textAppLegal.setText("Club House v" + appVersion + " (" + Integer.toString(appBuild) + ")\n"
                             + "© by Example Studio\nAuthor: " + appAuthor + "\nwww.studio.example"
        );
        
    
    
        // The link pattern is the whole PrivacyPolicy2 string, and the same string is the text
        // given to LinkBuilder, so the entire text becomes one underlined tap target that opens
        // PrivatePolicyActivity.
        Link terms_link = new Link(getString(R.string.PrivacyPolicy2))
                .setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR))
                .setHighlightAlpha(1.0f)
                .setUnderlined(true)
                .setBold(false)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    // Long presses are accepted on the link but do nothing.
                    @Override
                    public void onLongClick(String clickedText) {
                    
                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        Intent intent = new Intent(SettingsActivity.this, PrivatePolicyActivity.class);
                        startActivity(intent);
                    }
                });
    
        ArrayList<Link> allLinks = new ArrayList<>();
        allLinks.add(terms_link);
    
    
        CharSequence sequence = LinkBuilder.from(this, getString(R.string.PrivacyPolicy2))
                .addLinks(allLinks)
                .build();
        
        textImpressum.setText(sequence);
        // TouchableMovementMethod routes touches on the link spans to the click listener; without
        // it the text would look styled but would not react to taps.
        textImpressum.setMovementMethod(TouchableMovementMethod.getInstance());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow arrives as android.R.id.home and closes this screen; any other
        // item falls through to the default handling.
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
        
        
        
    }
    
    /**
     * Copies the raw impressum_englisch resource into memory one byte at a time and decodes it
     * with the platform default charset. On an IOException the stack trace is printed and the
     * bytes read up to that point are returned.
     */
    private String readTxt()
    {
        InputStream inputStream =
                getResources().openRawResource(R.raw.impressum_englisch);
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        
        int i;
        try {
            // read() returns -1 only at end of stream, which ends the loop.
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }
    
    
    @Override
    public void onClick(View v) {
        Intent intent;
        
        // Views whose id matches no case are ignored.
        switch (v.getId())
        {
            case (R.id.buttonSettingsFaq) :
                intent = new Intent(this, FaqActivity.class);
                startActivity(intent);
                break;
            
            case (R.id.buttonSettingsFailure) :
                intent = new Intent(Intent.ACTION_SEND);
                // Collects OS version, API level, device, model, product and app version into the
                // mail body, so the user can send them without typing anything.
                String debugInfo = "Debug-infos:\n OS Version: " + System.getProperty("os.version")
                                   + "(" + Build.VERSION.INCREMENTAL + ")";
                debugInfo += "\n OS API Level: " + Build.VERSION.SDK_INT;
                debugInfo += "\n Device: " + Build.DEVICE;
                debugInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
                debugInfo += "\n App-Version: 1.7.7 (" + Integer.toString(118) + ")";
                
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Support: Club House Spieler Android-App");
                intent.putExtra(Intent.EXTRA_TEXT, debugInfo);
                // The chooser asks the user to pick a mail app each time instead of silently using
                // a default.
                startActivity(Intent.createChooser(intent, "Email:"));
                break;
                
            case (R.id.buttonSettingsFacebook) :
                // getOpenFacebookIntent chooses between the installed app and the web page.
                startActivity(getOpenFacebookIntent(this));
                break;
            
            case (R.id.buttonSettingsPlayStore) :
                String this_package = getPackageName();
                
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + this_package)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this_package)));
                }
                break;
        }
    }
    
    /**
     * Returns an intent for the social page, using the app's deep link when the package
     * com.facebook.katana is installed and the web address otherwise. getPackageInfo throws when
     * the package is not found, and the catch turns that or any other failure into the web
     * fallback.
     */
    public static Intent getOpenFacebookIntent(Activity activity) {

        try {
            activity.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://profile/ExampleTeamPage")); //Trys to make intent with FB's URI
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/ExampleTeamPage")); //catches and opens a url to the desired page
        }
    }
    
}
