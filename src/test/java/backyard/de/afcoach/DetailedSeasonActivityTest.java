/*
 * Tests the season editor and the season picker reached from the main screen's season header. The
 * tests create a season under a name-length rule, then rename, archive and delete one, then pick
 * another team's season so the main header switches. pickSeason is the shared way into the picker.
 * In the dialog it shows, the positive answer opens the season editor and the negative one makes
 * that season current. Results are checked in the fake server's Season table, in AccountManager's
 * shared state and in which screen ends up on top.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DetailedSeasonActivityTest {

    /**
     * Opens the season picker from the main screen's season header, taps the season's row and
     * then the given button of the dialog that asks what to do with it.
     */
    static void pickSeason(Host host, Activity main, String season, int button) {
        main.findViewById(R.id.saisonHeaderView).performClick();
        host.settle();
        TeamActivityTest.clickRow(host, season);
        ((AlertDialog) Ui.dialog()).getButton(button).performClick();
        host.settle();
    }

    @Test
    public void adminCreatesSeasonWithANameOfFourCharactersOrMore() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("4");
        Activity main = host.startAndLogin("user@test.de", "geheim");

        // menu_7 opens an empty season editor for the current team.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_7));
        host.settle();
        Activity season = host.top();
        ((EditText) season.findViewById(R.id.textViewDetailedSaisonName)).setText("U19");
        // The three-character name U19 is refused. Only the seeded season stays on the server, and
        // the dialog that appears is dismissed before the second attempt.
        season.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals(1, Host.server().rows("Season").size());
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) season.findViewById(R.id.textViewDetailedSaisonName)).setText("Saison 2027");
        ((EditText) season.findViewById(R.id.textViewDetailedSaisonLiga)).setText("Kreisliga");
        season.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        // The new season is the second row, bound to the seeded team. The account's team now lists
        // two seasons, and saving returns to MainActivity.
        Map<String, String> row = Host.server().rows("Season").get(1);
        assertEquals(Arrays.asList("Saison 2027", "Kreisliga", ids.get("idTeam")), Arrays.asList(row.get("name"), row.get("liga"), row.get("Team_idTeam")));
        assertEquals(2, AccountManager.sharedInstance().mTeamObject.mSeasonList.size());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void adminRenamesArchivesAndDeletesSeasonFromThePicker() throws Exception {
        Host host = new Host();
        host.seedClub("4");
        // The positive answer opens the editor for the existing season.
        pickSeason(host, host.startAndLogin("user@test.de", "geheim"), "Saison 2026", DialogInterface.BUTTON_POSITIVE);
        Activity season = host.top();
        ((EditText) season.findViewById(R.id.textViewDetailedSaisonName)).setText("Saison 2025");
        season.findViewById(R.id.switchArchived).performClick();
        season.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        Map<String, String> row = Host.server().rows("Season").get(0);
        assertEquals("Saison 2025", row.get("name"));
        // The archive switch is stored as is_archived 1.
        assertEquals("1", row.get("is_archived"));

        // After saving, the picker lists the season under its new name, which is how it is
        // reopened here.
        season = TeamActivityTest.clickRow(host, "Saison 2025");
        season.findViewById(R.id.buttonDetailedDeleteButton).performClick();
        host.settle();
        host.settle(); // the screen closes a second after the answer
        assertTrue(Host.server().rows("Season").isEmpty());
        // After the delete the Season table is empty and the picker is back on top.
        assertTrue(host.top() instanceof SeasonPickerActivity);
    }

    @Test
    public void pickedTeamAndSeasonAreShownOnTheMainScreen() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("0");
        String second = TeamActivityTest.addTeam(ids, "2. Mannschaft");
        // A season for the second team is inserted straight on the server so the picker lists it
        // alongside the seeded team's season.
        Host.server().insert("Season", Host.row("name", "Saison B", "Team_idTeam", second));
        Activity main = host.startAndLogin("user@test.de", "geheim");
        // The negative answer selects the season instead of opening it. The account's current team
        // becomes the second team, and the main header shows the season name and that team's name.
        pickSeason(host, main, "Saison B", DialogInterface.BUTTON_NEGATIVE);

        assertTrue(host.top() instanceof MainActivity);
        assertEquals(second, AccountManager.sharedInstance().teamIdString());
        assertEquals("Saison B", ((TextView) main.findViewById(R.id.headerViewTextView)).getText().toString());
        assertEquals("2. Mannschaft", ((TextView) main.findViewById(R.id.headerViewDetailedText)).getText().toString());
    }
}
