/*
 * Logs the user in with email and password, and gives access to password reset, registration and
 * FAQ screens. onResume fetches the Firebase token into regId and refills the fields from the
 * "MyPreferences" store. onLoginButtonClicked checks the email format, counts attempts, optionally
 * saves the typed credentials, encrypts the password with AESCrypt.encrypt2 and posts a "login"
 * command. On success the reply is stored as JSON under "lastUsername"; unless its role is 1, the
 * map goes to AccountManager, the activity returns result 5000 and "onLogin" is posted on the
 * TinyBus 500 ms later. After five counted attempts the next press shows a notice that closes the
 * app.
 */
package backyard.de.Account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.FaqActivity;
import backyard.de.afcoach.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.halfbit.tinybus.TinyBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // Variables ==========================================================================================================
    private EditText txtUserName;
    private EditText txtPassword;
    /**
     * Mirrors the save toggle; while true, each counted login attempt writes the typed user name
     * and password to preferences with "autoLogin" set to 1.
     */
    private boolean shouldSaveInfo = true;
    /**
     * Firebase token fetched in onResume and sent as "deviceToken" with the login request.
     */
    private String regId = "";
    /**
     * Name of the handbook asset picked in onCreate from the device language and used by
     * CopyAssetsbrochure.
     */
    private String pdfString = "";
    /**
     * Login attempts left. It drops by one on each press that passes the email check, whatever the
     * server answers: from 5, the sixth such press shows the closing notice instead of logging in.
     */
    private int mTries = 5;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Adding Toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);


        // Initialisieren der Eingabe Felder
        txtUserName       = (EditText)this.findViewById(R.id.txtUsername);
        txtPassword      = (EditText)this.findViewById(R.id.txtPassword);

        // Only a German default locale selects the German handbook; any other language gets the
        // "_en" file.
        if (Locale.getDefault().getLanguage().equals("de")) {
            pdfString="androidhandbuch.pdf";

        }
        else {
            pdfString = "androidhandbuch_en.pdf";
        }
    }


    //========================================================================
    // Lifecycle
    //========================================================================

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        // Get token
        regId = FirebaseInstanceId.getInstance().getToken();


        // With "autoLogin" at 1 both fields are refilled; otherwise only the saved user name is
        // restored and the password field is left empty.
        int shouldAutoLogin = prefs.getInt("autoLogin", 0);

        if (shouldAutoLogin==1) {

            // read as they are
            txtUserName.setText(prefs.getString("autoLoginUser", ""));
            txtPassword.setText(prefs.getString("autoLoginPass", ""));
        } else {

            txtUserName.setText("");
            txtPassword.setText("");

            txtUserName.setText(prefs.getString("autoLoginUser", ""));
        }
    }


    //========================================================================
    // UI Events
    //========================================================================

    public void onSaveToggleClicked(View view) {
        // Only this toggle changes shouldSaveInfo; it starts as true, so credentials are saved
        // unless the user switches it off.
        shouldSaveInfo = ((ToggleButton) view).isChecked();
    }

    /**
     * Opens the password reset screen.
     */
    public void onForgotButtonClicked(View view) {
        Intent intent1 = new Intent(this, PasswordForgotActivity.class);
        startActivity(intent1);
    }



    /**
     * Opens FaqActivity with the FAQ page address passed in the "url" extra.
     */
    public void onFaqButtonClicked(View view){

            Intent intent = new Intent(LoginActivity.this, FaqActivity.class);
            intent.putExtra("url", "http://www.appvendor.example/faq_android");
            startActivity(intent);
        }





    /**
     * Shows a non-cancelable text input dialog; OK only closes it, as an AlertDialog button does
     * by default, and the entered text is not read.
     */
    private void showInputDialog() {

        // Use the Builder class for convenient Dialog construction
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.edittext_dialog_newsfeed, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));

        builder.setView(dialogView);

        final EditText editText = dialogView.findViewById(R.id.editText);

        // Set up the buttons
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        })
        .setNegativeButton(getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Opens the same FaqActivity with the site's start page as the "url" extra.
     */
    public void onInfoButtonClicked(View view){
        Intent intent = new Intent(LoginActivity.this, FaqActivity.class);
        intent.putExtra("url", "http://www.appvendor.example/");
        startActivity(intent);
    }

    public void onLoginButtonClicked(View view) throws Exception {

        // An invalid email is rejected before the attempt counter, so it does not use up a try.
        if (!Utilities.sharedInstance().isValidEmail(txtUserName.getText().toString())){
            Toast.makeText(LoginActivity.this,getString(R.string.InvalidEmail),Toast.LENGTH_LONG).show();
            return;

       }

        if(mTries==0) {

            // With no tries left, Ok posts "cancel" on the app-wide TinyBus and, 500 ms later on a
            // Timer thread, finishes all activities of the task.
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle))
                    .setTitle(getText(R.string.Hinweis))
                    .setMessage(getText(R.string.FalschesPasswortTries))

                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            TinyBus bus = TinyBus.from(AFApplication.getContext().getApplicationContext());
                            bus.post("cancel");
                            final Timer t = new Timer();
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    t.cancel();


                                    // Beende alle aktiven Activities
                                    finishAffinity();
                                }
                            }, 500);
                        }


                    }).show();
        }
        else {
            mTries = mTries-1;
            // Anzeigen eines animierten Progress Dialoges
            ProgressManager.sharedInstance().showProgress(this);

            SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

            // Credentials are saved before the server answers, so they are stored even when the
            // login fails.
            if(shouldSaveInfo) {
                // save all info
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("autoLoginUser", txtUserName.getText().toString());
                editor.putString("autoLoginPass", txtPassword.getText().toString());
                editor.putInt("autoLogin", 1);
                editor.commit();
            }



            // encrypt pass
            AESCrypt aes = new AESCrypt();
            // encrypt2 can throw a checked exception, which is why this click handler declares
            // throws Exception.
            String password = aes.encrypt2(txtPassword.getText().toString());

            // get location (0 for German, 1 for any other language)
            String locale = Locale.getDefault().getLanguage();
            // The server gets 0 for a German default locale and 1 for any other language.
            int location = 1;
            if (locale.equals("de")) {
                location = 0;
            }

            // POST-Parameter Json (COMMAND => LOGIN)
            HashMap<String, String> commandMap = new HashMap<String, String>();
            commandMap.put("command", "login");
            commandMap.put("user", txtUserName.getText().toString().trim());
            // User name and encrypted password are both trimmed before sending; "isAdmin", "os"
            // and "app_code" are fixed values.
            commandMap.put("pass", password.trim());
            commandMap.put("isAdmin", "0");
            commandMap.put("os", "1");
            commandMap.put("app_code", "2");
            commandMap.put("location", String.valueOf(location));
            commandMap.put("deviceToken", regId);   // for PushNotf.

            RequestParams params = new RequestParams(commandMap);
            System.out.println("onLoginButtonClicked");
            // Starte POST - Request
            HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                    ProgressManager.sharedInstance().dismissProgress();

                    // Failures only dismiss the progress dialog; no message is shown to the user
                    // here.
                    super.onFailure(statusCode, headers, res, t);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    ProgressManager.sharedInstance().dismissProgress();
                    super.onFailure(statusCode, headers, t, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                    ProgressManager.sharedInstance().dismissProgress();
                    super.onFailure(statusCode, headers, t, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                    super.onSuccess(statusCode, headers, object);
                    System.out.println(object.toString());
                    try {
                        if (object.has("success")) { // REST-Server hat Benutzer erfolgreich eingeloggt

                            Map<String, Object> resultMap = JSONHelper.getMap(object, "success");

                            // Save current user locally

                            JSONObject json = new JSONObject(resultMap);

                            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                    .edit();

                            // The whole success map is kept as one JSON string under
                            // "lastUsername", including for the role-1 case below.
                            editor.putString("lastUsername",json.toString());
                            editor.commit();


                            // Role 1 is refused on this screen: only the fixed code 1000 is shown,
                            // AccountManager is not updated and the activity stays open.
                            int role = Utilities.parseInt((String) resultMap.get("role"));

                            if(role == 1){



                                ProgressManager.sharedInstance().dismissProgress();
                                ToastErrorCode.makeTextFromErrorCode(LoginActivity.this, "", 1000);

                            } else {


                                // Debug - Ausgabe
                                Log.d("Result", resultMap.toString());

                                // Code auslesen und entsprechende Aktion durchfuehren
                                int result = (int) resultMap.get("code");
                                // The server's code decides which message ToastErrorCode shows for
                                // a successful login.
                                ToastErrorCode.makeTextFromErrorCode(LoginActivity.this, "", result);


                                // Einstellen aller Benutzerdaten

                                AccountManager.sharedInstance().setUserDic(resultMap);


                                Intent intent = new Intent();
                                intent.putExtra("SUCCESS", "YES");
                                // The result must be set before finish() so the calling activity
                                // receives 5000 with "SUCCESS" set to "YES".
                                setResult(5000, intent);

                                ProgressManager.sharedInstance().dismissProgress();
                                finish();


                                final Timer timer = new Timer();
                                // "onLogin" is posted 500 ms after finish() on a Timer thread, and
                                // the timer is cancelled inside its only run so its thread ends.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();


                                        TinyBus bus = TinyBus.from(AFApplication.getContext().getApplicationContext());
                                        bus.post("onLogin");

                                    }
                                }, 500);


                            }
                        } else if (object.has("error_php")) {

                            Map<String, Object> resultMap = JSONHelper.getMap(object, "error_php");
                            Log.d("Result", resultMap.toString());


                            int result = (int) resultMap.get("code");
                            ToastErrorCode.makeTextFromErrorCode(LoginActivity.this, "", result);
                            ProgressManager.sharedInstance().dismissProgress();

                        } else {

                            // A reply with neither "success" nor "error_php" only closes the
                            // progress dialog.
                            ProgressManager.sharedInstance().dismissProgress();
                        }

                    } catch (Throwable tx) {
                        ProgressManager.sharedInstance().dismissProgress();
                        // Any error while handling the reply, such as a missing or non-Integer
                        // "code", is logged with the raw reply and no message is shown.
                        Log.e("My App", "Could not parse malformed JSON: \"" + object + "\"");

                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray array) {

                }

            });
        }



    }


    //========================================================================
    // Register
    //========================================================================

    public void onRegButtonClicked(View view) {
        // Opens the registration screen without finishing this one, so returning lands back on the
        // login screen.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }






    /**
     * Looks through the asset root for a name equal to pdfString, ignoring case, and copies that
     * file to the root of external storage under the same name. It returns after the first
     * successful copy; a failed copy is logged and the loop goes on.
     */
    private void CopyAssetsbrochure() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for(int i=0; i<files.length; i++) {
            if(files[i].equalsIgnoreCase(pdfString)) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(files[i]);
                    out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/"+ files[i]);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                    return;
                } catch(Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }

        }


    }
    /**
     * Copies in chunks of up to 1024 bytes until read returns -1, writing only the bytes actually
     * read; the caller flushes and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    // Back navigation is disabled on the login screen
    @Override
    public void onBackPressed(){
    }





}
