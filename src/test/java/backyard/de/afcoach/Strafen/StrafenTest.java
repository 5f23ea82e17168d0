/*
 * Exercises the penalty screens against the server from Host. It covers the filtered search,
 * creating, editing and deleting a penalty, the team's penalty catalogue, and which users are
 * offered penalties at all. Most tests seed a team holding the user's own player and a second
 * player, insert penalties straight into the Strafen table, and open the penalty screen from the
 * drawer. search() leaves a list screen on top of the filter screen, so tests that use the filter
 * again finish it first. Server rows are read back after each save or delete to check what the
 * screens wrote.
 */
package backyard.de.afcoach.Strafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static backyard.de.afcoach.Ui.drawer;
import static backyard.de.afcoach.Ui.dialog;
import static backyard.de.afcoach.Ui.find;
import static backyard.de.afcoach.Ui.pickInDialog;
import static backyard.de.afcoach.Ui.row;
import static backyard.de.afcoach.Ui.tapRow;
import static backyard.de.afcoach.Ui.text;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.R;
import backyard.de.afcoach.StrafenActivity;

@RunWith(RobolectricTestRunner.class)
public class StrafenTest {

    private final Host host;
    /**
     * Row ids from seedClub, filled by start or by a test before penalty reads idSeason.
     */
    private Map<String, String> ids;
    /** A second player of the team, besides the user's own. */
    private String anna;

    public StrafenTest() throws Exception {
        host = new Host();
    }

    /** Seeds the club with the user's player and Anna in the team, then logs in. */
    private MainActivity start(String role) throws Exception {
        ids = host.seedClub(role);
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", ids.get("idVirtualPlayer")));
        // Anna exists only as a virtual player, with no user account.
        anna = Host.server().insert("VirtualPlayer", Host.row("vorname", "Anna", "nachname", "Abel", "foto", ""));
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", anna));
        return (MainActivity) host.startAndLogin("user@test.de", "geheim");
    }

    /**
     * Inserts a late-arrival money penalty of 5 and returns the row id. erledigt "1" is what the
     * done filter selects, and wann is a time in seconds; both are passed as strings.
     */
    private String penalty(String player, String erledigt, String wann) {
        return Host.server().insert("Strafen", Host.row("Season_idSeason", ids.get("idSeason"), "VirtualPlayer_idVirtualPlayer", player,
                "erledigt", erledigt, "wann", wann, "verstossart", "Zu spät", "isGeldstrafe", "1", "geldstrafe", "5", "strafe", "", "bei_was", ""));
    }

    private StrafenActivity openStrafen(MainActivity main) {
        drawer(main).get("Strafen").performClick();
        host.settle();
        return (StrafenActivity) host.top();
    }

