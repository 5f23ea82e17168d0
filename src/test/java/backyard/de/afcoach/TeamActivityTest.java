/*
 * Tests the roster screen and provides static helpers that other tests reuse: addPlayer and
 * addTeam insert rows, openRoster and clickRow navigate, and rows turns the roster into plain
 * strings. rows and clickRow only look at the RecyclerView's attached children. The tall screen
 * qualifier lets the whole roster be laid out at once, so none of its rows are missed.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backyard.de.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TeamActivityTest {

    /** Adds a squad player to the team on the server; keys and values as in Host.row. */
    static String addPlayer(String idTeam, String... keysAndValues) {
        // The player row alone does not place the player in a squad; the VirtualPlayer_Team link
        // on the next line ties it to the team.
        String id = Host.server().insert("VirtualPlayer", Host.row(keysAndValues));
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", idTeam, "VirtualPlayer_idVirtualPlayer", id));
        return id;
    }

    /** Adds another team of the seeded club that the seeded user belongs to; returns its id. */
    static String addTeam(Map<String, String> ids, String name) {
        String id = Host.server().insert("Team", Host.row("name", name, "Club_idClub", ids.get("idClub"), "shareLevel", "1", "logo", ""));
        // The TeamPermissions row gives the seeded user a membership in the new team.
        Host.server().insert("TeamPermissions", Host.row("Team_idTeam", id, "Users_idUsers", ids.get("idUsers"), "state", "2"));
        return id;
    }

    /** Opens the roster from the main screen's drawer. */
    static Activity openRoster(Host host) {
        // Finds the entry by its shown German label, so a renamed label breaks this lookup.
        Ui.drawer(host.top()).get("Mannschaft").performClick();
        host.settle();
        return host.top();
    }

    /** Taps the row of the top screen's list that shows exactly this text, then settles. */
    static Activity clickRow(Host host, String text) {
        RecyclerView list = host.top().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT also matches views that only contain the text, ignoring case.
            // That is why the first match is then compared for exact equality.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty() && ((TextView) found.get(0)).getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                host.settle();
                return host.top();
            }
        }
        // No attached row shows the text, so the test fails here.
        throw new AssertionError("no row " + text);
    }

    /** The roster as shown: "# header" rows and player names, each name followed by its markers. */
    static List<String> rows(Activity roster) {
        RecyclerView list = roster.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.header_title);
            // Only header rows have a header_title view; for player rows the lookup returns null.
            if (header != null) {
                rows.add("# " + header.getText());
                continue;
            }
            String name = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // The green LED is shown for players tied to a user account.
            if (row.findViewById(R.id.green_ledImage).getVisibility() == View.VISIBLE)
                name += " linked";
            // Assumes the colour marker's background is a plain ColorDrawable; red marks an
            // unavailable player.
            ColorDrawable marker = (ColorDrawable) row.findViewById(R.id.colorView).getBackground();
            if (marker.getColor() == roster.getResources().getColor(R.color.RED_COLOR))
                name += " unavailable";
            rows.add(name);
        }
        return rows;
    }

    @Test
    public void rosterIsGroupedByPositionWithMarkers() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("0");
        // Epoch seconds one week from now, used as an injury end date that is still in the future.
        String nextWeek = Long.toString(System.currentTimeMillis() / 1000 + 7 * 86400);
        addPlayer(ids.get("idTeam"), "vorname", "Ben", "nachname", "Adler", "standard_position", "5");
        addPlayer(ids.get("idTeam"), "vorname", "Carl", "nachname", "Zander", "standard_position", "1", "Users_idUsers", ids.get("idTrainer"));
        addPlayer(ids.get("idTeam"), "vorname", "Anna", "nachname", "Berg", "standard_position", "1", "verletzt", nextWeek);
        host.startAndLogin("user@test.de", "geheim");

        Activity roster = openRoster(host);

        // The expected grouping is Torwart first (standard_position "1") and then position "5".
        // Anna is unavailable because her verletzt date is next week, and Carl is linked because
        // of his Users_idUsers.
        assertEquals(Arrays.asList("# Torwart", "Anna Berg unavailable", "Carl Zander linked", "# Defensives Mittelfeld", "Ben Adler"), rows(roster));
    }
}
