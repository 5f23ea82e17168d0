package backyard.de.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backyard.de.Host;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)

public class AccountTest {

    /** Logs in and opens the drawer's account entry; returns the account screen. */
    static AccountActivity openAccount(Host host, String role) throws Exception {
        host.seedClub(role);
        Activity main = host.startAndLogin("user@test.de", "geheim");
        View entry = find(main.getWindow().getDecorView(), main.getString(R.string.action_account));
        while (!(entry.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            entry = (View) entry.getParent();
        entry.performClick();
        host.settle();
        return (AccountActivity) host.top();
    }

    /** Taps the account screen's entry at the given position. */
    static Activity openEntry(Host host, AccountActivity account, int position) {
        ListView list = account.findViewById(R.id.accountList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
        return host.top();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void ownProfileIsEditedWithANewPhotoShownFromTheServer() throws Exception {
        Host host = new Host();
        AccountActivity account = openAccount(host, "0");
        assertTrue(((TextView) account.findViewById(R.id.accountName)).getText().toString().contains("Paul Muster"));

        OnlineProfileActivity profile = (OnlineProfileActivity) openEntry(host, account, 0);
        EditText vorname = profile.findViewById(R.id.editVorname);
        assertEquals("Paul", vorname.getText().toString());
        vorname.setText("Peter");

        // The photo: the cropper asks for a picture, gets a small PNG and crops it.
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
        ((Button) find(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok))).performClick();
        host.settle();
        assertEquals(profile, host.top());

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        Map<String, String> user = Host.server().rows("Users").get(1);
        assertEquals("Peter", user.get("vorname"));
        assertTrue(user.get("foto").startsWith("Foto_UserID_" + user.get("idUsers") + "_"));

        // Opened again, the profile shows the uploaded picture from the server.
        profile = (OnlineProfileActivity) openEntry(host, (AccountActivity) host.top(), 0);
        host.settle();
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.headerViewImage)).getDrawable();
        assertNotNull(shown);
        assertEquals(40, shown.getBitmap().getWidth());
    }

    @Test
    public void passwordChangeNeedsFourCharactersThenLogsOut() throws Exception {
        Host host = new Host();
        PasswordChangeAcivity screen = (PasswordChangeAcivity) openEntry(host, openAccount(host, "0"), 1);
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
        assertEquals(false, backyard.de.Utilities.AccountManager.sharedInstance().isOnline());
    }
}
