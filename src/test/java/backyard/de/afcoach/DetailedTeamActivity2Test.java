/*
 * Tests the team editor, whose name field uses the textViewDetailedSaisonName id. One test creates
 * a team from the main menu with a share level, the onlineTeilnahmenFurSpielerVersteckenSwitch
 * turned on and a logo. The other edits a second team from the picker and then deletes it. Saved
 * values are checked in the fake server's Team table, the logo by fetching its image over HTTP,
 * and the current team in AccountManager.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DetailedTeamActivity2Test {

    @Test
    public void adminCreatesTeamWithShareLevelLogoAndHiddenAnswers() throws Exception {
        Host host = new Host();
        host.seedClub("4");
        Activity main = host.startAndLogin("user@test.de", "geheim");

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_6));
        host.settle();
        Activity team = host.top();
        ((EditText) team.findViewById(R.id.textViewDetailedSaisonName)).setText("2. Mannschaft");
        team.findViewById(R.id.shareRow).performClick();
        // Sets share level 2 through the number picker dialog, and the saved row must hold 2.
        Ui.pickNumber(2);
        team.findViewById(R.id.onlineTeilnahmenFurSpielerVersteckenSwitch).performClick();
        team.findViewById(R.id.headerViewButton).performClick();
        host.settle();
        // The logo goes through the same crop flow as a player photo.
        DetailedPlayerActivityTest.cropImage(host, 40, 30);
        team.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        Map<String, String> row = Host.server().rows("Team").get(1);
        assertEquals("2. Mannschaft", row.get("name"));
        assertEquals("2", row.get("shareLevel"));
        assertEquals("1", row.get("hideOnlineTeilnahmen"));
        // The logo counts as uploaded only if the server answers images/<logo>.png with status
        // 200.
        HttpURLConnection logo = (HttpURLConnection) new URL(Host.server().baseUrl() + "images/" + row.get("logo") + ".png").openConnection();
        assertEquals(200, logo.getResponseCode());
        // The new team is the second entry in the account's team list.
        assertEquals(row.get("idTeam"), AccountManager.sharedInstance().mTeamList.get(1).get("idTeam"));
    }

    @Test
    public void adminEditsAnotherTeamFromThePickerAndDeletesIt() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("4");
        TeamActivityTest.addTeam(ids, "2. Mannschaft");
        Activity main = host.startAndLogin("user@test.de", "geheim");

        main.findViewById(R.id.saisonHeaderView).performClick();
        host.settle();
        Activity team = TeamActivityTest.clickRow(host, "2. Mannschaft");
        ((EditText) team.findViewById(R.id.textViewDetailedSaisonName)).setText("Zweite");
        team.findViewById(R.id.onlineTeilnahmenFurSpielerVersteckenSwitch).performClick();
        team.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        List<Map<String, String>> rows = Host.server().rows("Team");
        assertEquals("Zweite", rows.get(1).get("name"));
        assertEquals("1", rows.get(1).get("hideOnlineTeilnahmen"));
        // Editing another team from the picker does not switch the current team: the account still
        // holds the seeded team named 1. Mannschaft.
        assertEquals(ids.get("idTeam"), AccountManager.sharedInstance().mTeamObject.getEntityID());
        assertEquals("1. Mannschaft", AccountManager.sharedInstance().mTeamObject.getAttributeByKey("name"));

        TeamActivityTest.clickRow(host, "2. Mannschaft").findViewById(R.id.buttonDetailedDeleteButton).performClick();
        host.settle();
        host.settle(); // the screen closes a second after the answer
        // Only the seeded team is left, and the picker is on top again.
        assertEquals(1, Host.server().rows("Team").size());
        assertTrue(host.top() instanceof SeasonPickerActivity);
    }
}
