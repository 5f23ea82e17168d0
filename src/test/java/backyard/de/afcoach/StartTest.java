/*
 * Checks the app's start sequence against the server from Host. A first launch with no seeded data
 * shows the intro. A session ended on the server makes the app show the login on return, with the
 * last credentials filled in. Logging in there as a member of a different club must load that club
 * and its team, not those of the first login.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backyard.de.Account.LoginActivity;
import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.Intro.AFIntroActivity;

/** The start's state machine: intro, login, loading the club and its re-checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheIntro() throws Exception {
        Host host = new Host();
        // Without seeding or login, launching the main screen lands on the intro.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(AFIntroActivity.class, host.top().getClass());
    }

    @Test
    public void lostSessionOnReturnOpensTheLoginAndTheNextUserGetsHisOwnClub() throws Exception {
        Host host = new Host();
        host.seedClub("0");
        // A second club with its own member and team, separate from the seeded one.
        String other = Host.server().insert("Club", Host.row("name", "SV Andere", "password", "x", "idHolder", "1"));
        // The password is stored through AESCrypt.encrypt2, while the login form receives the
        // plain text.
        Host.server().insert("Users", Host.row("username", "b@test.de", "pass", new AESCrypt().encrypt2("geheim"), "role", "0", "vorname", "Ben", "name", "B", "foto", "", "Club_idClub", other));
        String otherTeam = Host.server().insert("Team", Host.row("name", "Andere Elf", "Club_idClub", other, "idHolder", "1", "shareLevel", "1", "logo", ""));
        host.startAndLogin("user@test.de", "geheim");

        // Ends the sessions on the server, so the app finds its session gone when it returns and
        // shows the login.
        Host.server().endSessions();
        LoginActivity login = (LoginActivity) host.leaveAndReturn();
        assertFalse(AccountManager.sharedInstance().isOnline());
        // "Remember me" was on: the login screen shows the last login.
        assertEquals("user@test.de", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("geheim", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());

        ((EditText) login.findViewById(R.id.txtUsername)).setText("b@test.de");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("geheim");
        // The click handler is called directly with a null view.
        login.onLoginButtonClicked(null);
        host.settle();
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("SV Andere", AccountManager.sharedInstance().getClubDic().get("name"));
        // The team id comes from the second club, so nothing of the first user's club carries
        // over.
        assertEquals(otherTeam, AccountManager.sharedInstance().teamIdString());
    }
}
