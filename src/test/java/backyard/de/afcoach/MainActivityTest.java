/*
 * Tests of the main screen after login for the player ("0"), trainer ("4") and fan ("3") roles.
 * They cover the loaded club and team data, the header texts, the pager's page titles, the drawer
 * entries, the toolbar menu and the refresh entry with the server switched offline and back. Each
 * test seeds a club for one role, logs in through Host and reads the screen. The trainer test taps
 * every drawer entry and menu item and uses assertOpensAndClose to check the opened screen and
 * return to the main screen before the next tap.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backyard.de.Account.AccountActivity;
import backyard.de.Host;
import backyard.de.Utilities.AFMaterialViewPager;
import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.Social.NachrichtenParentActivity;
import backyard.de.afcoach.Social.NewsfeedActivity;

/** The main screen after login: club and team data, header, pages, drawer and menus by role. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

    private Host host;

    @Test
    public void playerSeesHisTeamsSeasonAndFivePages() throws Exception {
        host = new Host();
        host.seedClub("0");
        // startAndLogin returns the activity on top after login, which is MainActivity for a user
        // with a club.
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");

        assertEquals("FC Test", AccountManager.sharedInstance().getClubDic().get("name"));
        assertTrue(AccountManager.sharedInstance().hasTeamPermissions());
        assertEquals("Saison 2026", ((TextView) main.findViewById(R.id.headerViewTextView)).getText().toString());
        assertEquals("1. Mannschaft", ((TextView) main.findViewById(R.id.headerViewDetailedText)).getText().toString());
        ViewPager pages = ((AFMaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getAdapter().getCount(); i++)
            titles.add(pages.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("Overview", main.getString(R.string.Spiele), main.getString(R.string.Trainings),
                main.getString(R.string.Survey), main.getString(R.string.Gegner)), titles);
        assertEquals(Arrays.asList(main.getString(R.string.dataRefresh), main.getString(R.string.action_account), "Notifications",
                main.getString(R.string.Team), "Newsfeed", main.getString(R.string.Chat), main.getString(R.string.action_settings)),
                new ArrayList<>(Ui.drawer(main).keySet()));
        // A player's toolbar menu holds only menu_5, the survey item.
        assertEquals(Arrays.asList(R.id.menu_5), menuIds(main));
    }

    @Test
    public void trainerDrawerEntriesAndMenuItemsOpenTheirScreens() throws Exception {
        host = new Host();
        host.seedClub("4");
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");

        Map<String, Class<?>> opens = new LinkedHashMap<>();
        // The refresh entry stays on MainActivity, so assertOpensAndClose expects main itself and
        // closes nothing.
        opens.put(main.getString(R.string.dataRefresh), MainActivity.class);
        opens.put(main.getString(R.string.action_account), AccountActivity.class);
        opens.put("Notifications", NotificationActivity.class);
        opens.put(main.getString(R.string.Team), TeamActivity.class);
        opens.put(main.getString(R.string.Strafen), StrafenActivity.class);
        opens.put(main.getString(R.string.ActivityLibrary), ExerciseActivity.class);
        opens.put("Newsfeed", NewsfeedActivity.class);
        opens.put(main.getString(R.string.Chat), NachrichtenParentActivity.class);
        opens.put(main.getString(R.string.action_settings), SettingsActivity.class);
        Map<String, View> drawer = Ui.drawer(main);
        assertEquals(new ArrayList<>(opens.keySet()), new ArrayList<>(drawer.keySet()));
        for (Map.Entry<String, Class<?>> entry : opens.entrySet()) {
            drawer.get(entry.getKey()).performClick();
            assertOpensAndClose(main, entry.getValue());
        }

        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.menu_3, DetailedTrainingActivity.class);
        items.put(R.id.menu_5, DetailedSurveyActivity.class);
        items.put(R.id.menu_8, GegnerActivity.class);
        items.put(R.id.menu_7, DetailedSeasonActivity.class);
        items.put(R.id.menu_6, DetailedTeamActivity2.class);
        // containsAll allows further items; menu_2 is checked on its own below because it opens a
        // dialog instead of a screen.
        assertTrue(menuIds(main).containsAll(items.keySet()));
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            main.onOptionsItemSelected(menu(main).findItem(item.getKey()));
            assertOpensAndClose(main, item.getValue());
        }
        // A new match starts with a prompt for the opponent.
        main.onOptionsItemSelected(menu(main).findItem(R.id.menu_2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fanHasNoMenuAndAShortDrawer() throws Exception {
        host = new Host();
        host.seedClub("3");
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        assertEquals(Arrays.asList(main.getString(R.string.dataRefresh), main.getString(R.string.action_account),
                main.getString(R.string.Team), "Newsfeed", main.getString(R.string.action_settings)),
                new ArrayList<>(Ui.drawer(main).keySet()));
        // A fan's toolbar menu is empty.
        assertEquals(0, menu(main).size());
    }

    @Test
    public void refreshLoadsWhatChangedAndKeepsTheScreenWhenOffline() throws Exception {
        host = new Host();
        Map<String, String> ids = host.seedClub("0");
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        assertEquals(0, AccountManager.sharedInstance().getNumberOfPlayers());

        // Linking the seeded virtual player to the team on the server is the change the refresh
        // must pick up.
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", ids.get("idVirtualPlayer")));
        Ui.drawer(main).get(main.getString(R.string.dataRefresh)).performClick();
        host.settle();
        assertEquals("Paul Muster", AccountManager.sharedInstance().getPlayerNames2().get(0));

        // Offline the club cannot be loaded; a user who has one stays on the main screen.
        Host.reachable(false);
        Ui.drawer(main).get(main.getString(R.string.dataRefresh)).performClick();
        host.settle();
        assertEquals(main, host.top());
        // Even with the server unreachable, AccountManager still reports being online and the main
        // screen stays on top.
        assertTrue(AccountManager.sharedInstance().isOnline());

        // Meanwhile the app keeps asking; back online, the team is loaded again.
        Host.reachable(true);
        // A single settle after reconnecting lets the retried request finish, and the team id is
        // loaded again.
        host.settle();
        assertEquals(ids.get("idTeam"), AccountManager.sharedInstance().teamIdString());
    }

    private void assertOpensAndClose(MainActivity main, Class<?> screen) {
        host.settle();
        Activity top = host.top();
        // After settling, the top activity must be the expected screen; only a screen other than
        // main is finished, so the next tap starts from the main screen.
        assertEquals(screen, top.getClass());
        if (top != main) {
            top.finish();
            host.settle();
        }
    }

    private static Menu menu(Activity main) {
        // The menu is read from the pager's toolbar, where the tests find the role-specific items.
        return ((AFMaterialViewPager) main.findViewById(R.id.materialViewPager)).getToolbar().getMenu();
    }

    private static List<Integer> menuIds(Activity main) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu(main).size(); i++)
            ids.add(menu(main).getItem(i).getItemId());
        return ids;
    }
}
