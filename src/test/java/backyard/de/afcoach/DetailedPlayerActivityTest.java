/*
 * Covers the player editor opened from a team roster: discarding an edit, creating a player,
 * saving position and nickname, deleting, importing from the phone's contacts, cropping and
 * uploading a photo, and linking the player to a club member. Every test starts from roster(),
 * which seeds the club, adds Ben, logs in and opens the roster. It also fills the fields that open
 * and benOnServer read. Results are checked in the fake server's tables and in the roster rows as
 * TeamActivityTest.rows reads them. The nested Contacts provider serves contact data to the import
 * test. The static cropImage feeds a picked image to the crop screen and is also called from
 * DetailedTeamActivity2Test.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backyard.de.Account.OnlineProfileActivity;
import backyard.de.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DetailedPlayerActivityTest {

    /**
     * These fields are null until roster() has run.
     */
    private Host host;
    private Map<String, String> ids;
    private String ben;

    /** An admin logged in, on the roster of his team, which has the player Ben Adler. */
    private Activity roster() throws Exception {
        host = new Host();
        ids = host.seedClub("4");
        // Ben is stored with standard_position 50; editAndDeletePlayer checks that this value
        // survives a save.
        ben = TeamActivityTest.addPlayer(ids.get("idTeam"), "vorname", "Ben", "nachname", "Adler", "standard_position", "50");
        host.startAndLogin("user@test.de", "geheim");
        return TeamActivityTest.openRoster(host);
    }

    /** Taps the roster row at the given position and returns the player screen. */
    private Activity open(Activity roster, int row) {
        ((RecyclerView) roster.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        host.settle();
        return host.top();
    }

    private void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Scans all VirtualPlayer rows for Ben's id. A null result means Ben no longer exists on the
     * server, which the delete test asserts.
     */
    private Map<String, String> benOnServer() {
        for (Map<String, String> row : Host.server().rows("VirtualPlayer"))
            if (row.get("idVirtualPlayer").equals(ben))
                return row;
        return null;
    }

    @Test
    public void addPlayerAfterViewingOneCreatesANewPlayer() throws Exception {
        Activity roster = roster();
        Activity player = open(roster, 1);
        assertEquals("Adler", ((EditText) player.findViewById(R.id.editNachname)).getText().toString());
        // An edit left without saving reaches neither the server nor the roster.
        type(player, R.id.editNachname, "Becker");
        // Leaving through the home item without saving must leave the server row and the roster
        // unchanged.
        player.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        host.settle();
        assertEquals(Arrays.asList("# Fan", "Ben Adler"), TeamActivityTest.rows(roster));

        roster.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        host.settle();
        player = host.top();
        // The new-player screen starts with an empty last name although Ben's screen was open
        // before, so nothing carries over from the earlier player.
        assertEquals("", ((EditText) player.findViewById(R.id.editNachname)).getText().toString());
        type(player, R.id.editVorname, "Lena");
        type(player, R.id.editNachname, "Kraus");
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        // Lena is the third VirtualPlayer row, and the second VirtualPlayer_Team row links her id
        // to the team. Ben's last name is still Adler, so the discarded edit did not ride along
        // with this save.
        Map<String, String> lena = Host.server().rows("VirtualPlayer").get(2);
        assertEquals("Kraus", lena.get("nachname"));
        assertEquals(lena.get("idVirtualPlayer"), Host.server().rows("VirtualPlayer_Team").get(1).get("VirtualPlayer_idVirtualPlayer"));
        assertEquals("Adler", benOnServer().get("nachname"));
        assertEquals(Arrays.asList("# Fan", "Ben Adler", "# ", "Lena Kraus"), TeamActivityTest.rows(host.top()));
    }

    @Test
    public void editAndDeletePlayer() throws Exception {
        Activity roster = roster();
        Activity player = open(roster, 1);
        player.findViewById(R.id.PositionRow).performClick();
        AlertDialog picker = (AlertDialog) Ui.dialog();
        // The position picker opens at value 17 for Ben's stored 50. Confirming without scrolling
        // saves 50 back unchanged.
        assertEquals(17, Ui.find(picker.getWindow().getDecorView(), NumberPicker.class).getValue());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(player, R.id.editSpitzname, "Adi");
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals("Adi", benOnServer().get("spitzname"));
        assertEquals("50", benOnServer().get("standard_position"));
        assertEquals(Arrays.asList("# Fan", "Ben Adler"), TeamActivityTest.rows(roster));

        player = open(roster, 1);
        player.findViewById(R.id.buttonDetailedDeleteButton).performClick();
        host.settle();
        assertNull(benOnServer());
        // Deleting removes Ben's server row and leaves the roster with no rows at all.
        assertTrue(TeamActivityTest.rows(roster).isEmpty());
    }

    /** The phone's contacts: one contact, 7, with its name, email and mobile number. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers by URI path. The picked contact's own URI returns its id. The data, email and
         * phone queries return one row only when the first selection argument is 7, and any other
         * query gets an empty cursor. Without a projection the cursor has a single column, _id for
         * contact paths and data1 otherwise. The three-value name row fills the caller's
         * projection in order, and the test expects Mia as first name and Sommer as last name.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            MatrixCursor rows = new MatrixCursor(projection != null ? projection : new String[]{path.startsWith("/contacts") ? "_id" : "data1"});
            if (path.equals("/contacts/7"))
                rows.addRow(new Object[]{"7"});
            else if (path.equals("/data") && "7".equals(args[0]))
                rows.addRow(new Object[]{"Mia", null, "Sommer"});
            else if (path.equals("/data/emails") && "7".equals(args[0]))
                rows.addRow(new Object[]{"mia@example.de"});
            else if (path.equals("/data/phones") && "7".equals(args[0]))
                rows.addRow(new Object[]{"0170 1234567"});
            return rows;
        }

        /**
         * Creation succeeds. The type lookup and every write return null or 0, since only queries
         * are answered.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importNewPlayerFromContacts() throws Exception {
        // Registers Contacts under the contacts authority so the app's ContactsContract queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity roster = roster();
        roster.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        host.settle();
        Activity player = host.top();

        player.findViewById(R.id.buttonContacts).performClick();
        // The contacts button must launch an ACTION_PICK. The result sent back carries contact 7's
        // URI, whose path /contacts/7 is one that Contacts answers.
        Intent pick = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        // Saving creates the player from the imported contact, with name, email and mobile number
        // stored in vorname, nachname, email and telefon_1.
        Map<String, String> mia = Host.server().rows("VirtualPlayer").get(2);
        assertEquals(Arrays.asList("Mia", "Sommer", "mia@example.de", "0170 1234567"),
                Arrays.asList(mia.get("vorname"), mia.get("nachname"), mia.get("email"), mia.get("telefon_1")));
    }

    /**
     * Crops an image in the crop screen the app opened: the picker it asks for gets a small PNG
     * (width x height) written to the cache dir, then OK is tapped.
     */
    static void cropImage(Host host, int width, int height) throws Exception {
        // Works on whatever screen is on top, so the caller must have opened the crop screen and
        // settled first.
        Activity crop = host.top();
        File png = new File(crop.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The bitmap is blank, so only its size matters; PNG is lossless and ignores the
            // quality value.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult has to find the request the crop screen started, so this intent's action,
        // type and category must match that request.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by the platform's ok label, and the first view with that text is
        // tapped.
        crop.getWindow().getDecorView().findViewsWithText(ok, crop.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        host.settle();
    }

    @Test
    public void photoIsCroppedUploadedAndShownFromTheServer() throws Exception {
        Activity roster = roster();
        Activity player = open(roster, 1);
        player.findViewById(R.id.headerViewButton).performClick();
        host.settle();
        cropImage(host, 40, 30);
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        String foto = benOnServer().get("foto");
        // The uploaded file name starts with virtualfoto_, Ben's id and the club id. The part
        // after the last underscore is not checked.
        assertTrue(foto.startsWith("virtualfoto_" + ben + "_" + ids.get("idClub") + "_"));
        player = open(roster, 1);
        // Reopening Ben shows the photo loaded back from the server. Its width matches the
        // 40-pixel image that was picked.
        Bitmap shown = ((BitmapDrawable) ((ImageView) player.findViewById(R.id.headerViewImage)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
    }

    @Test
    public void linkPlayerToAClubMemberAndOpenHisProfile() throws Exception {
        Activity roster = roster();
        // Lisa is inserted straight into Users with the seeded club's id before the player screen
        // opens.
        String lisa = Host.server().insert("Users", Host.row("username", "lisa@test.de", "role", "0", "vorname", "Lisa", "name", "Link", "Club_idClub", ids.get("idClub")));
        Activity player = open(roster, 1);
        // For an unlinked player, the online row shows a question, and its positive answer loads
        // the member list dialog.
        player.findViewById(R.id.onlineRow).performClick();
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        ListView members = Ui.find(Ui.dialog().getWindow().getDecorView(), ListView.class);
        // Checks every member row and taps each one titled Lisa Link.
        for (int i = 0; i < members.getCount(); i++)
            if (((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.textView_titllename)).getText().toString().equals("Lisa Link"))
                Ui.tapRow(members, i);
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals(lisa, benOnServer().get("Users_idUsers"));
        // Once linked, Ben's roster row shows linked after his name.
        assertEquals(Arrays.asList("# Fan", "Ben Adler linked"), TeamActivityTest.rows(roster));

        player = open(roster, 1);
        // For a linked player the same row opens OnlineProfileActivity, passing the linked user's
        // id as idUsers.
        player.findViewById(R.id.onlineRow).performClick();
        Intent profile = shadowOf(player).getNextStartedActivity();
        assertEquals(OnlineProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(lisa, profile.getStringExtra("idUsers"));
    }
}
