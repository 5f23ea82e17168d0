/*
 * Robolectric tests of the detailed match screen as trainer. They open the screen from the matches
 * list and check the info, events, notes and statistics tabs. They also cover saving edits with
 * and without a push notification, deleting the match, opening attendance and online answers, and
 * creating a new match. Data is seeded through MatchFixture on the Host's server. Results are
 * checked in the rendered views, in the server's tables and in the team cached on AccountManager's
 * shared instance.
 */
package backyard.de.afcoach.DetailedMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backyard.de.Entities.Gegner;
import backyard.de.Entities.Matches;
import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.AttendenceActivity;
import backyard.de.afcoach.R;
import backyard.de.afcoach.onlineTeilnahmenActivity;

@RunWith(RobolectricTestRunner.class)
public class MatchScreenTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Matches cachedMatch(String id) {
        // Searches the first cached season's match list by entity id and returns null once the
        // match has left the cache.
        for (Matches match : AccountManager.sharedInstance().mTeamObject.mSeasonList.get(0).mMatchesList)
            if (match.getEntityID().equals(id))
                return match;
        return null;
    }

    @Test
    public void aMatchOpenedFromTheListShowsAllItsData() throws Exception {
        MatchFixture f = new MatchFixture("4");
        // Seeds a goal, a substitution and a note for the match before the screen opens, so every
        // tab has data.
        Host.server().insert("MatchAction", Host.row("Matches_idMatches", f.idMatch, "infoart", "1", "isGegner", "0", "spielminute", "10", "VirtualPlayer_idVirtualPlayer", f.paul));
        Host.server().insert("MatchExchange", Host.row("Matches_idMatches", f.idMatch, "spielminute", "60", "VirtualPlayer_idVirtualPlayer", f.max, "VirtualPlayer_idVirtualPlayer1", f.tim));
        Host.server().insert("MatchNotes", Host.row("Matches_idMatches", f.idMatch, "spielminute", "30", "note", "Mehr laufen"));

        // Goes through login, the matches page and a list tap, so the screen receives its extras
        // the way the app passes them.
        DetailedMatchParentActivity screen = f.openFromList();

        assertEquals("FC Gast", screen.getSupportActionBar().getTitle().toString());
        View info = f.tab(screen, 0);
        assertEquals("Platz 1", text(info, R.id.detailedMatchtextViewOrt));
        // The home label reads "1. Mannschaft" because the fixture's match is a home game
        // (heimspiel "1").
        assertEquals("1. Mannschaft", text(info, R.id.txtDetailedMatchInfoHome));
        // Two rows appear: the goal and the substitution, which come from separate tables.
        assertEquals(2, ((ListView) f.tab(screen, 2).findViewById(R.id.listViewActions)).getAdapter().getCount());
        ListView notes = f.tab(screen, 4).findViewById(R.id.listViewNotes);
        assertEquals("Mehr laufen", text(notes.getAdapter().getView(0, null, notes), R.id.notesTextView));
        GridView statistics = f.tab(screen, 5).findViewById(R.id.gridview);
        // The first statistics cell covers goals, with a total of 1 and Paul as top scorer from
        // the seeded goal.
        View goals = statistics.getAdapter().getView(0, null, statistics);
        assertEquals("Tor", text(goals, R.id.textViewHeader));
        assertEquals("1", text(goals, R.id.textViewTotal));
        assertEquals("Paul Muster", text(goals, R.id.textViewTopPlayerName));
    }

    @Test
    public void editedDetailsAreSavedAndTheTeamIsNotified() throws Exception {
        MatchFixture f = new MatchFixture("4");
        DetailedMatchParentActivity screen = f.open();
        View info = f.tab(screen, 0);
        ((EditText) info.findViewById(R.id.detailedMatchtextViewOrt)).setText("Sportpark");
        info.findViewById(R.id.heimRow).performClick();
        // Picking 3 for the home score shows "2", while the guest score, seeded as "-1" and left
        // untouched, shows "0".
        f.number(3);
        assertEquals("2", text(info, R.id.detailedMatchtextViewHeimScore));
        assertEquals("0", text(info, R.id.detailedMatchtextViewGastScore));

        // While the server can't be reached, saving ends its spinner with the error and keeps
        // the screen.
        Host.reachable(false);
        f.save(screen);
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.error_700), ShadowToast.getTextOfLatestToast());

        Host.reachable(true);
        // With the server reachable again, the same save goes through and finishes the screen.
        f.save(screen);

        assertTrue(screen.isFinishing());
        Map<String, String> stored = MatchFixture.row("Matches", "idMatches", f.idMatch);
        assertEquals("Sportpark", stored.get("ort"));
        assertEquals("2", stored.get("heimscore"));
        assertEquals("0", stored.get("gastscore"));
        // One notification row is written because the match keeps shareLevel "1" from the fixture.
        Map<String, String> push = Host.server().rows("Notifications").get(0);
        assertEquals("7", push.get("targetType"));
        assertEquals(f.idMatch, push.get("targetID"));
        assertEquals(screen.getString(R.string.MatchUpdate), push.get("message"));
        // The save also updates the cached match, not just the server.
        assertEquals("Sportpark", cachedMatch(f.idMatch).getAttributeByKey("ort"));
    }

    @Test
    public void aMatchSharedWithNobodyIsSavedWithoutAPush() throws Exception {
        MatchFixture f = new MatchFixture("4");
        DetailedMatchParentActivity screen = f.open();
        // Setting the share row's picker to 0 stores shareLevel "0".
        f.tab(screen, 0).findViewById(R.id.shareRow).performClick();
        f.number(0);

        f.save(screen);

        assertEquals("0", MatchFixture.row("Matches", "idMatches", f.idMatch).get("shareLevel"));
        // With shareLevel 0, no Notifications row is written.
        assertTrue(Host.server().rows("Notifications").isEmpty());
    }

    @Test
    public void deletingAMatchRemovesItAndClosesTheScreen() throws Exception {
        MatchFixture f = new MatchFixture("4");
        DetailedMatchParentActivity screen = f.open();

        // The delete button sits on the info tab.
        f.tab(screen, 0).findViewById(R.id.buttonDetailedDeleteButton).performClick();
        f.host.settle();
        // The screen closes a second after the server's answer, from a timer.
        Thread.sleep(1500);
        f.host.settle();

        assertTrue(Host.server().rows("Matches").isEmpty());
        // The match is also dropped from the cached season's list.
        assertNull(cachedMatch(f.idMatch));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void attendanceAndOnlineAnswersOpenFromTheButtons() throws Exception {
        MatchFixture f = new MatchFixture("4");
        DetailedMatchParentActivity screen = f.open();
        View info = f.tab(screen, 0);

        info.findViewById(R.id.material_design_floating_action_menu_item1).performClick();
        f.host.settle();
        assertEquals(AttendenceActivity.class, f.host.top().getClass());
        // Both screens receive the match as the serializable "currentMatch" HashMap, and its
        // idMatches must be the fixture's.
        assertEquals(f.idMatch, ((HashMap<?, ?>) f.host.top().getIntent().getSerializableExtra("currentMatch")).get("idMatches"));
        // Finishing the attendance screen returns to the match before the second button is tested.
        f.host.top().finish();
        f.host.settle();

        info.findViewById(R.id.material_design_floating_action_menu_item2).performClick();
        f.host.settle();
        assertEquals(onlineTeilnahmenActivity.class, f.host.top().getClass());
        assertEquals(f.idMatch, ((HashMap<?, ?>) f.host.top().getIntent().getSerializableExtra("currentMatch")).get("idMatches"));
    }

    @Test
    public void aNewMatchIsStoredWithTheOpponentAsEdited() throws Exception {
        MatchFixture f = new MatchFixture("4");
        f.login();
        HashMap<String, String> season = new HashMap<>(Host.server().rows("Season").get(0));
        // Launched with only the season extra and no "currentMatch", the screen edits a new match.
        DetailedMatchParentActivity screen = (DetailedMatchParentActivity) f.host.launch(
                new Intent(RuntimeEnvironment.getApplication(), DetailedMatchParentActivity.class).putExtra("currentSeason", season));
        ((EditText) f.tab(screen, 0).findViewById(R.id.detailedMatchtextViewGegner)).setText("SV Neu");

        f.save(screen);

        // The new row is found by its opponent name because its id is assigned by the server.
        Map<String, String> stored = MatchFixture.row("Matches", "gegner", "SV Neu");
        // Saving also creates an OppositionTeam row for the typed name and adds a Gegner to the
        // cached season's opponent list.
        assertEquals("SV Neu", MatchFixture.row("OppositionTeam", "name", "SV Neu").get("name"));
        Matches cached = cachedMatch(stored.get("idMatches"));
        assertEquals("SV Neu", cached.getAttributeByKey("gegner"));
        Gegner opponent = AccountManager.sharedInstance().mTeamObject.mSeasonList.get(0).mGegnerList.get(0);
        assertEquals("SV Neu", opponent.getAttribute(Gegner.GegnerAttributes.name));
    }
}
