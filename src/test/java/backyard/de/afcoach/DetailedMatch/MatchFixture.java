package backyard.de.afcoach.DetailedMatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.Ui;
import backyard.de.Utilities.AFMaterialViewPager;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.MatchesFragment;
import backyard.de.afcoach.R;

/**
 * A club whose team has three players and one match against "FC Gast" (a home game, 11 field
 * slots with Paul and Max placed, Tim on the bench), and the ways to reach it from the app's start.
 */
public final class MatchFixture {
    public final Host host;
    public final Map<String, String> ids;
    public final String idMatch;
    public final String paul, max, tim;

    /** matchFields: more fields of the match (name, value, ...). */
    public MatchFixture(String role, String... matchFields) throws Exception {
        host = new Host();
        ids = host.seedClub(role);
        paul = ids.get("idVirtualPlayer");
        max = player("Max", "Mann", "7");
        tim = player("Tim", "Bank", "12");
        link(paul);
        Map<String, String> match = Host.row("Season_idSeason", ids.get("idSeason"), "gegner", "FC Gast",
                "heimspiel", "1", "heimscore", "-1", "gastscore", "-1", "anzahlFeldspieler", "11", "spielzeit", "45",
                "art", "1", "shareLevel", "1", "spielbeginn", "1767261600", "treffpunkt", "1767258000", "ort", "Platz 1");
        match.putAll(Host.row(matchFields));
        idMatch = Host.server().insert("Matches", match);
        for (int i = 0; i < 11; i++) {
            Map<String, String> slot = Host.row("Matches_idMatches", idMatch, "Matches_Season_idSeason", ids.get("idSeason"),
                    "position", Integer.toString(i), "nummer", Integer.toString(i + 1), "x", "100", "y", Integer.toString(100 + 40 * i));
            if (i == 0 || i == 9)
                slot.put("VirtualPlayer_idVirtualPlayer", i == 0 ? paul : max);
            Host.server().insert("MatchFormations", slot);
        }
        Host.server().insert("MatchFormations", Host.row("Matches_idMatches", idMatch, "Matches_Season_idSeason", ids.get("idSeason"),
                "position", "11", "nummer", "12", "x", "100", "y", "100", "VirtualPlayer_idVirtualPlayer", tim));
    }

    public String player(String vorname, String name, String nummer) {
        String id = Host.server().insert("VirtualPlayer", Host.row("vorname", vorname, "name", name, "Team_idTeam", ids.get("idTeam"),
                "position", "1", "nummer", nummer, "foto", ""));
        link(id);
        return id;
    }

    private void link(String idPlayer) {
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", idPlayer));
    }

    public MainActivity login() throws Exception {
        return (MainActivity) host.startAndLogin("user@test.de", "geheim");
    }

    /** Shows a page of the main screen's pager (1 matches, 4 opponents). */
    public static void page(MainActivity main, int page) {
        ((AFMaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager().setCurrentItem(page);
    }

    /** Logs in, opens the matches page, expands the month and taps the match. */
    public DetailedMatchParentActivity openFromList() throws Exception {
        MainActivity main = login();
        page(main, 1);
        host.settle();
        RecyclerView list = list(main, MatchesFragment.class);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_expand_toggle).performClick();
        layout(list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.settle();
        return (DetailedMatchParentActivity) host.top();
    }

    /** The list of a page of the main screen, laid out. */
    public static RecyclerView list(MainActivity main, Class<? extends Fragment> page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                layout(list);
                return list;
            }
        return null;
    }

    /** Lays a view out at a phone's size, after the queued work has run. */
    public static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Logs in and opens the match as the matches page does. */
    public DetailedMatchParentActivity open() throws Exception {
        login();
        return (DetailedMatchParentActivity) host.launch(matchIntent());
    }

    public Intent matchIntent() {
        HashMap<String, String> season = new HashMap<>(Host.server().rows("Season").get(0));
        HashMap<String, String> match = null;
        for (Map<String, String> row : Host.server().rows("Matches"))
            if (row.get("idMatches").equals(idMatch))
                match = new HashMap<>(row);
        return new Intent(RuntimeEnvironment.getApplication(), DetailedMatchParentActivity.class)
                .putExtra("currentSeason", season).putExtra("currentMatch", match);
    }

    /** Shows a tab of the match screen (trainer: 0 infos, 1 clock, 2 events, 3 pitch, 4 notes, 5 statistics). */
    public View tab(DetailedMatchParentActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.my_view_pager);
        pager.setCurrentItem(tab);
        host.settle();
        View page = ((DetailedMatchPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        layout(page);
        return page;
    }

    /** Taps the save item of a screen's menu. */
    public void save(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
    }

    /** Picks the row with this text from the list in the dialog on top. */
    public void pick(String text) {
        ListView list = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(Ui.find(row, TextView.class).getText().toString())) {
                list.performItemClick(row, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** On the substitution screen on top: picks the players going off and coming on, and saves. */
    public void substitute(String off, String on) {
        ExchangeActivity exchange = (ExchangeActivity) host.top();
        exchange.findViewById(R.id.ausgewechseltRow).performClick();
        pick(off);
        exchange.findViewById(R.id.spielerRow).performClick();
        pick(on);
        save(exchange);
    }

    /** Sets the number picker in the dialog on top and confirms. */
    public void number(int value) {
        Ui.pickNumber(value);
        host.settle();
    }

    public static Map<String, String> row(String table, String idColumn, String id) {
        for (Map<String, String> row : Host.server().rows(table))
            if (id.equals(row.get(idColumn)))
                return row;
        return null;
    }
}
