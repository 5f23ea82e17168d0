/*
 * Requests a password reset for an entered e-mail address. The address is first checked locally
 * with Utilities.isValidEmail, then sent with a "passwordReset" command and a location flag taken
 * from the device language to rest/index.php. A "success" reply opens a themed notice dialog whose
 * Ok button closes the activity. An "error_php" reply shows a toast for its code, and network
 * failures are only passed to the base handler. No spinner is shown while the request runs.
 */
package backyard.de.Account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PasswordForgotActivity extends AppCompatActivity {
    /**
     * Holds the e-mail address, which is sent as the "user" field.
     */
    EditText txtUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_passwordforgot);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUserName = (EditText)findViewById(R.id.editTextPasswortForgotEmail);

    }


    /**
     * The format check runs on the untrimmed text, while the request sends the trimmed text.
     */
    public void onZurucksetzenButtonClicked(View view) {

        if (!Utilities.sharedInstance().isValidEmail(txtUserName.getText().toString())) {
            Toast.makeText(PasswordForgotActivity.this, getString(R.string.InvalidEmail), Toast.LENGTH_LONG).show();
            return;
        }


        // The flag is 0 when the default locale's language is German and 1 for any other: "de"
        // gives 0, and "en" or "fr" give 1. It is read on each click, so a language change applies
        // to the next request.
        int country = Locale.getDefault().getLanguage().equals("de") ? 0 : 1;

        Map<String, String> map = new HashMap<String, String>();
        map.put("command", "passwordReset");
        map.put("user", txtUserName.getText().toString().trim());
        map.put("location", String.valueOf(country));



        RequestParams params = new RequestParams(map);

        // Asynchronous; the outcome arrives only through the handler callbacks below.
        HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        // A failure is handed to the base implementation and shown as the
                        // generic error.
                        super.onFailure(statusCode, headers, res, t);
                        ToastErrorCode.makeTextFromErrorCode(PasswordForgotActivity.this, "", 700);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, t, errorResponse);
                        ToastErrorCode.makeTextFromErrorCode(PasswordForgotActivity.this, "", 700);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        System.out.println(response.toString());

                        try {
                            // "success" is checked before "error_php"; a reply with neither key
                            // shows nothing.
                            if (response.has("success")) {
                                Map<String, Object> result = JSONHelper.getMap(response, "success");
                                Log.d("Result", result.toString());

                                // The activity closes only through the Ok button. Leaving the
                                // dialog another way, such as with back, keeps the reset screen
                                // open.
                                new AlertDialog.Builder(new ContextThemeWrapper(PasswordForgotActivity.this, R.style.MyAlertDialogStyle)).setTitle(getText(R.string.Hinweis))
                                        .setMessage(getText(R.string.PassworzuruckgesetztEmailwurdegesendet))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                PasswordForgotActivity.this.finish();

                                            }
                                        }).show();

                            } else if (response.has("error_php")) {
                                Map<String, Object> result = JSONHelper.getMap(response, "error_php");
                                Log.d("Result", result.toString());
                                // The cast expects an integer "code"; anything else throws and
                                // falls into the catch below.
                                int successCode = (Integer)result.get("code");
                                ToastErrorCode.makeTextFromErrorCode(PasswordForgotActivity.this, "", successCode);
                            }

                        } catch (Throwable tx) {
                            // Parse and cast errors are only logged, with the raw response
                            // inlined.
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        }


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
