/*
 * Signs up a new user by posting a register command to the backend. It collects the email and
 * password, each entered twice, plus first name, last name and a role chosen from a picker, and
 * validates them locally first. The picker keeps its choice in the position field, which
 * onRegButtonClicked sends as the role. On a success response the entered credentials are saved to
 * shared preferences for automatic login, and a notice dialog closes the activity once confirmed.
 * Error responses and transport failures appear as toasts through ToastErrorCode, and a privacy
 * policy link in the footer text opens PrivatePolicyActivity.
 */
package backyard.de.Account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.PrivatePolicyActivity;
import backyard.de.afcoach.R;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private EditText txtUserName;
    private EditText txtUserName2;
    private EditText txtNachname;
    private EditText txtVorname;
    private EditText txtPassword;
    private EditText txtPasswordRepeat;

    /**
     * Role index sent as the role field. onCreate sets it to 0 before anything reads it, so the
     * initial 1 is never used.
     */
    private int position = 1;

    /**
     * Any menu selection, including the toolbar's up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.txtUserName = (EditText) findViewById(R.id.txtUsername);
        this.txtUserName2 = (EditText) findViewById(R.id.txtUsername2);
        this.txtPassword = (EditText) findViewById(R.id.txtPassword);
        this.txtNachname = (EditText) findViewById(R.id.txtNachname);
        this.txtVorname = (EditText) findViewById(R.id.txtVorname);

        this.txtPasswordRepeat = (EditText) findViewById(R.id.txtPasswordRepeat);

        // handling Role Picker
        TableRow tableRow = (TableRow) findViewById(R.id.shareRow);
        // Starts at role 0, which is what the label set below shows until the picker is used.
        position = 0;

        tableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens one below the stored value, floored at zero: position 3 opens
                // at 2, while 0 and 1 both open at 0. The index the picker returns is stored
                // unchanged.
                int pos = position;
                if (pos > 0)
                    pos--;
                PickerHelper.showShareLevelPickerPlayer(RegisterActivity.this, pos, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int newPosition) {
                        // Updating the label inside the callback keeps the visible text matched to
                        // the value that will be sent.
                        position = newPosition;
                        ((TextView) RegisterActivity.this.findViewById(R.id.textViewDetailedTrainingsShareLevel)).setText(Utilities.sharedInstance().getShareLevelString2(position, RegisterActivity.this));
                    }
                });
            }
        });

        ((TextView) RegisterActivity.this.findViewById(R.id.textViewDetailedTrainingsShareLevel)).setText(Utilities.sharedInstance().getShareLevelString2(position, this));

        // Link
        TextView txtViewImpressum = (TextView) this.findViewById(R.id.textViewImpressum);
        // Only the text matching the PrivacyPolicy string inside textViewImpressum becomes a link.
        // A tap opens the policy screen and a long press does nothing.
        Link linkAGB = new Link(this.getString(R.string.PrivacyPolicy))
                .setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR))
                .setHighlightAlpha(1f)
                .setUnderlined(true)
                .setBold(false)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    @Override
                    public void onLongClick(String clickedText) {

                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        Intent intent = new Intent(RegisterActivity.this, PrivatePolicyActivity.class);
                        startActivity(intent);
                    }
                });

        LinkBuilder.on(txtViewImpressum).addLink(linkAGB).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no menu items.
        return true;
    }

    /**
     * Validates in a fixed order and stops with a toast at the first failure: email format, both
     * names non-empty, password of at least 4 characters, matching password repeat, then matching
     * email repeat. Only after all checks pass is the password encrypted and the request sent. Any
     * exception from encryption propagates out of this method.
     */
    public void onRegButtonClicked(View v) throws Exception {
        if (!Utilities.sharedInstance().isValidEmail(this.txtUserName.getText().toString())) {
            Toast.makeText(this, this.getString(R.string.InvalidEmail), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.txtNachname.getText().toString().equals("") || this.txtVorname.getText().toString().equals("")) {
            Toast.makeText(this, this.getString(R.string.BittegibdeinenVorundNachnamenein), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.txtPassword.getText().toString().length() < 4) {
            Toast.makeText(this, this.getString(R.string.Passwortmussmindestens4Zeichenhaben), Toast.LENGTH_LONG).show();
            return;
        }
        if (!this.txtPassword.getText().toString().equals(this.txtPasswordRepeat.getText().toString())) {
            Toast.makeText(this, this.getString(R.string.Passworterstimmennichtuberein), Toast.LENGTH_LONG).show();
            return;
        }
        if (!this.txtUserName.getText().toString().equals(this.txtUserName2.getText().toString())) {
            Toast.makeText(this, this.getString(R.string.Emailstimmennichtuberein), Toast.LENGTH_LONG).show();
            return;
        }
        // The request carries only this encrypted form of the password.
        String encryptedMsg = new AESCrypt().encrypt2(this.txtPassword.getText().toString());

        // Language flag: 0 when the device language is German (de), 1 for any other language.
        int preverredLanguage = 0;
        if (!java.util.Locale.getDefault().getLanguage().equals("de"))
            preverredLanguage = 1;

        // Email, names and the encrypted password are trimmed before sending; role and language
        // are sent as decimal strings.
        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("command", "register");
        fieldMap.put("user", this.txtUserName.getText().toString().trim());
        fieldMap.put("nachname", this.txtNachname.getText().toString().trim());
        fieldMap.put("vorname", this.txtVorname.getText().toString().trim());
        fieldMap.put("pass", encryptedMsg.trim());
        fieldMap.put("role", Integer.toString(position));
        fieldMap.put("location", String.valueOf(preverredLanguage));
        fieldMap.put("deviceToken", "");
        fieldMap.put("app_code", "2");


        RequestParams params = new RequestParams(fieldMap);
        System.out.println("onLoginButtonClicked");

        // The post is asynchronous, so this method returns at once and the results arrive in the
        // handler below.
        HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {

            // A top-level JSON array response is ignored and leaves the screen unchanged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                super.onSuccess(statusCode, headers, obj);

                System.out.println(obj.toString());
                try {
                    // A success key is checked before error_php, so it wins if both are present. A
                    // response with neither key does nothing.
                    if (obj.has("success")) {
                        Map<String, Object> retMap = JSONHelper.getMap(obj, "success");
                        Log.d("Result", retMap.toString());

                        // Stores the typed email and password, untrimmed, with autoLogin set to 1.
                        // commit writes them synchronously before the dialog appears.
                        SharedPreferences sharedPreferences = RegisterActivity.this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                        prefsEditor.putString("autoLoginUser", RegisterActivity.this.txtUserName.getText().toString());
                        prefsEditor.putString("autoLoginPass", RegisterActivity.this.txtPassword.getText().toString());
                        prefsEditor.putInt("autoLogin", 1);
                        prefsEditor.commit();
                        new AlertDialog.Builder(new ContextThemeWrapper(RegisterActivity.this, R.style.MyAlertDialogStyle))
                                .setTitle(RegisterActivity.this.getText(R.string.Hinweis))
                                .setMessage(RegisterActivity.this.getText(R.string.RegistrietEmailwurdegesendet))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The activity stays open until the notice is confirmed.
                                        finish();
                                    }
                                })
                                .show();
                    } else if (obj.has("error_php")) {
                        Map<String, Object> retMap = JSONHelper.getMap(obj, "error_php");
                        Log.d("Result", retMap.toString());
                        // The cast needs the code to be an Integer in the map. Any other value
                        // throws into the catch below, so no toast is shown.
                        int errorCode = (int) retMap.get("code");

                        ToastErrorCode.makeTextFromErrorCode(RegisterActivity.this, "", errorCode);
                    }
                } catch (Throwable t) {
                    // Any failure while handling the response, including a missing or mistyped map
                    // entry, is only logged.
                    Log.e("My App", "Could not parse malformed JSON: \"" + obj + "\"");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // All three failure callbacks show the same error code 700, whatever the status or
                // body.
                ToastErrorCode.makeTextFromErrorCode(RegisterActivity.this, "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                ToastErrorCode.makeTextFromErrorCode(RegisterActivity.this, "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                ToastErrorCode.makeTextFromErrorCode(RegisterActivity.this, "", 700);
            }
        });
    }

}
