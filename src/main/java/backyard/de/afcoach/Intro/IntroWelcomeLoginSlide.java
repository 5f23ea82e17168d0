/*
 * Lets the intro advance only after the user is found online or a login request succeeds. A click
 * either moves on at once or calls login(), which reads the saved user, password and device token
 * from the "MyPreferences" store, encrypts the password and posts a login command. On a "success"
 * reply the result is saved and handed to AccountManager; a one-second timer then returns to the
 * UI thread to refresh the club-select slide and advance. mCanGoForward is the state shared by the
 * click handler, the reply callbacks and canGoForward().
 */
package backyard.de.afcoach.Intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroWelcomeLoginSlide extends SlideFragment {

    /**
     * Read by canGoForward(); it starts false, so forward navigation stays blocked until an online
     * check or a successful login sets it.
     */
    private Boolean mCanGoForward = false;

    public static IntroWelcomeLoginSlide newInstance() {
        return new IntroWelcomeLoginSlide();
    }

    public IntroWelcomeLoginSlide() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.intro_fragment_simple, container, false);

        Button regButton = (Button)view.findViewById(R.id.regButton);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the account is already online no request is sent; the flag is set before
                // nextSlide() so the forward check passes.
                if(AccountManager.sharedInstance().isOnline() == true){
                    mCanGoForward = true;
                    nextSlide();
                }else{
                    // login() can throw while encrypting the password; the exception is only
                    // printed and the slide stays where it is.
                    try {
                        login();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }
    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

    private void login() throws Exception {

        // Progress is shown before anything else; each reply branch below dismisses it.
        ProgressManager.sharedInstance().showProgress(getActivity());

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings, so the request is still sent, just with empty
        // values.
        String GCMToken = prefs.getString("registration_id", ""); //GCM Token
        String username =  prefs.getString("autoLoginUser", "");
        String pass =  prefs.getString("autoLoginPass", "");


        String encryPwd = "";
        AESCrypt crypt = new AESCrypt();
        // Only the encrypted form of the stored password goes into the request.
        encryPwd = crypt.encrypt2(pass);
        int wCountry = 0;
        // The language code picks the location value: "de" keeps 0, and any other language, e.g.
        // "en", sends 1.
        String country = Locale.getDefault().getLanguage();
        if(!country.equals("de")){
            wCountry = 1;
        }

        // These pairs become the POST form body through RequestParams, not HTTP headers.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command","login");
        headers.put("user", username.trim());
        headers.put("pass",encryPwd.trim());
        headers.put("isAdmin","0");
        headers.put("os","1");
        headers.put("app_code","2");
        headers.put("location", String.valueOf(wCountry));
        headers.put("deviceToken",GCMToken);

        RequestParams rp = new RequestParams(headers);

        System.out.println("onLoginButtonClicked");

        // The post is asynchronous, so login() returns at once and the outcome is handled in the
        // callbacks below.
        HttpClient.sharedInstance(getActivity()).post("rest/index.php", rp, new JsonHttpResponseHandler() {

            // Both failure overloads, one for a text body and one for a JSON body, only dismiss
            // progress; the flag stays false.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable arg3) {
                ProgressManager.sharedInstance().dismissProgress();
                super.onFailure(statusCode, headers, responseStr, arg3);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg3, JSONObject errorResponse) {
                ProgressManager.sharedInstance().dismissProgress();
                super.onFailure(statusCode, headers, arg3, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject timeline) {
                super.onSuccess(statusCode, headers, timeline);
                System.out.println(timeline.toString());
                try {
                    // The reply's top-level key picks the branch: "success", "error_php", or
                    // neither.
                    if (timeline.has("success")) {

                        Map<String, Object> result = JSONHelper.getMap(timeline, "success");
                        JSONObject jsonObject = new JSONObject(result);

                        // The whole success map is stored as a JSON string under "lastUsername"
                        // before the role check, so it is saved even when that check stops the
                        // login.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                        editor.putString("lastUsername", jsonObject.toString());
                        editor.commit();

                        // A role of 1 ends the login here: a toast for code 1000 is shown,
                        // AccountManager is not updated and the flag stays false.
                        if(Utilities.parseInt((String)result.get("role")) == 1){
                            ProgressManager.sharedInstance().dismissProgress();
                            ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 1000);
                            return;
                        }

                        Log.d("Result", result.toString());
                        // The "code" entry must be an Integer; any other type throws into the
                        // catch below, which dismisses progress and logs the reply.
                        int errorCode = (int)result.get("code");

                        ToastErrorCode.makeTextFromErrorCode(getActivity(), "", errorCode);

                        //Führe das Laden von Daten, hinterlegen der Strukturen aus
                        AccountManager.sharedInstance().setUserDic(result);


                        ProgressManager.sharedInstance().dismissProgress();

                        // The Timer runs its task once, 1000 ms later, on its own thread, so the
                        // task cancels the timer and moves to the UI thread before touching views
                        // or the flag.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                timer.cancel();
                                final android.app.Activity activity = getActivity();
                                // If the fragment was detached during the delay there is no
                                // activity, and the slide neither refreshes nor advances.
                                if(activity == null){
                                    return;
                                }
                                activity.runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        //hide progressDialog here!
                                        ProgressManager.sharedInstance().dismissProgress();

                                        if(getActivity() instanceof IntroActivity){
                                            ((AFIntroActivity)getActivity()).updateClubSelectFragment();
                                        }

                                        // The flag is set before nextSlide() so the forward check
                                        // passes; the activity is checked again because it can be
                                        // gone by now.
                                        mCanGoForward = true;
                                        if(getActivity() != null){
                                            nextSlide();
                                        }
                                    }
                                });


                            }
                        }, 1000);

                    }else if(timeline.has("error_php")) {
                        // On "error_php" a toast is shown for the returned code and progress is
                        // dismissed; the flag is left unchanged.
                        Map<String, Object> result = JSONHelper.getMap(timeline, "error_php");

                        Log.d("Result", result.toString());
                        int errorCode = (int)result.get("code");

                        ToastErrorCode.makeTextFromErrorCode(getActivity(), "", errorCode);

                        ProgressManager.sharedInstance().dismissProgress();
                    }else{
                        ProgressManager.sharedInstance().dismissProgress();
                    }
                } catch (Throwable t) {
                    // Missing keys or bad casts anywhere in the parsing end here; the raw reply is
                    // logged for inspection.
                    ProgressManager.sharedInstance().dismissProgress();
                    Log.e("My App", "Could not parse malformed JSON: \"" + timeline + "\"");
                }

            }

            // Replies whose body is a JSON array are ignored: this branch neither dismisses
            // progress nor changes the flag.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray arg3) {

            }

        });
    }
}
