package backyard.de.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.DetailedSeasonActivity;
import backyard.de.afcoach.DetailedTeamActivity2;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Host host, Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
    }

    /** Searches a club on the join screen and enters the password in the dialog of its result. */
    private static void join(Host host, JoinClubActivity screen, String search, String password) {
        type(screen, R.id.editTextSearch, search);
        screen.onButtonSearchClicked(null);
        host.settle();
        screen.findViewById(R.id.buttonTitle).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText_Password)).setText(password);
        AccountTest.press(host, DialogInterface.BUTTON_POSITIVE);
    }

    /** A second club "SV Nachbar" (password "nachbar") held by the seeded trainer; returns its id. */
    private static String otherClub(Map<String, String> ids) throws Exception {
        return Host.server().insert("Club", Host.row("name", "SV Nachbar", "password", new AESCrypt().encrypt2("nachbar"), "idHolder", ids.get("idTrainer")));
    }

    /**
     * Logs in "ohne@test.de" (password "geheim"), a user of the given role without a club, and
     * opens the account screen over the intro that the app then shows; returns the account screen.
     */
    private static AccountActivity accountWithoutClub(Host host, String role) throws Exception {
        Host.server().insert("Users", Host.row("username", "ohne@test.de", "pass", new AESCrypt().encrypt2("geheim"), "role", role, "vorname", "Olga", "name", "Ohne", "foto", ""));
        host.startAndLogin("ohne@test.de", "geheim");
        return (AccountActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
    }

    private static MenuItem saveItem(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_save);
    }

    private static Map<String, String> last(String table) {
        List<Map<String, String>> rows = Host.server().rows(table);
        return rows.get(rows.size() - 1);
    }

    @Test
    public void trainerCreatesAClubWithItsFirstTeam() throws Exception {
        Host host = new Host();
        host.seedClub("4");
        AccountActivity account = accountWithoutClub(host, "4");
        String idUsers = AccountManager.sharedInstance().getUserIdString();
        AccountTest.openEntry(host, account, 4).findViewById(R.id.buttonNewClub).performClick();
        host.settle();
        ClubSettingsActivity settings = (ClubSettingsActivity) host.top();
        type(settings, R.id.editName, "SV Neu");
        type(settings, R.id.editPasswort, "neupw");
        save(host, settings);
        DetailedTeamActivity2 team = (DetailedTeamActivity2) host.top();
        type(team, R.id.textViewDetailedSaisonName, "A-Jugend");
        save(host, team);
        DetailedSeasonActivity season = (DetailedSeasonActivity) host.top();
        type(season, R.id.textViewDetailedSaisonName, "Saison 1");
        save(host, season);

        assertEquals(account, host.top());
        Map<String, String> club = last("Club");
        assertEquals("SV Neu", club.get("name"));
        assertEquals(idUsers, club.get("idHolder"));
        assertEquals(new AESCrypt().encrypt2("neupw"), club.get("password"));
        assertEquals(club.get("idClub"), last("Team").get("Club_idClub"));
        assertEquals("A-Jugend", last("Team").get("name"));
        assertEquals(last("Team").get("idTeam"), last("Season").get("Team_idTeam"));
    }

    @Test
    public void holderSeesTheClubPasswordAndEditsTheClub() throws Exception {
        Host host = new Host();
        host.seedClub("0");
        // "holder@test.de" (role 4) holds the club "SV Eigen" (password "eigen") and its team.
        AESCrypt aes = new AESCrypt();
        String holder = Integer.toString(Host.server().rows("Users").size() + 1);
        String club = Host.server().insert("Club", Host.row("name", "SV Eigen", "password", aes.encrypt2("eigen"), "idHolder", holder, "ort", "Dorf"));
        assertEquals(holder, Host.server().insert("Users", Host.row("username", "holder@test.de", "pass", aes.encrypt2("geheim"), "role", "4", "vorname", "Hans", "name", "Halter", "foto", "", "Club_idClub", club)));
        String team = Host.server().insert("Team", Host.row("name", "Erste", "Club_idClub", club, "idHolder", holder, "shareLevel", "1", "logo", ""));
        Host.server().insert("TeamPermissions", Host.row("Team_idTeam", team, "Users_idUsers", holder, "state", "2"));
        Host.server().insert("ClubPermissions", Host.row("Club_idClub", club, "Users_idUsers", holder, "state", "2"));
        Host.server().insert("Season", Host.row("name", "Saison", "Team_idTeam", team, "archiv", "0"));
        host.startAndLogin("holder@test.de", "geheim");
        AccountActivity account = (AccountActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));

        ClubSettingsActivity settings = (ClubSettingsActivity) AccountTest.openEntry(host, account, 2);
        assertEquals("eigen", ((EditText) settings.findViewById(R.id.editPasswort)).getText().toString());
        assertTrue(settings.findViewById(R.id.editOrt).isEnabled());
        assertNotNull(saveItem(settings));
        type(settings, R.id.editOrt, "Neustadt");
        save(host, settings);
        Map<String, String> row = Host.server().rows("Club").get(1);
        assertEquals("Neustadt", row.get("ort"));
        assertEquals(aes.encrypt2("eigen"), row.get("password"));
    }

    @Test
    public void othersSeeTheClubReadOnly() throws Exception {
        Host host = new Host();
        host.seedClub("4");
        ClubSettingsActivity settings = (ClubSettingsActivity) AccountTest.openEntry(host, AccountTest.openAccount(host), 2);
        assertEquals("FC Test", ((EditText) settings.findViewById(R.id.editName)).getText().toString());
        assertFalse(settings.findViewById(R.id.editName).isEnabled());
        assertNull(saveItem(settings));
    }

    @Test
    public void playerJoinsAnotherClubWithItsPassword() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("0");
        String club = otherClub(ids);
        AccountActivity account = accountWithoutClub(host, "0");
        AddClubSelectActivity select = (AddClubSelectActivity) AccountTest.openEntry(host, account, 4);
        assertEquals(View.GONE, select.findViewById(R.id.buttonNewClubLayout).getVisibility());
        select.findViewById(R.id.buttonJoinClub).performClick();
        host.settle();
        JoinClubActivity screen = (JoinClubActivity) host.top();

        join(host, screen, "Nachbar", "falsch");
        assertEquals("SV Nachbar", ((Button) screen.findViewById(R.id.buttonTitle)).getText().toString());
        assertEquals(screen.getString(R.string.FalschesPasswort), ShadowToast.getTextOfLatestToast());
        assertNull(Host.server().rows("Users").get(2).get("Club_idClub"));

        join(host, screen, "Nachbar", "nachbar");
        assertEquals(account, host.top());
        assertEquals(club, Host.server().rows("Users").get(2).get("Club_idClub"));
        assertEquals(screen.getString(R.string.error_104), ShadowToast.getTextOfLatestToast());
        Map<String, String> push = last("Notifications");
        assertEquals(ids.get("idTrainer"), push.get("single_receiverID"));
        assertEquals("1", push.get("targetType"));
    }

    @Test
    public void trainerJoinRequestsTheClubsPermission() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("4");
        String club = otherClub(ids);
        host.startAndLogin("user@test.de", "geheim");
        JoinClubActivity screen = (JoinClubActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), JoinClubActivity.class));
        join(host, screen, "SV Nachbar", "nachbar");
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.error_105), ShadowToast.getTextOfLatestToast());
        Map<String, String> request = last("ClubPermissions");
        assertEquals(Host.row("Club_idClub", club, "Users_idUsers", ids.get("idUsers"), "state", "1"),
                Host.row("Club_idClub", request.get("Club_idClub"), "Users_idUsers", request.get("Users_idUsers"), "state", request.get("state")));
        Map<String, String> push = last("Notifications");
        assertEquals(ids.get("idTrainer"), push.get("single_receiverID"));
        assertEquals("0", push.get("targetType"));
        assertEquals(club, push.get("targetID"));
    }

    @Test
    public void aFailedJoinShowsTheCodeOfItsOwnReply() throws Exception {
        Host host = new Host();
        otherClub(host.seedClub("0"));
        host.startAndLogin("user@test.de", "geheim");
        JoinClubActivity screen = (JoinClubActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), JoinClubActivity.class));
        Host.server().endSessions();
        join(host, screen, "SV Nachbar", "nachbar");
        assertEquals(screen.getString(R.string.error_600), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
