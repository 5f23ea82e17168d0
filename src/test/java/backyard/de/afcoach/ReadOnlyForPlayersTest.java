/*
 * Logs in with role "0" and walks through the season, team and player screens, asserting through
 * assertReadOnly that none of them offers saving or deleting. assertReadOnly ends by pressing
 * home, so each call also leaves the screen it has just checked. The tall screen qualifier keeps
 * the rows that the helpers click laid out.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import backyard.de.Host;

/** Team, season and player screens let only trainers and admins save or delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ReadOnlyForPlayersTest {

    private static void assertReadOnly(Activity screen) {
        assertNull(((Toolbar) screen.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_save));
        assertEquals(View.GONE, screen.findViewById(R.id.buttonDetailedDeleteButton).getVisibility());
        // The season name field exists only on some of these screens, so it is checked only where
        // it is found.
        assertFalse(screen.findViewById(R.id.textViewDetailedSaisonName) != null && screen.findViewById(R.id.textViewDetailedSaisonName).isEnabled());
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    @Test
    public void playerOnlyViewsTeamSeasonAndPlayer() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("0");
        TeamActivityTest.addPlayer(ids.get("idTeam"), "vorname", "Ben", "nachname", "Adler", "standard_position", "5");
        // Picking the season opens its detail screen, which is checked first.
        DetailedSeasonActivityTest.pickSeason(host, host.startAndLogin("user@test.de", "geheim"), "Saison 2026", DialogInterface.BUTTON_POSITIVE);
        assertReadOnly(host.top());
        host.settle();
        assertReadOnly(TeamActivityTest.clickRow(host, "1. Mannschaft"));
        host.settle();
        host.top().finish();
        host.settle();

        // The roster lacks the add action, and the player screen also hides contacts and locks the
        // name field.
        Activity roster = TeamActivityTest.openRoster(host);
        assertNull(((Toolbar) roster.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_new));
        Activity player = TeamActivityTest.clickRow(host, "Ben Adler");
        assertEquals(View.GONE, player.findViewById(R.id.buttonContacts).getVisibility());
        assertFalse(player.findViewById(R.id.editNachname).isEnabled());
        assertReadOnly(player);
    }
}
