/*
 * Tests of the opponents page: a table ranked by points and then goal difference, plus adding,
 * renaming and deleting an opponent. Three opponents are seeded directly on the server before
 * login. The test then checks the rendered table after each change, reading four text columns per
 * row through helpers from the match tests.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import backyard.de.Host;
import backyard.de.afcoach.DetailedMatch.MatchFixture;

@RunWith(RobolectricTestRunner.class)
public class GegnerFragmentTest {

    private static List<String> table(MainActivity main) {
        // Each row becomes its number, name, difference and points joined by spaces; the list's
        // first row gives the empty string at index 0.
        return MatchesFragmentTest.rows(MatchFixture.list(main, GegnerFragment.class), R.id.textTitleNr, R.id.textTitleName, R.id.textTitleDifferenz, R.id.textTitlePunkte);
    }

    private static void tap(MainActivity main, int row, MatchFixture f) {
        RecyclerView list = MatchFixture.list(main, GegnerFragment.class);
        // Adapter position 1 is the top-ranked opponent, right after that first empty row.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        f.host.settle();
    }

    @Test
    public void opponentsAreRankedByPointsThenGoalDifferenceAndAddedEditedAndDeleted() throws Exception {
        MatchFixture f = new MatchFixture("4");
        String season = f.ids.get("idSeason");
        Host.server().insert("OppositionTeam", Host.row("Season_idSeason", season, "name", "SV Alt", "punkte", "10", "tordifferenz", "3", "anzahl_spiele", "5"));
        Host.server().insert("OppositionTeam", Host.row("Season_idSeason", season, "name", "TSV Oben", "punkte", "12", "tordifferenz", "-1", "anzahl_spiele", "5"));
        Host.server().insert("OppositionTeam", Host.row("Season_idSeason", season, "name", "FC Mitte", "punkte", "10", "tordifferenz", "5", "anzahl_spiele", "5"));
        MainActivity main = f.login();
        // Page 4 is the opponents page, the fifth in the main pager.
        MatchFixture.page(main, 4);
        f.host.settle();
        // TSV Oben leads with 12 points despite -1; FC Mitte and SV Alt both have 10, so the
        // difference 5 beats 3.
        assertEquals(List.of("", "1 TSV Oben -1 12", "2 FC Mitte 5 10", "3 SV Alt 3 10"), table(main));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_8));
        f.host.settle();
        GegnerActivity added = (GegnerActivity) f.host.top();
        ((EditText) added.findViewById(R.id.editNachname)).setText("SV Süd");
        added.findViewById(R.id.PunkteRow).performClick();
        // Sets 15 points; with a difference of 0 the new team outranks TSV Oben's 12 and lands at
        // position 1.
        f.number(15);
        f.save(added);
        assertEquals("15", MatchFixture.row("OppositionTeam", "name", "SV Süd").get("punkte"));
        assertEquals("1 SV Süd 0 15", table(main).get(1));

        tap(main, 1, f);
        GegnerActivity edited = (GegnerActivity) f.host.top();
        ((EditText) edited.findViewById(R.id.editNachname)).setText("SV Süd 09");
        f.save(edited);
        // Renaming keeps the stored points at 15.
        assertEquals("15", MatchFixture.row("OppositionTeam", "name", "SV Süd 09").get("punkte"));
        assertEquals("1 SV Süd 09 0 15", table(main).get(1));

        tap(main, 1, f);
        f.host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        f.host.settle();
        assertNull(MatchFixture.row("OppositionTeam", "name", "SV Süd 09"));
        assertEquals(MainActivity.class, f.host.top().getClass());
        // After the delete the table returns to the three seeded opponents in their original
        // order.
        assertEquals(List.of("", "1 TSV Oben -1 12", "2 FC Mitte 5 10", "3 SV Alt 3 10"), table(main));
    }
}
