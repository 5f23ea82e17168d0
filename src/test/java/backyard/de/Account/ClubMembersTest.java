package backyard.de.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class ClubMembersTest {

    private static void tapRow(Host host, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private String max;

    /**
     * Seeds the club with a user of the given role, a player "Max Spieler" and a squad player of
     * the team not yet linked to a user; logs in and opens the club members from the account screen.
     */
    private ClubMembersActivity openMembers(Host host, String role) throws Exception {
        host.seedClub(role);
        max = Host.server().insert("Users", Host.row("username", "max@test.de", "role", "0", "vorname", "Max", "name", "Spieler", "foto", "", "Club_idClub", "1"));
        String player = Host.server().insert("VirtualPlayer", Host.row("vorname", "Max", "name", "Spieler", "Team_idTeam", "1", "foto", ""));
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", "1", "VirtualPlayer_idVirtualPlayer", player));
        return (ClubMembersActivity) AccountTest.openEntry(host, AccountTest.openAccount(host), 3);
    }

    @Test
    public void trainerInvitesLinksAndRemovesMembers() throws Exception {
        Host host = new Host();
        ClubMembersActivity members = openMembers(host, "4");
        ListView list = members.findViewById(R.id.trainerListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.green_led).getVisibility());

        // Invite: the invitation text goes to WhatsApp through the share sheet.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(members.getPackageManager()).installPackage(whatsApp);
        members.onOptionsItemSelected(new RoboMenuItem(R.id.action_invite));
        Intent share = shadowOf(members).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(members.getString(R.string.InvationText), share.getStringExtra(Intent.EXTRA_TEXT));

        // Link Max to the team's squad player.
        tapRow(host, list, 1);
        AccountTest.press(host, DialogInterface.BUTTON_POSITIVE);
        ListView players = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tapRow(host, players, 0);
        assertEquals(max, Host.server().rows("VirtualPlayer").get(1).get("Users_idUsers"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.green_led).getVisibility());

        // Remove Max from the club.
        tapRow(host, list, 1);
        AccountTest.press(host, DialogInterface.BUTTON_NEUTRAL);
        assertNull(Host.server().rows("Users").get(2).get("Club_idClub"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void playerOpensAMembersProfileReadOnly() throws Exception {
        Host host = new Host();
        ClubMembersActivity members = openMembers(host, "0");
        tapRow(host, (ListView) members.findViewById(R.id.trainerListView), 1);
        OnlineProfileActivity profile = (OnlineProfileActivity) host.top();
        assertEquals(max, profile.getIntent().getStringExtra("idUsers"));
        EditText vorname = profile.findViewById(R.id.editVorname);
        assertEquals("Max", vorname.getText().toString());
        assertFalse(vorname.isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.headerViewButton).getVisibility());
    }
}
