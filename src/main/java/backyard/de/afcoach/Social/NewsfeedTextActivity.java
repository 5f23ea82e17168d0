/*
 * Posts a text-only newsfeed entry with a title and text to the server for the user's club.
 * onButtonNewsfeedSendClicked, a click handler taking the View, validates the fields and the
 * account state, then builds a "postFeed" request. The request carries the user id, club id, an
 * optional team id, a timestamp and a display name. On success a dialog confirms the post and its
 * OK button closes the screen; an "error_php" response is turned into an error toast from its
 * code.
 */
package backyard.de.afcoach.Social;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsfeedTextActivity extends AppCompatActivity {
    EditText txtTitle;
    EditText txtText;

    DatabaseHelper  dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_newsfeed_text);

        Toolbar tool_bar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(tool_bar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTitle = (EditText)findViewById(R.id.editTextSendNewsfeedTitle);
        txtText = (EditText)findViewById(R.id.editTextSendNewsfeedText);

        txtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void        beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void        onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void        afterTextChanged(Editable editable) {
            }
        });

        // Opened here and closed in onDestroy.
        dbHelper = new DatabaseHelper(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        dbHelper.closeDB();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
    
    /**
     * Both fields must be non-empty; only the empty string is rejected, so whitespace-only input
     * passes this check.
     */
    public void onButtonNewsfeedSendClicked(View view) {
        // check if everthing is ok

        if (txtTitle.getText().toString().equals("") || txtText.getText().toString().equals("") ){

            Toast.makeText(this, getString(R.string.TextandTitleRequire), Toast.LENGTH_LONG).show();

            return;}

        // Offline sends nothing and shows no message.
        if (!AccountManager.sharedInstance().isOnline())
        {
            return;
        }

        String userId = AccountManager.sharedInstance().getUserIdString();
        Utilities.parseInt(userId);

        int clubId = AccountManager.sharedInstance().clubId();

        // Without a club id above zero nothing is sent and no message is shown.
        if (clubId <= 0) {
            return;
        }

        // Seconds since the epoch: the long quotient is widened to double before it is formatted.
        String timestamp = Double.toString(System.currentTimeMillis() / 1000);
        // The display name is the getUserNachname value, a space, then the getUserVorname value.
        String username = AccountManager.sharedInstance().getUserNachname().concat(" ").concat(AccountManager.sharedInstance().getUserVorname());

        HashMap<String, String> data = new HashMap<>();
        data.put("command", "postFeed");
        data.put("IdUser", userId);
        data.put("IdVerein", Integer.toString(AccountManager.sharedInstance().clubId()) );
        data.put("Text", txtText.getText().toString());
        data.put("Title", txtTitle.getText().toString());
        data.put("Link", "");
        data.put("Foto", "");
        // Unlike the photo screen, this screen offers no share choice; "public" is always "0".
        data.put("public", "0");
        data.put("date", timestamp);
        data.put("username", username);

        // The team id is only sent when the account has a non-zero team.
        if (AccountManager.sharedInstance().teamId()  != 0){
            data.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        }

        final RequestParams requestParams = new RequestParams(data);

        System.out.println("onLoginButtonClicked");

        HttpClient.sharedInstance(this).post("rest/index.php", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                System.out.println(jsonObject.toString());

                try {
                    if (jsonObject.has("success")  ){
                        Map<String, Object> mapSuccess = JSONHelper.getMap(jsonObject, "success");

                        Log.d("Result", mapSuccess.toString());

                        // The dialog is themed through a wrapper context; tapping Ok closes the
                        // screen, so the user sees the confirmation before leaving.
                        new AlertDialog.Builder(new ContextThemeWrapper(NewsfeedTextActivity.this, R.style.MyAlertDialogStyle))
                                .setTitle(NewsfeedTextActivity.this.getText(R.string.Hinweis))
                                .setMessage(NewsfeedTextActivity.this.getText(R.string.SuccessSendFeed))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        NewsfeedTextActivity.this.finish();
                                    }
                                }).show();

                    }
                    else if (jsonObject.has("error_php")){

                        Map<String, Object> mapError = JSONHelper.getMap(jsonObject, "error_php");

                        Log.d("Result", mapError.toString());

                        // Expects an Integer "code"; a missing or differently typed value throws,
                        // and the empty catch below swallows it without showing any toast.
                        int code = (Integer) mapError.get("code");
                        ToastErrorCode.makeTextFromErrorCode(NewsfeedTextActivity.this, "",  code);
                    }

                } catch (Throwable t) {

                }
            }
        });

    }
}
