/*
 * Lets a logged-in user change their password and, after a successful change, logs them out of the
 * session. The new password is checked for length, and the two new-password fields are checked for
 * a match. Both passwords are encrypted with AESCrypt.encrypt2 and posted as a "passwordChange"
 * command to rest/index.php through the shared HttpClient. A spinner is shown from just before
 * encryption until the online check stops the request, the call fails, or a JSONObject reply
 * arrives. On a "success" reply the session is set offline, stored auto-login data is cleared and
 * the screen closes; an "error_php" reply only shows a toast for its code.
 */
package backyard.de.Account;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PasswordChangeAcivity extends AppCompatActivity {
    /**
     * Bound in onCreate; the click handler reads all three fields, so it relies on onCreate having
     * run first.
     */
    EditText txtPasswordOld;
    EditText txtPasswordNew;
    EditText txtPasswordNew2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPasswordOld = (EditText)findViewById(R.id.editTextPasswordChangeOld);
        txtPasswordNew = (EditText)findViewById(R.id.editTextPasswordChangeNew);
        txtPasswordNew2 = (EditText)findViewById(R.id.editTextPasswordChangeNew2);

    }


    /**
     * The checks run in order and stop at the first failure with a toast, so rejected input never
     * opens the spinner or sends a request.
     */
    public void onButtonPasswordChangeClicked(View view) throws Exception {

        // The new password needs at least 4 characters, as at registration.
        if (txtPasswordNew.getText().toString().length() < 4) {
            Toast.makeText(PasswordChangeAcivity.this, getString(R.string.Passwortmussmindestens4Zeichenhaben), Toast.LENGTH_LONG).show();
            return;
        }

        // The comparison is exact, so case and whitespace count: "abcd" and "abcd " are treated as
        // different, and the toast is shown.
        if (!txtPasswordNew.getText().toString().equals(txtPasswordNew2.getText().toString())) {
            Toast.makeText(PasswordChangeAcivity.this, getString(R.string.Passworterstimmennichtuberein), Toast.LENGTH_LONG).show();
            return;

        }
        // Indeterminate spinner. It is dismissed by the offline return, by onFailure and by the
        // end of the JSONObject onSuccess.
        final ProgressDialog dialogProgress = ProgressDialog.show(this, "",
                "Loading...", true);


        // The request carries only the encrypt2 results, never the typed text; trim is applied to
        // the encrypted strings further down.
        AESCrypt aes = new AESCrypt();
        String oldPass = aes.encrypt2(txtPasswordOld.getText().toString());
        String newPass = aes.encrypt2(txtPasswordNew.getText().toString());


        // When offline, the spinner is closed and the method returns without any message to the
        // user.
        if (!AccountManager.sharedInstance().isOnline()) {
            dialogProgress.dismiss();
            return;
        }

        // The username is trimmed before sending; the user id string is sent as returned.
        String user = AccountManager.sharedInstance().getUsername();
        String userId = AccountManager.sharedInstance().getUserIdString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("command", "passwordChange");
        map.put("user", user.trim());
        map.put("userID", userId);
        map.put("newpass", newPass.trim());
        map.put("oldpass", oldPass.trim());

        // Every value in the map becomes a POST field of the same name.
        RequestParams params = new RequestParams(map);

        // The post is asynchronous. Which onSuccess overload runs depends on whether the body
        // parses as a JSON object or an array.
        HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        // The spinner is closed first so a failed call does not leave it on
                        // screen.
                        dialogProgress.dismiss();

                        super.onFailure(statusCode, headers, res, t);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                        dialogProgress.dismiss();

                        super.onFailure(statusCode, headers, t, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                        dialogProgress.dismiss();

                        super.onFailure(statusCode, headers, t, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        System.out.println(response.toString());

                        try {
                            // The top-level key picks the branch, and "success" is checked before
                            // "error_php". A reply with neither key shows nothing but still
                            // reaches the dismiss below.
                            if (response.has("success")) {
                                Map<String, Object> result = JSONHelper.getMap(response, "success");
                                Log.d("Result", result.toString());
                                // The cast expects "code" to be a JSON integer. A string or a
                                // missing code throws and lands in the catch, so no toast and no
                                // logout happen.
                                int successCode = (Integer)result.get("code");
                                ToastErrorCode.makeTextFromErrorCode(PasswordChangeAcivity.this, "", successCode);
                                // After success the user is logged out here. The saved
                                // lastUsername and autoLoginPass are set to null, autoLogin is set
                                // to 0, and finish() closes the screen.
                                AccountManager.sharedInstance().setOffline();
                                SharedPreferences prefs = PasswordChangeAcivity.this.getSharedPreferences("MyPreferences",0);
                                SharedPreferences.Editor e = prefs.edit();
                                e.putString("lastUsername", null);
                                e.putString("autoLoginPass", null);
                                e.putInt("autoLogin", 0);
                                // commit writes the preferences synchronously before the activity
                                // finishes.
                                e.commit();
                                finish();
                            } else if (response.has("error_php")) {
                                Map<String, Object> result = JSONHelper.getMap(response, "error_php");
                                Log.d("Result", result.toString());
                                int successCode = (Integer)result.get("code");
                                ToastErrorCode.makeTextFromErrorCode(PasswordChangeAcivity.this, "", successCode);
                            }

                        } catch (Throwable tx) {
                            // Any exception in either branch, including a failed cast, is only
                            // logged, with the whole response inlined as text.
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        }
                        // This runs after the try/catch, so every JSONObject reply closes the
                        // spinner.
                        dialogProgress.dismiss();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, JSONArray jsonArray) {
                        // Array replies are ignored.
                        return;
                    }
                }


        );
    }
}
