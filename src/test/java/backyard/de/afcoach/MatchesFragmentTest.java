/*
 * Drives the matches page under Robolectric against the server behind Host.server(). Each test
 * seeds rows with MatchFixture, logs in and opens page 1, then waits with settle before reading
 * the list. It then taps rows, dialogs and menu items, and checks both the screen that opens and
 * the server rows written. The rows helper turns any RecyclerView into a list of strings for plain
 * comparison. The two statistics tests share seasonStatistics, which opens the statistics screen
 * from the list's first row. They check minutes played, worked out from substitutions and actions.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backyard.de.Entities.Gegner;
import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.DetailedMatch.DetailedMatchParentActivity;
import backyard.de.afcoach.DetailedMatch.MatchFixture;

@RunWith(RobolectricTestRunner.class)
public class MatchesFragmentTest {

    /** The texts of a list's rows (title and count, or a header's title), bound as the list binds them. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a freshly created and bound holder instead of a laid-out child,
            // so items that are off screen or not yet laid out are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView text = holder.itemView.findViewById(id);
                // Ids missing from a row's layout are skipped, so a header yields only its title
                // and a row with none of the ids still adds an empty string; texts found are
                // joined by single spaces, e.g. title "A" and count "1" give "A 1".
                if (text != null)
                    row.append(row.length() > 0 ? " " : "").append(text.getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void matchesAreListedByMonthAndAMatchIsAddedWithItsOpponent() throws Exception {
        MatchFixture f = new MatchFixture("4");
        Host.server().insert("Matches", Host.row("Season_idSeason", f.ids.get("idSeason"), "gegner", "SV Nord", "heimspiel", "0",
                "heimscore", "-1", "gastscore", "-1", "spielbeginn", "1772964000", "treffpunkt", "1772964000", "art", "1"));
        MainActivity main = f.login();
        MatchFixture.page(main, 1);
        f.host.settle();
        // Exactly three entries means the adapter holds only the statistics row and month headers
        // here; match rows appear only once a header is expanded, as the attendance test below
        // relies on.
        assertEquals(List.of("Statistik", "January 2026", "March 2026"), rows(MatchFixture.list(main, MatchesFragment.class), R.id.header_title));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("SV Süd");
        ((CheckBox) dialog.findViewById(R.id.checkBoxAddGegner)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.host.settle();

        // Saving opens the new match's detail screen, titled with the opponent's name.
        DetailedMatchParentActivity screen = (DetailedMatchParentActivity) f.host.top();
        assertEquals("SV Süd", screen.getSupportActionBar().getTitle().toString());
        assertEquals(f.ids.get("idSeason"), MatchFixture.row("Matches", "gegner", "SV Süd").get("Season_idSeason"));
        assertEquals(f.ids.get("idSeason"), MatchFixture.row("OppositionTeam", "name", "SV Süd").get("Season_idSeason"));
        // The new opponent must also reach the in-memory account cache, as the first entry of the
        // first season's opponent list, not only the server.
        Gegner cached = AccountManager.sharedInstance().mTeamObject.mSeasonList.get(0).mGegnerList.get(0);
        assertEquals("SV Süd", cached.getAttribute(Gegner.GegnerAttributes.name));
    }

    /** Logs in, opens the matches page and taps its statistics row. */
    private static StatisticResultActivity seasonStatistics(MatchFixture f) throws Exception {
        MainActivity main = f.login();
        MatchFixture.page(main, 1);
        f.host.settle();

        // Adapter position 0 is the statistics row, listed before any month header; its holder
        // exists only because settle let the list lay out.
        MatchFixture.list(main, MatchesFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        f.host.settle();
        return (StatisticResultActivity) f.host.top();
    }

    @Test
    public void theSeasonStatisticsCountTheMinutesPlayed() throws Exception {
        // The score given to the fixture makes the indented sub-row checked below count 1.
        MatchFixture f = new MatchFixture("4", "heimscore", "2", "gastscore", "1");
        // The first player field is the one taken off and the second the one brought on.
        Host.server().insert("MatchExchange", Host.row("Matches_idMatches", f.idMatch, "spielminute", "60", "VirtualPlayer_idVirtualPlayer", f.max, "VirtualPlayer_idVirtualPlayer1", f.tim));
        Host.server().insert("MatchAction", Host.row("Matches_idMatches", f.idMatch, "infoart", "5", "isGegner", "0", "spielminute", "80", "VirtualPlayer_idVirtualPlayer", f.paul));
        StatisticResultActivity statistics = seasonStatistics(f);
        // Minutes follow from the expectations: the substitute's 30 is the match end minus 60, so
        // a 90-minute match is assumed.
        List<String> rows = rows(statistics.findViewById(R.id.recyclerView), R.id.textTitle, R.id.textCount);
        // That title text carries two leading spaces, so the expected row starts with them and
        // ends with the count after one space.
        assertTrue(rows.toString(), rows.contains("  " + statistics.getString(R.string.davon_gewonnen_6b581ba9c642a7518b2dce86a637d8b9) + " 1"));
        // Paul started and was sent off at 80, Max was taken off at 60 for Tim.
        assertTrue(rows.toString(), rows.containsAll(List.of("Paul Muster 1 (80 min)", "Max Mann 1 (60 min)", "Tim Bank 1 (30 min)")));
    }

    @Test
    public void aPlayerTakenOffAndBroughtBackCountsOnlyHisMinutesOnTheField() throws Exception {
        MatchFixture f = new MatchFixture("4");
        Host.server().insert("MatchExchange", Host.row("Matches_idMatches", f.idMatch, "spielminute", "30", "VirtualPlayer_idVirtualPlayer", f.max, "VirtualPlayer_idVirtualPlayer1", f.tim));
        Host.server().insert("MatchExchange", Host.row("Matches_idMatches", f.idMatch, "spielminute", "70", "VirtualPlayer_idVirtualPlayer", f.tim, "VirtualPlayer_idVirtualPlayer1", f.max));
        // Worked with the same 90-minute end: 30 + (90 - 70) = 50 for the player who returns and
        // 70 - 30 = 40 for the substitute, so a second stint adds to the first.
        StatisticResultActivity statistics = seasonStatistics(f);
        List<String> rows = rows(statistics.findViewById(R.id.recyclerView), R.id.textTitle, R.id.textCount);
        // Max played until 30 and again from 70, Tim from 30 to 70.
        assertTrue(rows.toString(), rows.containsAll(List.of("Max Mann 2 (50 min)", "Tim Bank 2 (40 min)")));
    }

    @Test
    public void aPlayerSaysHeIsComingAndThenThatHeIsNot() throws Exception {
        MatchFixture f = new MatchFixture("0");
        MainActivity main = f.login();
        MatchFixture.page(main, 1);
        f.host.settle();
        RecyclerView list = MatchFixture.list(main, MatchesFragment.class);
        // Position 1 is a month header; its toggle expands its match row into position 2, and
        // layout is needed before findViewHolderForAdapterPosition can return a holder for it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_expand_toggle).performClick();
        MatchFixture.layout(list);

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.buttonTrainingCome2).performClick();
        f.host.settle();
        // The answer is read back from the server by match id, not from the list.
        Map<String, String> answer = MatchFixture.row("TeilnahmeMatches", "Matches_idMatches", f.idMatch);
        assertEquals("200", answer.get("teilnahme_enum"));
        // Laying out again rebinds the row, so the button shows the colour of the new answer.
        MatchFixture.layout(list);
        View come = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.buttonTrainingCome2);
        assertEquals(main.getResources().getColor(R.color.GREEN_COLOR), ((ColorDrawable) come.getBackground()).getColor());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.buttonTrainingNotCome2).performClick();
        // Not coming is not saved at once: it opens a reason dialog, and the note typed there is
        // stored with the answer.
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.EditText_Text)).setText("Krank");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.host.settle();
        answer = MatchFixture.row("TeilnahmeMatches", "Matches_idMatches", f.idMatch);
        assertEquals("100", answer.get("teilnahme_enum"));
        assertEquals("Krank", answer.get("notiz"));
    }
}
