/*
 * Runs the intro slide where a user searches for a club by name, sees the match in a card and
 * joins it after a password check. The search button and the enter key both call
 * onButtonSearchClicked, which posts "searchVerein" and keeps the "success" reply in resultMap. A
 * click on the filled card opens showPasswordDialog. On a matching password, saveVerein posts
 * "setVerein". Trainers then go through requestTrainerPermission before the activity finishes,
 * while other users finish at once with result 2. resultMap is the shared state between these
 * steps, so the dialog and the join calls depend on an earlier successful search.
 */
package backyard.de.afcoach.Intro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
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

public class IntroJoinClubFragment extends SlideFragment {

    private View mContentView;

    /**
     * Starts false and changes only through setCanGoForward; canGoForward hands it to the intro
     * library, which decides whether the user may move past this slide.
     */
    private Boolean mCanGoForward = false;
    /**
     * Counts how many more times the password dialog may open; it is decremented on every opening,
     * so the sixth call (5 → 0 after five dialogs) shows the final notice instead.
     */
    private int mTries = 5;

    public void setCanGoForward(Boolean canGoForward) {
        mCanGoForward = canGoForward;
    }

    /**
     * Works only after onCreateView has set mContentView; before that the field is null.
     */
    public void hideViews()
    {
        mContentView.setVisibility(View.GONE);
    }

    public static IntroJoinClubFragment newInstance() {
        return new IntroJoinClubFragment();
    }

