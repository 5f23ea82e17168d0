/*
 * Tests the trainer's permission screen, whose three tabs (team players, club trainers, team
 * trainers) change permission rows on the stub server. seed() builds a club with two players and a
 * second trainer who asks for the club permission, and pushes that request to the logged-in
 * trainer. The tests open the screen through that notification or directly, tap rows in a tab's
 * view, press a dialog button through AccountTest, then read back the row's state with state() and
 * the last pushed notification with assertPushed(). The second test walks one player's state
 * through a fixed cycle of button presses.
 */
package backyard.de.Account.Permissions;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backyard.de.Account.AccountTest;
import backyard.de.Host;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Filled by seed() with the ids from seedClub plus those of max, lena and karl, for the
     * assertions.
     */
    private Map<String, String> ids;

    /**
     * The seeded club (user@test.de is a role-4 trainer there) with the player "Max Spieler"
     * (team permission 2), the player "Lena Spieler" (none) and the trainer "Karl Coach", whose
     * request for the club's permission (state 1) was pushed to user@test.de.
     */
    private Host seed() throws Exception {
        Host host = new Host();
        ids = host.seedClub("4");
        String club = ids.get("idClub");
        ids.put("max", Host.server().insert("Users", Host.row("username", "max@test.de", "role", "0", "vorname", "Max", "name", "Spieler", "foto", "", "Club_idClub", club)));
        Host.server().insert("TeamPermissions", Host.row("Team_idTeam", ids.get("idTeam"), "Users_idUsers", ids.get("max"), "state", "2"));
        ids.put("lena", Host.server().insert("Users", Host.row("username", "lena@test.de", "role", "0", "vorname", "Lena", "name", "Spieler", "foto", "", "Club_idClub", club)));
        ids.put("karl", Host.server().insert("Users", Host.row("username", "karl@test.de", "role", "4", "vorname", "Karl", "name", "Coach", "foto", "", "Club_idClub", club)));
        Host.server().insert("ClubPermissions", Host.row("Club_idClub", club, "Users_idUsers", ids.get("karl"), "state", "1"));
        Host.server().insert("Notifications", Host.row("single_receiverID", ids.get("idUsers"), "Team_idTeam", "", "Club_idClub", club,
                "Users_idUsers", ids.get("karl"), "targetType", "0", "targetID", club, "update_time", "1700000000",
                "message", RuntimeEnvironment.getApplication().getString(R.string.NotificationClubPermission2)));
        return host;
    }

    /**
     * Returns the view of the first fragment of the given type that the screen's fragment manager
     * holds, or null while no such fragment exists.
     */
    private static View tab(Activity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : ((TrainerPermissionActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        return null;
    }

    /** The stored state of a user's permission row in a table, by the column of club or team. */
    private static String state(String table, String column, String id, String user) {
        // Returns the state of the first row matching both the club or team id and the user, or
        // null if no row matches.
        for (Map<String, String> row : Host.server().rows(table))
            if (id.equals(row.get(column)) && user.equals(row.get("Users_idUsers")))
                return row.get("state");
        return null;
    }

    /**
     * Takes the newest row of Notifications; receiver and target type are compared as one string
     * such as "42/3", so a failure shows both.
     */
    private static void assertPushed(String receiver, String targetType) {
        List<Map<String, String>> rows = Host.server().rows("Notifications");
        Map<String, String> push = rows.get(rows.size() - 1);
        assertEquals(receiver + "/" + targetType, push.get("single_receiverID") + "/" + push.get("targetType"));
    }

    @Test
    public void joinRequestOpensTheThreeTabsWhichSaveAndPush() throws Exception {
        Host host = seed();
        Activity main = host.startAndLogin("user@test.de", "geheim");
        AccountTest.tapRow(host, main.getWindow().getDecorView(), "Notifications");
        Activity notifications = host.top();
        // Tapping the pushed request opens the permission screen on top of the notification list.
        AccountTest.tapRow(host, notifications.getWindow().getDecorView(), notifications.getString(R.string.NotificationClubPermission2));
        Activity permissions = host.top();
        String team = ids.get("idTeam");

        // Team players: Max gets the penalties permission; Lena is added.
        AccountTest.tapRow(host, tab(permissions, PlayerPermissionFragment.class), "Max Spieler");
        // Max starts at state 2; the neutral button sets 3, the penalties permission, and pushes a
        // notification of type 3 to him.
        AccountTest.press(host, BUTTON_NEUTRAL);
        assertEquals("3", state("TeamPermissions", "Team_idTeam", team, ids.get("max")));
        assertPushed(ids.get("max"), "3");
        tab(permissions, PlayerPermissionFragment.class).findViewById(R.id.buttonNew).performClick();
        host.settle();
        // The dialog opened by buttonNew lists users who can be added; choosing Lena creates her
        // team row with state 2.
        AccountTest.tapRow(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lena Spieler");
        assertEquals("2", state("TeamPermissions", "Team_idTeam", team, ids.get("lena")));

        // Club trainers: Karl's request is granted.
        AccountTest.tapRow(host, tab(permissions, ClubPermissionFragment.class), "Karl Coach");
        // Karl's club request was stored with state 1; the positive button raises it to 2 and
        // pushes type 2 to him.
        AccountTest.press(host, BUTTON_POSITIVE);
        assertEquals("2", state("ClubPermissions", "Club_idClub", ids.get("idClub"), ids.get("karl")));
        assertPushed(ids.get("karl"), "2");

        // Team trainers: Karl is added to the team, then his permission is taken back.
        ((ViewPager) permissions.findViewById(R.id.my_view_pager)).setCurrentItem(2);
        host.settle();
        tab(permissions, TeamPermissionFragment.class).findViewById(R.id.buttonNew).performClick();
        host.settle();
        AccountTest.tapRow(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Karl Coach");
        assertEquals("2", state("TeamPermissions", "Team_idTeam", team, ids.get("karl")));
        AccountTest.tapRow(host, tab(permissions, TeamPermissionFragment.class), "Karl Coach");
        // The positive button on a granted trainer sets his team state back to 1 and pushes type 3
        // to him.
        AccountTest.press(host, BUTTON_POSITIVE);
        assertEquals("1", state("TeamPermissions", "Team_idTeam", team, ids.get("karl")));
        assertPushed(ids.get("karl"), "3");
    }

    @Test
    public void teamPlayerPermissionCyclesThroughNoneGrantedAndPenalties() throws Exception {
        Host host = seed();
        host.startAndLogin("user@test.de", "geheim");
        // Opens the permission screen directly instead of through the notification.
        Activity permissions = host.launch(new Intent(RuntimeEnvironment.getApplication(), TrainerPermissionActivity.class));
        // From Max's seeded state 2: neutral gives 3, neutral back to 2, positive 1, positive 2,
        // neutral 3, positive 1, so neutral switches between 2 and 3 and positive between 1 and
        // granted.
        String[][] steps = {{"neutral", "3"}, {"neutral", "2"}, {"positive", "1"}, {"positive", "2"}, {"neutral", "3"}, {"positive", "1"}};
        for (String[] step : steps) {
            AccountTest.tapRow(host, tab(permissions, PlayerPermissionFragment.class), "Max Spieler");
            AccountTest.press(host, step[0].equals("neutral") ? BUTTON_NEUTRAL : BUTTON_POSITIVE);
            // The button name is the failure message, telling which press of the cycle gave the
            // wrong state.
            assertEquals(step[0], step[1], state("TeamPermissions", "Team_idTeam", ids.get("idTeam"), ids.get("max")));
        }
    }
}
