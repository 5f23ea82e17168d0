/*
 * Drives the login screen of a later start through the Host helper, which serves the stub server
 * and stacks started activities. Each test builds a new Host, seeds the server where it needs
 * accounts, types into the screens, clicks their handlers and then calls settle so started and
 * finished screens, server replies and dialogs are handled. The tests then check the resulting
 * screen, toasts, dialogs, stored preferences, the AccountManager singleton or the server's rows.
 * Dialogs are confirmed through ok(), which also settles.
 */
package backyard.de.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.FaqActivity;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.R;
import backyard.de.afcoach.Ui;

/** The login screen of a later start and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set anew by each test; the Host constructor resets the server's rows and clears the static
     * instances of the account, progress and stopwatch singletons, so no state is carried between
     * tests.
     */
    private Host host;

    @Test
    public void playerLogsInAndSeesHisTeam() throws Exception {
        host = new Host();
        Map<String, String> ids = host.seedClub("0");
        host.startAndLogin("user@test.de", "geheim");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(ids.get("idUsers"), AccountManager.sharedInstance().getUserIdString());
        assertEquals(ids.get("idTeam"), AccountManager.sharedInstance().teamIdString());
    }

    @Test
    public void trainerAccountIsRefusedWithCode1000() throws Exception {
        host = new Host();
        host.seedClub("1");
        Activity top = host.startAndLogin("user@test.de", "geheim");
        assertEquals(LoginActivity.class, top.getClass());
        assertEquals(top.getString(R.string.error_1000), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.sharedInstance().isOnline());
    }

    /**
     * startAndLogin makes the first wrong try and the loop four more, five in all, each answered
     * by a toast; the sixth click brings the dialog instead.
     */
    @Test
    public void fiveFailedTriesCloseTheApp() throws Exception {
        host = new Host();
        host.seedClub("0");
        LoginActivity login = (LoginActivity) host.startAndLogin("user@test.de", "falsch");
        for (int i = 1; i < 5; i++) {
            login.onLoginButtonClicked(null);
            host.settle();
        }
        assertEquals(login.getString(R.string.error_601), ShadowToast.getTextOfLatestToast());
        // Five toasts: one from startAndLogin plus one for each of the loop's four rounds (i = 1
        // to 4).
        assertEquals(5, ShadowToast.shownToastCount());

        login.onLoginButtonClicked(null);
        assertEquals(login.getString(R.string.FalschesPasswortTries),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ok();
        // Under Robolectric finishAffinity() ends only this screen of the task.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSaveToggleSwitchedOffStaysOffAfterLeavingTheAppAndAFailedLoginEndsItsSpinner() throws Exception {
        host = new Host();
        host.seedClub("0");
        LoginActivity login = loginScreen();
        // Switches off the save toggle, the ToggleButton that Ui.find returns from the screen's
        // views, before the user leaves and returns, to check that the off state survives.
        Ui.find(login.getWindow().getDecorView(), ToggleButton.class).performClick();
        host.leaveAndReturn();
        // A port that was just closed refuses the connection, as a server that can't be reached.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0);
        prefs.edit().putString("serverUrl", "http://localhost:" + closed.getLocalPort() + "/").commit();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("user@test.de");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("geheim");
        login.onLoginButtonClicked(null);
        // With saving switched off, no password may be stored even though a login was tried.
        assertFalse(prefs.contains("autoLoginPass"));

        // The latest dialog is the spinner shown while the login request runs.
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The library tries a refused connection again a few times before it gives up.
        for (int i = 0; i < 60 && spinner.isShowing(); i++)
            host.settle(Duration.ofMillis(500));
        // At most 60 rounds of up to half a second of settling, about 30 seconds, before the
        // spinner must be gone.
        assertFalse(spinner.isShowing());
    }

    @Test
    public void registerWithARoleFromThePicker() throws Exception {
        host = new Host();
        LoginActivity login = loginScreen();
        login.onRegButtonClicked(null);
        host.settle();
        RegisterActivity register = (RegisterActivity) host.top();
        register.findViewById(R.id.shareRow).performClick();
        // The picker offers player, parent, fan, admin.
        picker(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setValue(2);
        ok();
        assertEquals("Fan", ((TextView) register.findViewById(R.id.textViewDetailedTrainingsShareLevel)).getText().toString());
        ((EditText) register.findViewById(R.id.txtUsername)).setText("fan@test.de");
        ((EditText) register.findViewById(R.id.txtUsername2)).setText("fan@test.de");
        ((EditText) register.findViewById(R.id.txtPassword)).setText("fanpass");
        ((EditText) register.findViewById(R.id.txtPasswordRepeat)).setText("fanpass");
        ((EditText) register.findViewById(R.id.txtNachname)).setText("Fanatisch");
        ((EditText) register.findViewById(R.id.txtVorname)).setText("Fritz");
        register.onRegButtonClicked(null);
        host.settle();
        ok();

        // No club was seeded here, so the only row in Users is the one just registered.
        Map<String, String> user = Host.server().rows("Users").get(0);
        assertEquals("fan@test.de", user.get("username"));
        assertEquals("3", user.get("role"));
        // Confirming the success dialog finishes the register screen, and the Host hands control
        // back to the login screen, which shows the new name.
        assertEquals(login, host.top());
        assertEquals("fan@test.de", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        host = new Host();
        host.seedClub("0");
        LoginActivity login = loginScreen();
        login.onForgotButtonClicked(null);
        host.settle();
        PasswordForgotActivity forgot = (PasswordForgotActivity) host.top();
        ((EditText) forgot.findViewById(R.id.editTextPasswortForgotEmail)).setText("niemand@test.de");
        // An address with no account is refused with the error_603 toast; the seeded address then
        // gets a dialog whose confirmation returns to the login screen.
        forgot.onZurucksetzenButtonClicked(null);
        host.settle();
        assertEquals(forgot.getString(R.string.error_603), ShadowToast.getTextOfLatestToast());

        ((EditText) forgot.findViewById(R.id.editTextPasswortForgotEmail)).setText("user@test.de");
        forgot.onZurucksetzenButtonClicked(null);
        host.settle();
        ok();
        assertEquals(login, host.top());
    }

    @Test
    public void faqShowsTheVendorPage() throws Exception {
        host = new Host();
        LoginActivity login = loginScreen();
        login.onFaqButtonClicked(null);
        host.settle();
        FaqActivity faq = (FaqActivity) host.top();
        assertEquals("http://www.appvendor.example/faq_android",
                shadowOf((WebView) faq.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
    }

    /**
     * Storing 100 under firstTime marks the intro as done, as in startAndLogin, so launching the
     * main activity leads to the login screen.
     */
    private LoginActivity loginScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putInt("firstTime", 100).commit();
        return (LoginActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Searches the view tree depth first and returns the first NumberPicker it meets, or null if
     * there is none; a view that is not a ViewGroup ends the loop at once.
     */
    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker)
            return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker picker = picker(((ViewGroup) view).getChildAt(i));
            if (picker != null)
                return picker;
        }
        return null;
    }

    /**
     * Clicks the positive button of the latest dialog, then settles so that any screens it starts
     * or finishes are handled before the test goes on.
     */
    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
