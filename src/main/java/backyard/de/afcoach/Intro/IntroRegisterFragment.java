/*
 * Runs the intro slide that registers a new account. onRegButtonClicked checks the form fields in
 * a fixed order, encrypts the password and posts "register" with the role held in position and a
 * language flag. A success reply stores the typed credentials for auto login in the
 * "MyPreferences" preferences. It then shows a notice whose OK unlocks and triggers the next
 * slide. The host can change the role through updateRole, which also refreshes the role
 * description.
 */
package backyard.de.afcoach.Intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.PrivatePolicyActivity;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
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

public class IntroRegisterFragment extends SlideFragment {

    /**
     * Stays false until the user confirms the success notice, so the library blocks moving forward
     * until registration succeeds.
     */
    private Boolean mCanGoForward = false;

    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

    public static IntroRegisterFragment newInstance() {
        return new IntroRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register, container, false);
        // Hides the host's next and back buttons, so only a successful registration advances the
        // slide.
        if (getActivity() instanceof IntroActivity) {
            ((AFIntroActivity) getActivity()).setButtonNextVisible(false);
            ((AFIntroActivity) getActivity()).setButtonBackVisible(false);
        }
        txtUserName = (EditText) mRootView.findViewById(R.id.txtUsername);
        txtUserName2 = (EditText) mRootView.findViewById(R.id.txtUsername2);
        txtPassword = (EditText) mRootView.findViewById(R.id.txtPassword);
        txtNachname = (EditText) mRootView.findViewById(R.id.txtNachname);
        txtVorname = (EditText) mRootView.findViewById(R.id.txtVorname);
        txtPasswordRepeat = (EditText) mRootView.findViewById(R.id.txtPasswordRepeat);
        Button regButton = (Button) mRootView.findViewById(R.id.regButton);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // onRegButtonClicked declares Exception because of encrypt2; here such an
                    // exception is only printed, and the user sees no message.
                    try {
                        onRegButtonClicked(v);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

            }
        });
        // show the text for the initial role
        position = 0;
        // Shows the description for role 0, which matches the value position was just reset to.
        TextView TV  = ((TextView) mRootView.findViewById(R.id.textViewDetailedTrainingsShareLevel));
        TV.setText(Utilities.sharedInstance().getShareLevelString2(position, getActivity()));

        TextView imPrTV = (TextView) mRootView.findViewById(R.id.textViewImpressum);
        // Turns the privacy policy text inside imPrTV into an underlined link. A click opens
        // PrivatePolicyActivity, while a long click does nothing.
        Link link = new Link(getString(R.string.PrivacyPolicy))
                .setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR))
                .setHighlightAlpha(1)                                   // the alpha component of the highlight color (color of the link when it is clicked)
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
                        Intent intent = new Intent(getActivity(), PrivatePolicyActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
        LinkBuilder.on(imPrTV)
                .addLink(link)
                .build();
        return mRootView;
    }

    private EditText txtPassword, txtUserName, txtUserName2, txtNachname, txtVorname, txtPasswordRepeat;
    private View mRootView;
    /**
     * Needs mRootView from onCreateView. The new position is both shown here and sent as the role
     * on the next registration.
     */
    public void updateRole(int newPosition)
    {
        position = newPosition;
        TextView TV = ((TextView) mRootView.findViewById(R.id.textViewDetailedTrainingsShareLevel));
        TV.setText(Utilities.sharedInstance().getShareLevelString2(position, getActivity()));
    }

    /**
     * The initializer value 1 is overwritten with 0 in onCreateView, so the role sent is 0 unless
     * updateRole is called afterwards.
     */
    private int position = 1;
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard only when some view has focus. The checks run in this order, each showing
     * a toast and returning at the first failure: email format, both names non-empty, password
     * length, password repeat, email repeat.
     */
    public void onRegButtonClicked(View v) throws Exception {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(!Utilities.sharedInstance().isValidEmail(txtUserName.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.InvalidEmail), Toast.LENGTH_LONG).show();
            return;
        }
        if(txtNachname.getText().toString().equals("") || (txtVorname.getText().toString().equals("")))
        {
            Toast.makeText(getActivity(), getString(R.string.BittegibdeinenVorundNachnamenein), Toast.LENGTH_LONG).show();
            return;
        }
        // The password needs at least 4 characters, so "abc" is rejected and "abcd" passes.
        if(txtPassword.getText().toString().length() < 4) {
            Toast.makeText(getActivity(), getString(R.string.Passwortmussmindestens4Zeichenhaben), Toast.LENGTH_LONG).show();
            return;
        }
        if(!txtPassword.getText().toString().equals(txtPasswordRepeat.getText().toString()))
        {
            Toast.makeText(getActivity(), getString(R.string.Passworterstimmennichtuberein), Toast.LENGTH_LONG).show();
            return;
        }
        // The email repeat is compared untrimmed, while the value sent below is trimmed.
        if(!txtUserName.getText().toString().equals(txtUserName2.getText().toString()))
        {
            Toast.makeText(getActivity(), getString(R.string.Emailstimmennichtuberein), Toast.LENGTH_LONG).show();
            return;
        }
        AESCrypt aesCrypt = new AESCrypt();
        // An exception from encrypt2 leaves this method and is printed by the click handler.
        String pw = aesCrypt.encrypt2(txtPassword.getText().toString());
        // The language is read from the device's default locale at the moment of the click.
        boolean isGerman = Locale.getDefault().getLanguage().equals("de");
        // 0 for German, 1 for every other language
        int location = isGerman ? 0 : 1;

        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("command", "register");
        httpParams.put("user", txtUserName.getText().toString().trim());
        httpParams.put("nachname", txtNachname.getText().toString().trim());
        httpParams.put("vorname", txtVorname.getText().toString().trim());
        httpParams.put("pass", pw.trim());
        httpParams.put("role", Integer.toString(position));
        httpParams.put("location", String.valueOf(location));
        httpParams.put("deviceToken", "");
        httpParams.put("app_code", "2");
        RequestParams params = new RequestParams(httpParams);
        System.out.println("onLoginButtonClicked");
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
                    if(response.has("success"))
                    {
                        Map<String, Object> resultMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", resultMap.toString());
                        // commit writes the auto-login username, password and flag synchronously
                        // before the notice appears.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPreferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("autoLoginUser", txtUserName.getText().toString());
                        editor.putString("autoLoginPass", txtPassword.getText().toString());
                        editor.putInt("autoLogin", 1);
                        editor.commit();

                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle))
                                .setTitle(getText(R.string.Hinweis))
                                .setMessage(getText(R.string.RegistrietEmailwurdegesendet))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The flag must be set before nextSlide, because the
                                        // library checks canGoForward when it changes slides.
                                        mCanGoForward = true;
                                        nextSlide();
                                    }})
                                .show();
                    }
                    else
                    {
                        // An "error_php" reply shows its code as a toast, and the form stays
                        // editable for another try.
                        if(response.has("error_php"))
                        {
                            Map<String, Object> resultMap = JSONHelper.getMap(response, "error_php");
                            Log.d("Result", resultMap.toString());
                            int code = (int) resultMap.get("code");
                            ToastErrorCode.makeTextFromErrorCode(getActivity(), "", code);
                        }
                    }

                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + response.toString() + "\"");
                }
            }
        });
    }}
