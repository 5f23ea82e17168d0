/*
 * Robolectric tests of the attendance screen, run against the in-memory server behind Host. A
 * trainer opens the screen for a training or for a match, taps the single player row and picks a
 * status from the dialog. The tests then check the label shown in the row and the participation
 * row stored on the server. Each test builds a fresh Host, seeds a club with role "4" and logs in.
 * It reaches the screen either through the training detail's action menu or by launching it
 * directly with a match map as an extra.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backyard.de.Host;

@RunWith(RobolectricTestRunner.class)
public class AttendenceActivityTest {

    // The rows show a player's "name" when he has one, else first and last name (the seeded "Paul Muster").

    /** Taps the player's row and picks a status from the trainer's dialog (0 undecided ... 6 unexcused absent). */
    private static void setStatus(Host host, AttendenceActivity screen, int status) {
        ListView players = screen.findViewById(R.id.listViewAttendence);
        // Only the first row is tapped, because every test here seeds exactly one player.
        players.performItemClick(players.getChildAt(0), 0, 0);
        // The status choices are in the latest dialog shown, and its ListView is found by type in
        // the window's decor view, so the cast needs that dialog to be an AlertDialog.
        ListView statuses = Ui.find(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), ListView.class);
        // The status index is passed as both position and id; for example, 2 selects the third
        // entry, which the training test expects to read "Entschuldigt".
        statuses.performItemClick(null, status, status);
        // Settling lets the save to the server and the list refresh finish before the caller reads
        // the rows.
        host.settle();
    }

    @Test
    public void trainerKeepsAttendanceOfATraining() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        // Dates the training one hour (3600 s) before now, in Unix seconds.
        TrainingScreens.training(ids, System.currentTimeMillis() / 1000 - 3600);
        TrainingScreens.login(host);
        DetailedTrainingActivity training = DetailedTrainingActivityTest.openFromPage(host);
        // The first item of the training's floating action menu opens the attendance screen.
        training.findViewById(R.id.material_design_floating_action_menu_item1).performClick();
        host.settle();
        AttendenceActivity screen = (AttendenceActivity) host.top();
        // Before any choice is made, the player's status reads "Noch keine Entscheidung".
        assertEquals(Arrays.asList("Paul Muster", "Noch keine Entscheidung"), TrainingScreens.texts(screen.findViewById(R.id.listViewAttendence)));

        setStatus(host, screen, 2);
        assertEquals(Arrays.asList("Paul Muster", "Entschuldigt"), TrainingScreens.texts(screen.findViewById(R.id.listViewAttendence)));
        // A second choice replaces the first rather than adding to it: the server keeps one row,
        // and that row holds the last status, "1".
        setStatus(host, screen, 1);
        assertEquals(Arrays.asList("Paul Muster", "Anwesend"), TrainingScreens.texts(screen.findViewById(R.id.listViewAttendence)));

        List<Map<String, String>> rows = Host.server().rows("TeilnahmeTrainings");
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("teilnahme_enum_trainer"));
        assertEquals(ids.get("idVirtualPlayer"), rows.get(0).get("VirtualPlayer_idVirtualPlayer"));
        assertEquals(ids.get("idUsers"), rows.get(0).get("Users_idUsers"));
    }

    @Test
    public void trainerKeepsAttendanceOfAMatch() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        // A match with a fixed kickoff, inserted straight into the server's Matches table; the
        // returned string is its new id.
        String match = Host.server().insert("Matches", Host.row("Season_idSeason", ids.get("idSeason"), "spielbeginn", "1767000000"));
        TrainingScreens.login(host);
        // The screen reads the match from a serializable HashMap extra, and this map carries only
        // the match id and its season.
        HashMap<String, String> currentMatch = new HashMap<>(Host.row("idMatches", match, "Season_idSeason", ids.get("idSeason")));
        AttendenceActivity screen = (AttendenceActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), AttendenceActivity.class).putExtra("currentMatch", currentMatch));

        // Status 4 is stored as "4" and shown as "Krank".
        setStatus(host, screen, 4);
        Map<String, String> row = Host.server().rows("TeilnahmeMatches").get(0);
        assertEquals(match, row.get("Matches_idMatches"));
        assertEquals("4", row.get("teilnahme_enum_trainer"));
        assertEquals(Arrays.asList("Paul Muster", "Krank"), TrainingScreens.texts(screen.findViewById(R.id.listViewAttendence)));
    }
}
