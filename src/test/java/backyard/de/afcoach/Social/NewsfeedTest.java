/*
 * Drives the club newsfeed through its screens under Robolectric, against the server reached
 * through Host.server(). Each test seeds rows, logs in, clicks through the drawer and the feed,
 * and then checks both the server tables and the rendered cells. Host.settle() follows every click
 * that starts or finishes a screen, and host.top() then gives the screen in front. In the normal
 * feed the RecyclerView puts a header row with the share buttons at position 0, so post cells
 * start at position 1. Two static helpers script the photo picker and wait for downloaded images.
 */
package backyard.de.afcoach.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static backyard.de.afcoach.Ui.drawer;
import static backyard.de.afcoach.Ui.find;
import static backyard.de.afcoach.Ui.pickNumber;
import static backyard.de.afcoach.Ui.row;
import static backyard.de.afcoach.Ui.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.R;
import backyard.de.afcoach.WeekOverFragment;

@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own Host.
     */
    private final Host host;
    /**
     * Ids of the rows seedClub created, keyed by names such as idClub, idUsers and idTrainer. It
     * is set by start or directly by a test before post reads it.
     */
    private Map<String, String> ids;

    public NewsfeedTest() throws Exception {
        host = new Host();
    }

    /**
     * Seeds a club whose logged-in user gets the given role, then logs that user in. It must run
     * before post, which reads ids.
     */
    private MainActivity start(String role) throws Exception {
        ids = host.seedClub(role);
        return (MainActivity) host.startAndLogin("user@test.de", "geheim");
    }

    /**
     * Inserts a post authored by the seeded trainer, with no text or photo and public set to 0,
     * and returns the new row's id. Tests that derive the time from the clock pass seconds, as
     * System.currentTimeMillis() / 1000.
     */
    private String post(String title, long time) {
        return Host.server().insert("Newsfeed", Host.row("Club_idClub", ids.get("idClub"), "Users_idUsers", ids.get("idTrainer"),
                "Title", title, "Text", "", "Foto", "", "time", Long.toString(time), "public", "0", "count_comments", "0"));
    }

    /**
     * The settle lets the new activity start, so host.top() returns the feed rather than the main
     * screen.
     */
    private NewsfeedActivity openNewsfeed(MainActivity main) {
        drawer(main).get("Newsfeed").performClick();
        host.settle();
        return (NewsfeedActivity) host.top();
    }

    /** The titles of the posts the feed lists, below its header row. */
    private static List<String> titles(RecyclerView feed) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < feed.getAdapter().getItemCount(); i++)
            titles.add(text(row(feed, i), R.id.newsfeedCellTitle));
        return titles;
    }

    @Test
    public void readsTheClubFeedNewestFirstPageByPage() throws Exception {
        // Seeds without start() so the posts exist before the feed first loads.
        ids = host.seedClub("0");
        // Post i gets time 1000 * i, so Post 6 is the newest and must be listed first.
        for (int i = 1; i <= 6; i++)
            post("Post " + i, 1000 * i);
        NewsfeedActivity feed = openNewsfeed((MainActivity) host.startAndLogin("user@test.de", "geheim"));
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        assertEquals("[Post 6, Post 5, Post 4, Post 3, Post 2, Post 1]", titles(list).toString());
        // Every post is authored by the seeded trainer, so the first cell shows that user's full
        // name.
        assertEquals("Tom Trainer", text(row(list, 1), R.id.userName));
    }

    @Test
    public void postsATextForTheWholeClub() throws Exception {
        MainActivity main = start("0");
        // A second club member, who must receive the push for the new post.
        String member = Host.server().insert("Users", Host.row("username", "m@test.de", "vorname", "Mia", "name", "Mitglied", "role", "0", "Club_idClub", ids.get("idClub")));
        NewsfeedActivity feed = openNewsfeed(main);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        // Position 0 is the header; its share-text button opens the compose screen.
        row(list, 0).findViewById(R.id.buttonShareText).performClick();
        host.settle();
        NewsfeedPhotoActivity send = (NewsfeedPhotoActivity) host.top();
        ((EditText) send.findViewById(R.id.editTextSendNewsfeedText)).setText("Training fällt aus, siehe www.fc-test.de");
        send.findViewById(R.id.shareRow).performClick();
        // Chooses the share level for the row just clicked. The assertions below expect this
        // choice to store public as 1 and to show the public marker.
        pickNumber(2);
        send.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        // Settling, pausing in real time and settling again lets callbacks that land during the
        // pause run before the server rows are read.
        Thread.sleep(2000);
        host.settle();

        Map<String, String> row = Host.server().rows("Newsfeed").get(0);
        assertEquals("Training fällt aus, siehe www.fc-test.de", row.get("Text"));
        assertEquals("1", row.get("public"));
        // The author is the logged-in user, not the trainer that post() uses.
        assertEquals(ids.get("idUsers"), row.get("Users_idUsers"));
        // The push goes to the other member and points at the new post with target type 9.
        Map<String, String> push = Host.server().rows("Notifications").get(0);
        assertEquals(member, push.get("single_receiverID"));
        assertEquals("9", push.get("targetType"));
        assertEquals(row.get("idNewsFeed"), push.get("targetID"));
        // Saving finishes the compose screen and returns to the same feed instance, which now
        // holds the new post at position 1.
        assertEquals(feed, host.top());
        assertEquals("Training fällt aus, siehe www.fc-test.de", text(row(list, 1), R.id.newsfeedCellText));
        // The address in the text is a link in the new cell.
        assertEquals(1, ((TextView) row(list, 1).findViewById(R.id.newsfeedCellText)).getUrls().length);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.headerPublic).getVisibility());
    }

    @Test
    public void postsACroppedPhotoWhichTheFeedShowsFromTheServerAlsoFullSize() throws Exception {
        NewsfeedActivity feed = openNewsfeed(start("4"));
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        row(list, 0).findViewById(R.id.buttonShareFoto).performClick();
        host.settle();
        // Feeds the crop screen a 40 by 30 picture and confirms it. Afterwards the compose screen
        // is on top, with the image in its preview.
        pickAndCropPhoto(host);
        NewsfeedPhotoActivity send = (NewsfeedPhotoActivity) host.top();
        assertNotNull(((ImageView) send.findViewById(R.id.imageViewPhoto)).getDrawable());
        ((EditText) send.findViewById(R.id.editTextSendNewsfeedTitle)).setText("Mannschaftsfoto");
        send.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        Thread.sleep(2000);
        host.settle();

        String foto = Host.server().rows("Newsfeed").get(0).get("Foto");
        // The stored photo name is built from the uploader's user id, followed by a further part
        // after the underscore.
        assertTrue(foto, foto.startsWith("Newsfeed_" + ids.get("idUsers") + "_"));
        assertEquals("Mannschaftsfoto", text(row(list, 1), R.id.newsfeedCellTitle));
        SmartImageView image = row(list, 1).findViewById(R.id.newsfeedImage);
        // The width 40 equals the picked bitmap's, shown once the image loaded from the server has
        // arrived.
        assertEquals(40, waitForBitmap(image).getWidth());

        // Tapping the image opens the full-size viewer, which loads the same 40-pixel-wide
        // picture.
        image.performClick();
        host.settle();
        NewsFeedImageViewerActivity viewer = (NewsFeedImageViewerActivity) host.top();
        assertEquals(40, waitForBitmap(viewer.findViewById(R.id.img)).getWidth());
    }

    @Test
    public void readsAndWritesCommentsAndTellsTheOtherCommenters() throws Exception {
        ids = host.seedClub("0");
        // The post is dated one minute ago, in seconds.
        String post = post("Sieg!", System.currentTimeMillis() / 1000 - 60);
        // Mia comments first, so she is the other commenter who must be told of the reply.
        String mia = Host.server().insert("Users", Host.row("username", "m@test.de", "vorname", "Mia", "name", "Mitglied", "role", "0", "Club_idClub", ids.get("idClub")));
        Host.server().insert("NewsfeedComments", Host.row("Newsfeed_idNewsFeed", post, "Users_idUsers", mia, "Text", "Glückwunsch", "time", "1000"));
        // The comment count is kept on the post row itself, so it is set by hand to match the one
        // seeded comment.
        Host.server().update("Newsfeed", post, Host.row("count_comments", "1"));
        NewsfeedActivity feed = openNewsfeed((MainActivity) host.startAndLogin("user@test.de", "geheim"));
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        row(list, 1).findViewById(R.id.newsfeedCellBottomCommentButton).performClick();
        host.settle();
        NewsFeedCommentActivity comments = (NewsFeedCommentActivity) host.top();
        ListView thread = comments.findViewById(R.id.listView);
        // Each thread row shows the commenter's full name and the text.
        assertEquals("Mia Mitglied: Glückwunsch", text(row(thread, 0), R.id.message_user) + ": " + text(row(thread, 0), R.id.message_text));

        ((EditText) comments.findViewById(R.id.text)).setText("Danke");
        // The send button is the Button found among the text field's siblings.
        find((View) comments.findViewById(R.id.text).getParent(), Button.class).performClick();
        host.settle();
        // Index 1 is the new comment, after the seeded one.
        Map<String, String> written = Host.server().rows("NewsfeedComments").get(1);
        assertEquals("Danke", written.get("Text"));
        assertEquals(ids.get("idUsers"), written.get("Users_idUsers"));
        Map<String, String> push = Host.server().rows("Notifications").get(0);
        assertEquals(mia, push.get("single_receiverID"));
        assertEquals("10", push.get("targetType"));
        assertEquals(post, push.get("targetID"));
        // The user's own comment shows the Ich string resource in place of a name.
        assertEquals(comments.getString(R.string.Ich) + ": Danke", text(row(thread, 1), R.id.message_user) + ": " + text(row(thread, 1), R.id.message_text));

        comments.finish();
        host.settle();
        // After the thread closes, the feed cell shows the count raised from 1 to 2.
        assertEquals("2 " + feed.getString(R.string.Comments), text(row(list, 1), R.id.newsfeedCellBottomDetailedText));
    }

    @Test
    public void aPostOpensFromItsNotification() throws Exception {
        ids = host.seedClub("0");
        post("Älter", 1000);
        String post = post("Neu im Verein", 2000);
        // A notification addressed to the logged-in user, with target type 9, pointing at the
        // newer post only.
        Host.server().insert("Notifications", Host.row("single_receiverID", ids.get("idUsers"), "Team_idTeam", "", "Club_idClub", ids.get("idClub"),
                "Users_idUsers", ids.get("idTrainer"), "targetType", "9", "targetID", post, "message", "Neuer Beitrag", "update_time", "2000"));
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        drawer(main).get("Notifications").performClick();
        host.settle();
        row((RecyclerView) host.top().findViewById(R.id.recyclerView), 0).performClick();
        host.settle();
        NewsfeedActivity feed = (NewsfeedActivity) host.top();
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        // Opened from a notification, the feed lists just the target post and no header row. The
        // count is therefore 1 and the post sits at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Neu im Verein", text(row(list, 0), R.id.newsfeedCellTitle));
    }

    @Test
    public void theWeekOverviewPlacesPostsByTimeAndSharesAPhoto() throws Exception {
        ids = host.seedClub("0");
        // Times are epoch seconds. Training at now minus 20, the post at now minus 10 and the
        // match at now plus 10 fix the expected order.
        long now = System.currentTimeMillis() / 1000;
        Host.server().insert("Trainings", Host.row("Season_idSeason", ids.get("idSeason"), "datum", Long.toString(now - 20), "dauer", "90", "ort", "Platz", "art", "0"));
        post("Zwischendurch", now - 10);
        Host.server().insert("Matches", Host.row("Season_idSeason", ids.get("idSeason"), "spielbeginn", Long.toString(now + 10), "gegner", "FC Nord", "heimspiel", "1"));
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        RecyclerView week = null;
        // The week view lives in a WeekOverFragment on the main screen, found by type among the
        // attached fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof WeekOverFragment)
                week = f.getView().findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < week.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so row(week, i) is called first and its result is dropped.
            row(week, i);
            rows.add(week.findViewHolderForAdapterPosition(i).getClass().getSimpleName());
        }
        // Holder class names reveal the cell kinds in time order: training, then post, then match.
        assertEquals("[TrainingsCellHolder, NewsfeedCellHolder, MatchCellHolder]", rows.toString());

        // The week header's photo button leads into the same crop and compose flow as the feed.
        row(week, 0).findViewById(R.id.buttonShareFoto).performClick();
        host.settle();
        pickAndCropPhoto(host);
        NewsfeedPhotoActivity send = (NewsfeedPhotoActivity) host.top();
        assertNotNull(((ImageView) send.findViewById(R.id.imageViewPhoto)).getDrawable());
    }

    /**
     * On the cropper's screen: the picker app answers with a 40x30 PNG from the app's cache dir,
     * and the user confirms the frame.
     */
    static void pickAndCropPhoto(Host host) throws Exception {
        // Must be called while the crop screen is on top.
        Activity crop = host.top();
        File png = new File(crop.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric pairs the result with the intent the crop screen started for a result, so
        // action, type and category must match what that screen sent.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Clicks each touchable Button labelled with the platform OK string, which confirms the
        // frame.
        for (View button : crop.getWindow().getDecorView().getTouchables())
            if (button instanceof Button && crop.getString(android.R.string.ok).contentEquals(((Button) button).getText()))
                button.performClick();
        host.settle();
    }

    /** The bitmap an image view shows once its download from the server has landed. */
    static Bitmap waitForBitmap(ImageView image) throws Exception {
        // Polls at most 100 times with 50 ms pauses, about five seconds, idling the main looper
        // each time so that results posted to it are applied.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no BitmapDrawable has arrived by then, this cast fails and the test errors.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
