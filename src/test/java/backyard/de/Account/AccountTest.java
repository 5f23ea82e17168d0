package backyard.de.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.R;
import backyard.de.afcoach.Ui;

@RunWith(RobolectricTestRunner.class)

public class AccountTest {

    /** Logs in as "user@test.de" and opens the drawer's account entry; returns the account screen. */
    public static AccountActivity openAccount(Host host) throws Exception {
        Activity main = host.startAndLogin("user@test.de", "geheim");
        tapRow(host, main.getWindow().getDecorView(), main.getString(R.string.action_account));
        return (AccountActivity) host.top();
    }

    /** Taps the account screen's entry at the given position. */
    static Activity openEntry(Host host, AccountActivity account, int position) {
        ListView list = account.findViewById(R.id.accountList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
        return host.top();
    }

    /** Taps the row of a RecyclerView (drawer, lists, dialogs) that shows the given text. */
    public static void tapRow(Host host, View root, String text) {
        View row = Ui.withText(root, text);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
        host.settle();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(Host host, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.settle();
    }

    @Test
    public void ownProfileIsEditedWithANewPhotoShownFromTheServer() throws Exception {
        Host host = new Host();
        host.seedClub("0");
        AccountActivity account = openAccount(host);
        assertTrue(((TextView) account.findViewById(R.id.accountName)).getText().toString().contains("Paul Muster"));

        OnlineProfileActivity profile = (OnlineProfileActivity) openEntry(host, account, 0);
        EditText vorname = profile.findViewById(R.id.editVorname);
        assertEquals("Paul", vorname.getText().toString());
        vorname.setText("Peter");

        cropPhoto(host, profile);

        // The tap does not wait for the upload; the screen closes once it is done.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertFalse(profile.isFinishing());
        host.settle();
        Map<String, String> user = Host.server().rows("Users").get(1);
        assertEquals("Peter", user.get("vorname"));
        assertTrue(user.get("foto").startsWith("Foto_UserID_" + user.get("idUsers") + "_"));

        // Opened again, the profile shows the uploaded picture from the server.
        profile = (OnlineProfileActivity) openEntry(host, (AccountActivity) host.top(), 0);
        host.settle();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) profile.findViewById(R.id.headerViewImage)).getDrawable();
        assertNotNull(shown);
        assertEquals(40, shown.getBitmap().getWidth());

        // A new photo that can't be uploaded shows the error and keeps the profile open.
        cropPhoto(host, profile);
        Host.reachable(false);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals(profile, host.top());
        assertEquals(profile.getString(R.string.error_700), ShadowToast.getTextOfLatestToast());

        // Opened offline, the profile has no user loaded; a photo cropped there changes nothing.
        profile.finish();
        host.settle();
        profile = (OnlineProfileActivity) openEntry(host, (AccountActivity) host.top(), 0);
        cropPhoto(host, profile);
        assertEquals("", ((EditText) profile.findViewById(R.id.editVorname)).getText().toString());
    }

    /** The cropper asks for a picture, gets a small PNG and crops it for the profile. */
    private static void cropPhoto(Host host, OnlineProfileActivity profile) throws Exception {
        profile.findViewById(R.id.headerViewButton).performClick();
        host.settle();
        Activity cropper = host.top();
        // (settle has taken the pick intent off the record; receiveResult finds it by its equal)
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        File png = new File(cropper.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((Button) Ui.withText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok))).performClick();
        host.settle();
        assertEquals(profile, host.top());
    }

    @Test
    public void passwordChangeNeedsFourCharactersThenLogsOut() throws Exception {
        Host host = new Host();
        host.seedClub("0");
        PasswordChangeAcivity screen = (PasswordChangeAcivity) openEntry(host, openAccount(host), 1);
        String oldPass = Host.server().rows("Users").get(1).get("pass");
        ((EditText) screen.findViewById(R.id.editTextPasswordChangeOld)).setText("geheim");
        ((EditText) screen.findViewById(R.id.editTextPasswordChangeNew)).setText("abc");
        ((EditText) screen.findViewById(R.id.editTextPasswordChangeNew2)).setText("abc");
        screen.onButtonPasswordChangeClicked(null);
        host.settle();
        assertEquals(screen.getString(R.string.Passwortmussmindestens4Zeichenhaben), ShadowToast.getTextOfLatestToast());
        assertEquals(oldPass, Host.server().rows("Users").get(1).get("pass"));

        ((EditText) screen.findViewById(R.id.editTextPasswordChangeNew)).setText("neues1");
        ((EditText) screen.findViewById(R.id.editTextPasswordChangeNew2)).setText("neues1");
        screen.onButtonPasswordChangeClicked(null);
        host.settle();
        assertEquals(new AESCrypt().encrypt2("neues1"), Host.server().rows("Users").get(1).get("pass"));
        assertEquals(LoginActivity.class, host.top().getClass());
        assertTrue(screen.isFinishing());
        assertFalse(AccountManager.sharedInstance().isOnline());
    }

    @Test
    public void logoutOpensTheLoginScreenAndTheNextLoginLoadsItsOwnClub() throws Exception {
        Host host = new Host();
        host.seedClub("0");
        openEntry(host, openAccount(host), 5);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertFalse(AccountManager.sharedInstance().isOnline());

        String other = Host.server().insert("Users", Host.row("username", "other@test.de", "pass", new AESCrypt().encrypt2("geheim"), "role", "0", "vorname", "Eva", "name", "Anders", "foto", ""));
        String club = Host.server().insert("Club", Host.row("name", "SV Andere", "idHolder", other));
        Host.server().update("Users", other, Host.row("Club_idClub", club));
        String team = Host.server().insert("Team", Host.row("name", "Damen", "Club_idClub", club, "idHolder", other, "shareLevel", "1", "logo", ""));
        Host.server().insert("TeamPermissions", Host.row("Team_idTeam", team, "Users_idUsers", other, "state", "2"));
        LoginActivity login = (LoginActivity) host.top();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("other@test.de");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("geheim");
        login.onLoginButtonClicked(null);
        host.settle();
        assertEquals("SV Andere", AccountManager.sharedInstance().getClubDic().get("name"));
        assertEquals(Integer.parseInt(team), AccountManager.sharedInstance().teamId());
    }
}