    /** Searches with the filter set on the screen and returns the names and dates of the rows listed. */
    private List<String> search(StrafenActivity strafen) {
        // The search opens a list screen on top of the filter screen.
        strafen.findViewById(R.id.buttonSearch).performClick();
        host.settle();
        ListView list = host.top().findViewById(R.id.listViewStrafen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(text(row(list, i), R.id.title) + " " + text(row(list, i), R.id.spitzname));
        return rows;
    }

    @Test
    public void trainerFiltersPenaltiesByStateAndPlayer() throws Exception {
        MainActivity main = start("4");
        penalty(anna, "0", "1000");
        penalty(ids.get("idVirtualPlayer"), "0", "2000");
        // Anna's penalty at 3000 is the only one marked done.
        penalty(anna, "1", "3000");
        StrafenActivity strafen = openStrafen(main);
        // With the filter the screen starts with, only the two open penalties are listed.
        assertEquals("[Anna Abel 5 EUR, Paul Muster 5 EUR]", search(strafen).toString());
        // Finishing the list returns to the filter screen, still held in strafen.
        host.top().finish();
        host.settle();

        strafen.findViewById(R.id.StrafenRow).performClick();
        // The second entry of the state dialog selects done penalties, labelled Erledigt.
        pickInDialog(1);
        strafen.findViewById(R.id.playerRow).performClick();
        // The first player offered in the dialog is Anna.
        pickInDialog(0);
        assertEquals("Erledigt", text(strafen.findViewById(R.id.detailedFilterTable), R.id.textViewStrafenRow));
        assertEquals("Anna Abel", text(strafen.findViewById(R.id.detailedFilterTable), R.id.textViewPlayerRow));
        // Done and Anna together leave only her penalty at 3000.
        assertEquals("[Anna Abel 5 EUR]", search(strafen).toString());
    }

    @Test
    public void trainerCreatesAPenaltyForAPlayer() throws Exception {
        StrafenActivity strafen = openStrafen(start("4"));
        // Picking a player in the new-penalty dialog creates the server row at once, before
        // anything is saved.
        strafen.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        pickInDialog(0);
        host.settle();
        DetailedStrafeActivity detail = (DetailedStrafeActivity) host.top();
        assertEquals("Anna Abel", text(detail.findViewById(R.id.playerRow), R.id.playerRowTextView));
        Map<String, String> row = Host.server().rows("Strafen").get(0);
        assertEquals(anna, row.get("VirtualPlayer_idVirtualPlayer"));
        assertEquals(ids.get("idSeason"), row.get("Season_idSeason"));
        assertEquals("0", row.get("erledigt"));
    }

    @Test
    public void trainerEditsAPenalty() throws Exception {
        MainActivity main = start("4");
        // A catalogue entry that is not a money penalty. Picking it below must copy its reason and
        // its non-money state into the penalty.
        Host.server().insert("Strafenkatalog", Host.row("Team_idTeam", ids.get("idTeam"), "grund", "Handy", "art", "1", "isGeldstrafe", "0", "strafe", "Kuchen"));
        String id = penalty(ids.get("idVirtualPlayer"), "0", "1000");
        search(openStrafen(main));
        // Row 0 is the only penalty, the one for the user's own player.
        tapRow((ListView) host.top().findViewById(R.id.listViewStrafen), 0);
        host.settle();
        DetailedStrafeActivity detail = (DetailedStrafeActivity) host.top();

        detail.findViewById(R.id.wannRow).performClick();
        host.settle();
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePickerDialog counts months from zero, so month 4 shows up as 05 in the check at the
        // end.
        date.updateDate(2026, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.artRow).performClick();
        host.settle();
        // Picks the first catalogue entry, Handy.
        pickInDialog(0);
        ((EditText) detail.findViewById(R.id.editStrafe)).setText("Zwei Kuchen");
        ((Switch) detail.findViewById(R.id.switchErledigt)).setChecked(true);
        detail.findViewById(R.id.playerRow).performClick();
        // Swaps the player to Anna, whose last name the header then shows.
        pickInDialog(0);
        assertEquals("Abel", text(detail.getWindow().getDecorView(), R.id.headerViewTextView));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        Map<String, String> row = Host.server().rows("Strafen").get(0);
        assertEquals("Handy", row.get("verstossart"));
        assertEquals("0", row.get("isGeldstrafe"));
        assertEquals("Zwei Kuchen", row.get("strafe"));
        assertEquals("1", row.get("erledigt"));
        assertEquals(anna, row.get("VirtualPlayer_idVirtualPlayer"));
        // wann is epoch seconds, turned into a calendar day in the system time zone.
        assertEquals("2026-05-01", java.time.Instant.ofEpochSecond(Long.parseLong(row.get("wann"))).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
    }

    @Test
    public void trainerDeletesAPenalty() throws Exception {
        MainActivity main = start("4");
        penalty(anna, "0", "1000");
        search(openStrafen(main));
        ListView list = host.top().findViewById(R.id.listViewStrafen);
        tapRow(list, 0);
        host.settle();
        host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        // The screen closes on a two-second timer.
        Thread.sleep(2000);
        host.settle();
        // After the delete the table is empty and the list screen is back on top.
        assertTrue(Host.server().rows("Strafen").isEmpty());
        assertEquals(StrafenListActivity.class, host.top().getClass());
        // The list captured before the delete was refreshed in place to no rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void trainerKeepsThePenaltyCatalogueByKind() throws Exception {
        MainActivity main = start("4");
        // Entries of kind 0 and kind 2. Kind 1 has none, so its section shows only its heading.
        Host.server().insert("Strafenkatalog", Host.row("Team_idTeam", ids.get("idTeam"), "grund", "Gelbe Karte", "art", "0", "isGeldstrafe", "1", "geldstrafe", "5"));
        Host.server().insert("Strafenkatalog", Host.row("Team_idTeam", ids.get("idTeam"), "grund", "Trikot vergessen", "art", "2", "isGeldstrafe", "0", "strafe", "Kiste"));
        StrafenActivity strafen = openStrafen(main);
        strafen.findViewById(R.id.buttonStrafenkatalog).performClick();
        host.settle();
        StrafenkatalogActivity catalogue = (StrafenkatalogActivity) host.top();
        // The list interleaves one section heading for each of kinds 0, 1 and 2, with the entries
        // of that kind beneath it.
        assertEquals("[Strafen im Spiel, Gelbe Karte, Strafen im Training, Sonstige, Trikot vergessen]", rows(catalogue).toString());

        // Adding creates a catalogue row at once, at index 2 after the two seeded ones, tied to
        // the team.
        catalogue.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        host.settle();
        DetailedStrafenkatalogActivity detail = (DetailedStrafenkatalogActivity) host.top();
        Map<String, String> added = Host.server().rows("Strafenkatalog").get(2);
        assertEquals(ids.get("idTeam"), added.get("Team_idTeam"));
        ((EditText) detail.findViewById(R.id.textViewReason)).setText("Zu spät");
        detail.findViewById(R.id.artRow).performClick();
        // The second entry of the kind dialog stores art 1, which places the entry under the
        // training heading.
        pickInDialog(1);
        ((Switch) detail.findViewById(R.id.switchGeldstrafe)).setChecked(true);
        ((EditText) detail.findViewById(R.id.editStrafe)).setText("10");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        added = Host.server().rows("Strafenkatalog").get(2);
        assertEquals("Zu spät", added.get("grund"));
        assertEquals("1", added.get("art"));
        assertEquals("1", added.get("isGeldstrafe"));
        assertEquals("10", added.get("geldstrafe"));
        // Closes the detail screen; the catalogue is then opened again from the penalty screen to
        // read the updated list.
        detail.finish();
        host.settle();

        strafen.findViewById(R.id.buttonStrafenkatalog).performClick();
        host.settle();
        catalogue = (StrafenkatalogActivity) host.top();
        assertEquals("[Strafen im Spiel, Gelbe Karte, Strafen im Training, Zu spät, Sonstige, Trikot vergessen]", rows(catalogue).toString());
        // Position 1 is Gelbe Karte, since position 0 is a heading.
        tapRow(find(catalogue.findViewById(R.id.headerListViewStrafenkatalog), ListView.class), 1);
        host.settle();
        host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        Thread.sleep(2000);
        host.settle();
        // Two of the three rows remain. Gelbe Karte leaves the list, while its now-empty heading
        // stays.
        assertEquals(2, Host.server().rows("Strafenkatalog").size());
        assertEquals("[Strafen im Spiel, Strafen im Training, Zu spät, Sonstige, Trikot vergessen]", rows(catalogue).toString());
    }

    /**
     * The catalogue's ListView sits inside the view with id headerListViewStrafenkatalog and is
     * found by type. Each row, headings included, is read from android.R.id.text1.
     */
    private static List<String> rows(StrafenkatalogActivity catalogue) {
        ListView list = find(catalogue.findViewById(R.id.headerListViewStrafenkatalog), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(text(row(list, i), android.R.id.text1));
        return rows;
    }

    @Test
    public void aPlayerWithPenaltyPermissionGivesPenalties() throws Exception {
        ids = host.seedClub("0");
        // Sets the state of TeamPermissions row 1. Per the test name, this lets the role-0 user
        // give penalties.
        Host.server().update("TeamPermissions", "1", Host.row("state", "3"));
        // Here anna holds the user's own player, the team's only player, so the dialog's first
        // entry is that player.
        anna = ids.get("idVirtualPlayer");
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", anna));
        StrafenActivity strafen = openStrafen((MainActivity) host.startAndLogin("user@test.de", "geheim"));
        strafen.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        pickInDialog(0);
        host.settle();
        ((EditText) host.top().findViewById(R.id.editStrafe)).setText("20");
        host.top().onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        // The typed amount is stored as the penalty's geldstrafe.
        assertEquals("20", Host.server().rows("Strafen").get(0).get("geldstrafe"));
    }

    @Test
    public void aPlayerWithoutPenaltyPermissionIsNotOfferedPenalties() throws Exception {
        host.seedClub("0");
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        // The Newsfeed entry shows the drawer was built, so the missing Strafen entry does not
        // come from an empty drawer.
        assertTrue(drawer(main).containsKey("Newsfeed"));
        assertFalse(drawer(main).containsKey("Strafen"));
    }
}
