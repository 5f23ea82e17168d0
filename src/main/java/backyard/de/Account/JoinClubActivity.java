/*
 * Lets the user search for a club by name, show the one club the server returns as a button, and
 * join it after entering that club's password. The Enter key or the search button calls
 * onButtonSearchClicked, which posts "searchVerein" and keeps the reply map in resultMap. Tapping
 * the result button opens showPasswordDialog, which compares the AESCrypt.encrypt2 output of the
 * typed text with resultMap's "password" and on a match calls saveVerein ("setVerein"). For
 * trainers, saveVerein goes on to requestTrainerPermission ("requestClubPermission"), whose reply
 * finishes the activity. resultMap must be filled by a successful search before the dialog or
 * saveVerein run, and mTries limits how often the dialog opens before the app is closed.
 */
package backyard.de.Account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.halfbit.tinybus.TinyBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinClubActivity extends AppCompatActivity {


    // Views ===========================================================================================================

    private EditText txtSearch;

    // Variables =======================================================================================================

    private View resultView = null;
    /**
     * Reply map of the last successful search; showPasswordDialog, saveVerein and its reply
     * handler read its "name", "availableUsers", "password", "idClub" and "idHolder" entries from
     * it.
     */
    private Map<String, Object> resultMap;
    /**
     * Password dialogs left. It drops by one each time the dialog opens, not per wrong entry: from
     * 5, the sixth tap on the result button finds 0 and shows the closing notice instead.
     */
    private int mTries = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinclub);

        // Adding Toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because the toolbar was installed as the
        // action bar on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        txtSearch = (EditText)findViewById(R.id.editTextSearch);

        // Lets the Enter key on the search field start the same search as the search button.
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one Enter press, which sends a down and an up event,
                // starts one search rather than two.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Toast.makeText(JoinClubActivity.this, txtSearch.getText(), Toast.LENGTH_SHORT).show();
                    onButtonSearchClicked(v);
                    // Returning true consumes the Enter key; returning false for all other keys
                    // leaves normal typing to the EditText.
                    return true;

                }
                    return false;


                }
        });
    }


    //========================================================================
    // Actions
    //========================================================================
    public void onButtonSearchClicked(View view){

        // Only a completely empty field is rejected; a name of spaces is still sent to the server.
        if (txtSearch.getText().toString().equals("")) {
            Toast.makeText(JoinClubActivity.this,getString(R.string.BitteNamenEingeben),Toast.LENGTH_LONG).show();
            return;
        }

        // Clears the entries of the previous result so nothing from the old club lingers while the
        // new search is in flight.
        if(resultMap!=null){
            resultMap.clear();
        }

        // Removes the old result row so at most one result button is shown in joinClubLayout at a
        // time.
        if(resultView!=null){
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout myLayout = (LinearLayout)findViewById(R.id.joinClubLayout);
            myLayout.removeView(resultView);
        }


        // POST-Parameter
        HashMap<String, String> commandMap = new HashMap<String, String>();
        commandMap.put("command", "searchVerein");
        // The raw field text is sent as the club name, without trimming.
        commandMap.put("verein",txtSearch.getText().toString());


        RequestParams params = new RequestParams(commandMap);


        // Starte POST - Request
        HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // Both failure overloads report the fixed code 700 through ToastErrorCode; a
                // failure does not change resultMap or resultView.
                ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                System.out.println(object.toString());
                try {
                    // A reply with "success" builds the result row, one with "error_php" shows the
                    // not-found toast, and a reply with neither key does nothing.
                    if (object.has("success")) {

                        resultMap = JSONHelper.getMap(object, "success");

                        // Debug - Ausgabe
                        Log.d("Result", resultMap.toString());

                        // Code auslesen und entsprechende Aktion durchfuehren
                        int result = (int) resultMap.get("code");
                        ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", result);

                        String name = "";
                        if(resultMap.containsKey("name")){
                            name = (String)resultMap.get("name");
                        }

                        String bereich = "";
                        if(resultMap.containsKey("availableUsers")){
                            // Both entries default to "" when absent, so the button can show an
                            // empty title or subtitle.
                            bereich = (String)resultMap.get("availableUsers");
                        }

                        String bereichDisplay = getString(R.string.VerfuegbareSpieler);
                        // The subtitle is the VerfuegbareSpieler text with the availableUsers
                        // value appended, e.g. a value of "12" gives that text followed directly
                        // by "12".
                        bereichDisplay = bereichDisplay.concat(bereich);



                        LayoutInflater inflater = getLayoutInflater();
                        LinearLayout myLayout = (LinearLayout)findViewById(R.id.joinClubLayout);
                        resultView = inflater.inflate(R.layout.button_subtitle,null);
                        // The row is inserted at child index 5, so joinClubLayout must already
                        // hold at least five children; otherwise addView throws and the catch
                        // block shows the not-found toast.
                        myLayout.addView(resultView, 5);
                        Button threadLayButton=(Button)resultView.findViewById(R.id.buttonTitle);
                        threadLayButton.setText(name);
                        TextView subtitleView = (TextView)resultView.findViewById(R.id.buttonSubTitle);
                        subtitleView.setText(bereichDisplay);
                        threadLayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The password dialog reads the club data from resultMap, which
                                // holds this search's reply at the time of the tap.
                                showPasswordDialog();
                            }
                        });

                    } else if (object.has("error_php")) {

                        Log.d("Result", JSONHelper.getMap(object, "error_php").toString());
                        Toast.makeText(JoinClubActivity.this,getString(R.string.DerVereinWurdeNichtGefunden),Toast.LENGTH_LONG).show();


                    }


                } catch (Throwable tx) {
                    // Any error while reading the reply or building the row is logged and reported
                    // to the user as club not found.
                    Log.e("Result", "searchVerein", tx);
                    Toast.makeText(JoinClubActivity.this,getString(R.string.DerVereinWurdeNichtGefunden),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray array) {

            }

        });
    }

    /**
     * Sends the join request. It does nothing while AccountManager reports offline, and the
     * password dialog has already been dismissed by then. The member name is last name, a space,
     * then first name: "A" and "B" give "A B".
     */
    private void saveVerein()
    {
        if(AccountManager.sharedInstance().isOnline()) {
            String name = "";
            String nachname = AccountManager.sharedInstance().getUserNachname();
            String vorname = AccountManager.sharedInstance().getUserVorname();
            name = name.concat(nachname);
            name = name.concat(" ");
            name = name.concat(vorname);

            String userID = AccountManager.sharedInstance().getUserIdString();
            // The same stored value the password dialog matched against is sent back as "pass".
            String hash = (String)resultMap.get("password");

            // POST-Request Json

            HashMap<String, String> commandMap = new HashMap<String, String>();
            commandMap.put("command",                     "setVerein");
            commandMap.put("pass",                        hash);
            commandMap.put("verein",                      (String) resultMap.get("name"));
            commandMap.put("vereinID",                    (String) resultMap.get("idClub"));
            commandMap.put("userID",                      userID);
            commandMap.put("name",                        name);


            RequestParams params = new RequestParams(commandMap);


            // Starte POST - Request
            HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    // A transport failure only shows code 700; the activity stays open and the
                    // user can try again.
                    ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                    super.onSuccess(statusCode, headers, object);
                    System.out.println(object.toString());
                    try {
                        if (object.has("success")) { // REST-Server hat gespeichert

                            Map<String, Object> replyMap = JSONHelper.getMap(object, "success");

                            ArrayList<String> receiverIDs = new ArrayList<>();
                            // The push notification goes only to the club's "idHolder" user from
                            // the search reply.
                            String receiverIDClub =(String)resultMap.get("idHolder");
                            receiverIDs.add(receiverIDClub);

                            // Trainers first request permission at the club and pass 0 as the
                            // third notification argument; other users pass 1, get the reply code
                            // shown and leave with result 2 at once.
                            if(AccountManager.sharedInstance().isTrainer())
                            {
                                // This request runs asynchronously, so setClubId and the push
                                // below happen before its reply, and that reply finishes the
                                // activity.
                                requestTrainerPermission((String)resultMap.get("idClub"));
                                AccountManager.sharedInstance().setClubId((String)resultMap.get("idClub"));

                                DatabaseHelper.sendPushNotificationArr(receiverIDs,getResources().getString(R.string.NotificationClubPermission2),0,(String)resultMap.get("idClub"),0);


                            }
                            else
                            {
                                // Debug - Ausgabe
                                Log.d("Result", resultMap.toString());

                                // Code auslesen und entsprechende Aktion durchfuehren
                                int result1 = (int) replyMap.get("code");
                                ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", result1);

                                AccountManager.sharedInstance().setClubId((String)resultMap.get("idClub"));
                                DatabaseHelper.sendPushNotificationArr(receiverIDs,getResources().getString(R.string.NotificationClubPermission2),1,(String)resultMap.get("idClub"),0);
                                setResult(2);
                                finish();


                            }



                        } else if (object.has("error_php")) {

                            // A server-side error shows its own code and closes the screen with
                            // RESULT_CANCELED.
                            Map<String, Object> errorMap = JSONHelper.getMap(object, "error_php");
                            Log.d("Result", errorMap.toString());
                            int result = (int) errorMap.get("code");
                            ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", result);
                            setResult(RESULT_CANCELED);
                            finish();

                        }


                    } catch (Throwable tx) {
                        // Any exception while handling the reply, e.g. a missing key in resultMap,
                        // reports code 700 and also closes the screen as cancelled.
                        Log.e("Result", "setVerein", tx);
                        ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray array) {

                }

            });

        }

    }


    // Request Trainer access at a club ==================================================================================

    private void requestTrainerPermission(String clubID) {

        // POST-Parameter
        HashMap<String, String> commandMap = new HashMap<String, String>();
        // Asks the server to give the current user trainer rights at clubID. A "success" reply
        // finishes with result 2, the same as a normal join; "error_php" or an exception finishes
        // with RESULT_CANCELED, and a transport failure only shows code 700.
        commandMap.put("command", "requestClubPermission");
        commandMap.put("Club_idClub", clubID);
        commandMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(commandMap);


        // Starte POST - Request
        HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                System.out.println(object.toString());
                try {
                    if (object.has("success")) { // REST-Server hat gespeichert

                        Map<String, Object> replyMap = JSONHelper.getMap(object, "success");

                        // Debug - Ausgabe
                        Log.d("Result", replyMap.toString());

                        // Code auslesen und entsprechende Aktion durchfuehren
                        int result = (int) replyMap.get("code");
                        // The server's code decides which message ToastErrorCode shows before the
                        // screen closes.
                        ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", result);

                        setResult(2);
                        finish();


                    } else if (object.has("error_php")) {

                        Map<String, Object> errorMap = JSONHelper.getMap(object, "error_php");
                        Log.d("Result", errorMap.toString());
                        int result = (int) errorMap.get("code");
                        ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", result);

                        setResult(RESULT_CANCELED);
                        finish();

                    }


                } catch (Throwable tx) {
                    Log.e("Result", "requestClubPermission", tx);
                    ToastErrorCode.makeTextFromErrorCode(JoinClubActivity.this, "", 700);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray array) {

            }

        });

    }


    // PasswordDialog =================================================================================================

    private void showPasswordDialog() {

        // With no tries left, the dialog is replaced by a notice whose Ok posts "cancel" on the
        // app-wide TinyBus and then ends the task's activities.
        if(mTries==0) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle))
                    .setTitle(getText(R.string.Hinweis))
                    .setMessage(getText(R.string.FalschesPasswortTries))

                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            TinyBus bus = TinyBus.from(AFApplication.getContext().getApplicationContext());
                            bus.post("cancel");
                            // The Timer waits 500 ms before finishAffinity, giving bus subscribers
                            // time to handle "cancel" before the activities close.
                            final Timer t = new Timer();
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {


                                    // Beende alle aktiven Activities
                                    finishAffinity();
                                    // Cancelling the timer ends its background thread once the
                                    // one-shot task has run.
                                    t.cancel();
                                }
                            }, 500);
                        }


                    }).show();
        }
        else {
            // A try is spent when the dialog opens, whatever the user enters or whether they
            // cancel.
            mTries = mTries-1;

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_password_setoff, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
            alertDialogBuilder.setView(dialogView);
            String info = getResources().getString(R.string.Pleaseenterpassword);
            alertDialogBuilder.setTitle(info);

            final EditText editText = (EditText) dialogView.findViewById(R.id.EditText_Password);
            editText.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
            CheckBox cb_pwd = (CheckBox) dialogView.findViewById(R.id.cb_password);
            // The check box switches the field between visible text and masked password input.
            cb_pwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

            // Not cancelable: only OK or Abbrechen closes the dialog.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String hash = "";
                            // Without a "password" entry the expected value stays "".
                            if(resultMap.containsKey("password")){
                                hash = (String) resultMap.get("password");
                            }
                            AESCrypt aes = new AESCrypt();
                            String encryptedMsg = "";

                            String userPass = editText.getText().toString();

                            // If encrypt2 throws, the stack trace is printed and encryptedMsg
                            // keeps its initial value.
                            try {
                                encryptedMsg = aes.encrypt2(userPass).trim();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both sides are trimmed, so leading or trailing whitespace on either
                            // value does not affect the match.
                            if (encryptedMsg.equals(hash.trim())) {
                                // saveVerein starts the asynchronous join request before the
                                // dialog is closed.
                                saveVerein();
                                dialog.dismiss();


                            } else {
                                // The dialog still closes after this button, as an AlertDialog
                                // button does by default, so another attempt needs a new tap on
                                // the result button and costs another try.
                                editText.setError(getString(R.string.FalschesPasswort));
                                Toast.makeText(JoinClubActivity.this, getString(R.string.FalschesPasswort), Toast.LENGTH_LONG).show();

                            }


                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            // Cancelling only closes the dialog; the try spent when it opened is
                            // not returned.
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();


        }
    }

}