    /**
     * Holds the "success" object of the last search reply, with the keys code, name,
     * availableUsers, password, idClub and idHolder read below. A new search clears it but does
     * not replace the reference until the reply arrives.
     */
    private Map<String, Object> resultMap;
    private EditText txtSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.intro_join_club_fragment, container, false);
        // Hides the host's next and back buttons, so this slide is left only through the join
        // flow.
        if (getActivity() instanceof IntroActivity) {
            ((AFIntroActivity) getActivity()).setButtonNextVisible(false);
            ((AFIntroActivity) getActivity()).setButtonBackVisible(false);
        }
        Button btnSearch = (Button) mContentView.findViewById(R.id.buttonSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSearchClicked();
            }
        });
        txtSearch = (EditText) mContentView.findViewById(R.id.editTextSearch);
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            // Only an enter key-down starts the search and returns true to consume the event;
            // every other key returns false, so normal typing reaches the field.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Echoes the typed search text as a short toast before the request is sent.
                    Toast.makeText(getActivity(), txtSearch.getText(), Toast.LENGTH_SHORT).show();
                    // Perform action on key press
                    onButtonSearchClicked();
                    return true;
                }
                return false;
            }
        });
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

    /**
     * Going back from this slide is never allowed.
     */
    @Override
    public boolean canGoBackward() {
        return false;
    }

    /**
     * Hides the keyboard, then rejects only a completely empty field; a name of spaces is still
     * sent to the server.
     */
    public void onButtonSearchClicked() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(txtSearch.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        if(txtSearch.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.BitteNamenEingeben), Toast.LENGTH_LONG).show();
            return;
        }
        // Clears the previous result and hides the card, so a stale club cannot be clicked while
        // the new request is pending.
        if(resultMap != null) {
            resultMap.clear();
        }
        CardView view = (CardView) mContentView.findViewById(R.id.card_view);
        view.setVisibility(View.GONE);
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("command", "searchVerein");
        httpParams.put("verein", txtSearch.getText().toString());
        RequestParams params = new RequestParams(httpParams);
        HttpClient.sharedInstance(getActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Every transport or HTTP failure is reported with the generic code 700, whatever
                // the status.
                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
            }

            // Replies that parse as a JSON array are ignored, and the card stays hidden.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    if(response.has("success"))
                    {
                        resultMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", resultMap.toString());
                        // The (int) cast needs an Integer under "code"; a missing or differently
                        // typed value throws and lands in the catch below.
                        int code = (int) resultMap.get("code");
                        ToastErrorCode.makeTextFromErrorCode(getActivity(), "", code);
                        String clubName = "";
                        if (resultMap.containsKey("name")) {
                            clubName = (String) resultMap.get("name");
                        }
                        String availableUsers = "";
                        if (resultMap.containsKey("availableUsers")) {
                            availableUsers = (String) resultMap.get("availableUsers");
                        }
                        String translate = getString(R.string.VerfuegbareSpieler);
                        // Builds the subtitle as label, space, count; with availableUsers "12" it
                        // reads the translated label followed by " 12". A missing count leaves the
                        // label with a trailing space.
                        String numOfSpieTe = translate.concat(" ").concat(availableUsers);
                        CardView view = (CardView) mContentView.findViewById(R.id.card_view);
                        view.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) mContentView.findViewById(R.id.title);
                        textView.setText(clubName);
                        TextView textView2 = (TextView) mContentView.findViewById(R.id.subtitle);
                        textView2.setText(numOfSpieTe);
                        // The card is the only entry to the password dialog, and it can be reached
                        // only once a search has succeeded.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPasswordDialog();
                            }
                        });

                    }
                    else
                    {
                        // A reply with neither "success" nor "error_php" changes nothing on
                        // screen.
                        if(response.has("error_php"))
                        {
                            Map<String, Object> errorMap = JSONHelper.getMap(response, "error_php");
                            Log.d("Result", errorMap.toString());
                            Toast.makeText(getActivity(), getString(R.string.DerVereinWurdeNichtGefunden), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Throwable t) {
                    Log.e("Result", "search reply handling failed", t);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.DerVereinWurdeNichtGefunden), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Does nothing at all when the account is offline, so the dialog closes without a request or a
     * message.
     */
    private void saveVerein()
    {
        if(AccountManager.sharedInstance().isOnline()) {
            String nachname = AccountManager.sharedInstance().getUserNachname();
            String vorname = AccountManager.sharedInstance().getUserVorname();
            // Combines the names as last name, a space, then first name.
            String name = nachname.concat(" ").concat(vorname);
            String userID = AccountManager.sharedInstance().getUserIdString();
            // Sends the stored password value from the search reply, the same value the dialog
            // compared the encrypted input against.
            String password = (String) resultMap.get("password");
            final HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("command", "setVerein");
            httpParams.put("pass", password);
            httpParams.put("verein", (String) resultMap.get("name"));
            httpParams.put("vereinID", (String) resultMap.get("idClub"));
            httpParams.put("userID", userID);
            httpParams.put("name", name);
            RequestParams params = new RequestParams(httpParams);

            HttpClient.sharedInstance(getActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    System.out.println(response.toString());
                    try {
                        if (response.has("success")) {
                            Map<String, Object> replyMap = JSONHelper.getMap(response, "success");
                            ArrayList<String> holderIds = new ArrayList<>();
                            // The club holder from the search reply is the single recipient of the
                            // push notification sent below.
                            holderIds.add((String) IntroJoinClubFragment.this.resultMap.get("idHolder"));
                            // Trainers do not finish here: requestTrainerPermission finishes the
                            // activity once its own reply arrives, while the club id is stored
                            // right away.
                            if (AccountManager.sharedInstance().isTrainer()) {
                                requestTrainerPermission((String) IntroJoinClubFragment.this.resultMap.get("idClub"));
                                AccountManager.sharedInstance().setClubId((String) IntroJoinClubFragment.this.resultMap.get("idClub"));
                                // notify the club holder
                                DatabaseHelper.sendPushNotificationArr(holderIds,
                                        getResources().getString(R.string.NotificationClubPermission2), 0, (String) IntroJoinClubFragment.this.resultMap.get("idClub"), 0);
                            } else {
                                // Non-trainers get the reply code as a toast and close the intro
                                // with result 2, after the club id is stored and the holder is
                                // notified.
                                Log.d("Result", replyMap.toString());
                                int code = (int) replyMap.get("code");
                                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", code);
                                AccountManager.sharedInstance().setClubId((String) IntroJoinClubFragment.this.resultMap.get("idClub"));
                                // notify the club holder
                                DatabaseHelper.sendPushNotificationArr(holderIds,
                                    getResources().getString(R.string.NotificationClubPermission2), 1, (String) IntroJoinClubFragment.this.resultMap.get("idClub"),  0);
                                getActivity().setResult(2);
                                getActivity().finish();
                            }

                        } else {
                            if (response.has("error_php")) {
                                // This local map shadows the field, so an error reply leaves the
                                // search result intact for another attempt.
                                Map<String, Object> resultMap = JSONHelper.getMap(response, "error_php");
                                Log.d("Result", resultMap.toString());
                                int code = (int) resultMap.get("code");
                                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", code);
                            }
                        }

                    } catch (Throwable t) {
                        Log.e("Result", "join reply handling failed", t);
                        if (getActivity() != null) {
                            ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts "requestClubPermission" for the given club and the current user. Success closes the
     * activity with result 2, and an "error_php" reply closes it with RESULT_CANCELED. A reply
     * with neither key leaves the activity open.
     */
    private void requestTrainerPermission(String clubID)
    {
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("command", "requestClubPermission");
        httpParams.put("Club_idClub", clubID);
        httpParams.put("userID", AccountManager.sharedInstance().getUserIdString());
        RequestParams params = new RequestParams(httpParams);
        HttpClient.sharedInstance(getActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    if (response.has("success")) {
                        Map<String, Object> replyMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", replyMap.toString());
                        int code = (int) replyMap.get("code");
                        ToastErrorCode.makeTextFromErrorCode(getActivity(), "", code);
                        getActivity().setResult(2);
                        getActivity().finish();
                    } else {
                        if (response.has("error_php")) {
                            Map<String, Object> resultMap = JSONHelper.getMap(response, "error_php");
                            Log.d("Result", resultMap.toString());
                            int code = (int) resultMap.get("code");
                            ToastErrorCode.makeTextFromErrorCode(getActivity(), "", code);
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                    }

                } catch (Throwable t) {
                    Log.e("Result", "permission reply handling failed", t);
                    if (getActivity() != null) {
                        ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                    }
                }
            }
        });
    }

    /**
     * At zero tries, a notice replaces the password dialog. Its OK posts "cancel" on the
     * application's TinyBus, then waits 500 ms on a Timer thread before calling finishAffinity.
     * The task cancels its own timer so that thread ends.
     */
    private void showPasswordDialog() {
        if (mTries == 0)
        {
            new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialogStyle))
                .setTitle(getText(R.string.Hinweis))
                .setMessage(getText(R.string.FalschesPasswortTries))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TinyBus bus = TinyBus.from(AFApplication.getContext().getApplicationContext());
                        bus.post("cancel");
                        final Timer t = new Timer();
                        t.schedule(new TimerTask() {
                                                           @Override
                                                           public void run() {
                                                               t.cancel();
                                                               getActivity().finishAffinity();
                                                           }
                                                       },
                                500
                        );
                    }})
                .show();
            return;
        }
        // The try is used up when the dialog opens, not when a wrong password is entered, so a
        // cancelled dialog also costs one.
        mTries--;
        LayoutInflater li = LayoutInflater.from(getActivity());
        View passwordDialog = li.inflate(R.layout.dialog_password_setoff, null);

// Use an alert dialog builder to create a new dialog, and set it's view to above view
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialogStyle));
        alert.setView(passwordDialog);

        alert.setTitle(getResources().getString(R.string.Pleaseenterpassword));

        final EditText editText = (EditText) passwordDialog.findViewById(R.id.EditText_Password);
        editText.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));

        CheckBox showPassword = (CheckBox) passwordDialog.findViewById(R.id.cb_password);
        // Switches the field between visible and masked password input on each checkbox change.
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    //show password
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //hide password
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });


        // Because the dialog is not cancelable, only its two buttons close it. The builder's
        // positive button also dismisses it after this handler, so a wrong entry needs another tap
        // on the card and uses another try.
        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A search reply without a password key is compared as an empty string.
                String passwordOfVerein = resultMap.containsKey("password") ? (String) resultMap.get("password") : "";
                // when button is clicked, you can check which input was given in the editText
                String pw = "";
                AESCrypt aesCrypt = new AESCrypt();
                try {
                    // The typed text is encrypted with encrypt2 and compared with the stored
                    // value, both trimmed. If encrypt2 throws, the stack trace is printed and pw
                    // stays empty.
                    pw = aesCrypt.encrypt2(editText.getText().toString()).trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pw.equals(passwordOfVerein.trim())) {

                    // saveVerein reads resultMap, so it must run while the search result is still
                    // in place.
                    saveVerein();
                    dialog.dismiss();
                } else {
                    editText.setError(getString(R.string.FalschesPasswort));
                    Toast.makeText(getActivity(), getString(R.string.FalschesPasswort), Toast.LENGTH_LONG).show();

                }
            }
        }).setNegativeButton(getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert2 = alert.create();
        alert2.show();

    }
}
