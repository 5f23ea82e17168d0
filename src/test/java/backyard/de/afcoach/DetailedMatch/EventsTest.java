/*
 * Tests of the match screen's events tab (pager tab 2), which lists goals and substitutions
 * ordered by minute, edits them through ActionActivity and ExchangeActivity, and keeps the match
 * score in step. Each test builds a MatchFixture as trainer ("4") and opens the match directly. It
 * then drives the screens by tapping rows, picking from dialogs and saving through the menu.
 * Results are read back both from the rendered list and from the server's MatchAction,
 * MatchExchange and Matches tables.
 */
package backyard.de.afcoach.DetailedMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backyard.de.Entities.Matches;
import backyard.de.Host;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Builds each row's view fresh from the adapter instead of reading laid-out children, so the
     * list needs no measuring. It returns the minute labels in adapter order, for example "40'"
     * before "70'".
     */
    private static List<String> minutes(ListView list) {
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            minutes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.actionSpielminute)).getText().toString());
        return minutes;
    }

    private static void tapRow(ListView list, int position) {
        // Passes a freshly inflated row view and uses the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Adds an event from the events page's button: type and player picked, then saved. */
    private static void addEvent(MatchFixture f, View events, String type, String player) {
        events.findViewById(R.id.buttonNew).performClick();
        f.host.settle();
        ActionActivity action = (ActionActivity) f.host.top();
        action.findViewById(R.id.typeRow).performClick();
        // The type is chosen by its label text, such as "Tor" or "Eigentor".
        f.pick(type);
        action.findViewById(R.id.spielerRow).performClick();
        // "Gegner" stands for the opponent's side instead of a squad player.
        f.pick(player);
        f.save(action);
    }

    @Test
    public void eventsAreListedByMinuteAndAddedEditedAndDeleted() throws Exception {
        MatchFixture f = new MatchFixture("4");
        // A MatchAction with infoart "4" at minute 70 and a substitution at minute 40 are seeded
        // on the server, so the list has to merge both tables and sort them by minute.
        Host.server().insert("MatchAction", Host.row("Matches_idMatches", f.idMatch, "infoart", "4", "isGegner", "0", "spielminute", "70", "VirtualPlayer_idVirtualPlayer", f.max));
        Host.server().insert("MatchExchange", Host.row("Matches_idMatches", f.idMatch, "spielminute", "40", "VirtualPlayer_idVirtualPlayer", f.max, "VirtualPlayer_idVirtualPlayer1", f.tim));
        DetailedMatchParentActivity screen = f.open();
        View events = f.tab(screen, 2);
        ListView list = events.findViewById(R.id.listViewActions);
        assertEquals(List.of("40'", "70'"), minutes(list));

        // No type is picked in this flow, and the saved action comes out with infoart "1", which
        // the score check below counts as a home goal.
        events.findViewById(R.id.buttonNew).performClick();
        f.host.settle();
        ActionActivity added = (ActionActivity) f.host.top();
        added.findViewById(R.id.nummerRow).performClick();
        f.number(10);
        added.findViewById(R.id.spielerRow).performClick();
        f.pick("Paul Muster");
        f.save(added);
        assertEquals(List.of("10'", "40'", "70'"), minutes(list));
        Map<String, String> goal = MatchFixture.row("MatchAction", "spielminute", "10");
        assertEquals("1", goal.get("infoart"));
        assertEquals(f.paul, goal.get("VirtualPlayer_idVirtualPlayer"));
        // heimscore was seeded as "-1" in the fixture and reads "1" after this single home goal.
        assertEquals("1", MatchFixture.row("Matches", "idMatches", f.idMatch).get("heimscore"));

        // Row 0 is the new goal at minute 10.
        tapRow(list, 0);
        f.host.settle();
        ActionActivity edited = (ActionActivity) f.host.top();
        edited.findViewById(R.id.nummerRow).performClick();
        // Moving the goal to minute 50 sorts it between 40 and 70.
        f.number(50);
        f.save(edited);
        assertEquals(List.of("40'", "50'", "70'"), minutes(list));
        assertEquals("50", MatchFixture.row("MatchAction", "idMatchAction", goal.get("idMatchAction")).get("spielminute"));
        // Changing only the minute must not count the goal a second time, so heimscore stays "1".
        assertEquals("1", MatchFixture.row("Matches", "idMatches", f.idMatch).get("heimscore"));

        // After the re-sort, row 1 is the goal at minute 50, and that goal is deleted here.
        tapRow(list, 1);
        f.host.settle();
        f.host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        f.host.settle();
        assertEquals(List.of("40'", "70'"), minutes(list));
        assertNull(MatchFixture.row("MatchAction", "idMatchAction", goal.get("idMatchAction")));
    }

    @Test
    public void aSubstitutionIsEditedAndDeleted() throws Exception {
        MatchFixture f = new MatchFixture("4");
        // The insert returns the new row's id, which is used later to read the row back.
        String id = Host.server().insert("MatchExchange", Host.row("Matches_idMatches", f.idMatch, "spielminute", "40", "VirtualPlayer_idVirtualPlayer", f.max, "VirtualPlayer_idVirtualPlayer1", f.tim));
        ListView list = f.tab(f.open(), 2).findViewById(R.id.listViewActions);
        // Row 0 shows the player coming on (VirtualPlayer_idVirtualPlayer1, Tim) in the
        // actionEinwechslung field.
        assertEquals(screenText(list, R.id.actionEinwechslung), "Tim Bank");

        // Tapping a substitution opens ExchangeActivity instead of ActionActivity.
        tapRow(list, 0);
        f.host.settle();
        ExchangeActivity exchange = (ExchangeActivity) f.host.top();
        exchange.findViewById(R.id.minuteRow).performClick();
        f.number(65);
        f.save(exchange);
        assertEquals("65", MatchFixture.row("MatchExchange", "idMatchExchange", id).get("spielminute"));
        assertEquals(List.of("65'"), minutes(list));

        tapRow(list, 0);
        f.host.settle();
        f.host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        f.host.settle();
        assertEquals(List.of(), minutes(list));
        // Deleting removes the server row, leaving MatchExchange empty.
        assertEquals(List.of(), Host.server().rows("MatchExchange"));
    }

    private static String screenText(ListView list, int id) {
        // Reads only the first row of the list.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void goalsAndOwnGoalsCountForTheRightSide() throws Exception {
        MatchFixture f = new MatchFixture("4");
        DetailedMatchParentActivity screen = f.open();
        View events = f.tab(screen, 2);

        // An own goal by a team player counts for the guest side, which gives 0 to 1.
        addEvent(f, events, "Eigentor", "Paul Muster");
        Map<String, String> match = MatchFixture.row("Matches", "idMatches", f.idMatch);
        assertEquals("0", match.get("heimscore"));
        assertEquals("1", match.get("gastscore"));
        // Tracing on: the opponent's goal raises gastscore from 1 to 2, and the opponent's own
        // goal raises heimscore from 0 to 1.
        addEvent(f, events, "Tor", "Gegner");
        addEvent(f, events, "Eigentor", "Gegner");
        match = MatchFixture.row("Matches", "idMatches", f.idMatch);
        assertEquals("1", match.get("heimscore"));
        assertEquals("2", match.get("gastscore"));

        // Away, the team's goals are the guest's.
        Matches away = new Matches(new java.util.HashMap<>(match));
        away.setAttributeByKey("heimspiel", "0");
        // Starting from heimscore 1 and gastscore 2, the two calls end at 2 and 3, one point to
        // each side.
        away.updateScores(1, 0);
        away.updateScores(7, 0);
        assertEquals("2", away.getAttributeByKey("heimscore"));
        assertEquals("3", away.getAttributeByKey("gastscore"));
    }
}
