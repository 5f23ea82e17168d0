/*
 * Tests the comment screen for attendance answers. One test reaches it from the training answers
 * list, starting from an existing comment. The other reaches it from a notification about a match
 * answer. In both tests, send types a text, taps send and settles. The checks then look at the
 * comment table and at the list's shown texts.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backyard.de.Host;

@RunWith(RobolectricTestRunner.class)
public class TeilnahmeCommentActivityTest {

    /**
     * Works on whichever screen is on top, so it must be called while the comment screen is
     * showing.
     */
    private static void send(Host host, String text) {
        ((EditText) host.top().findViewById(R.id.commentText)).setText(text);
        host.top().findViewById(R.id.sendButton).performClick();
        host.settle();
    }

    @Test
    public void commentsOnATrainingAnswerAreListedAndAdded() throws Exception {
        Host host = new Host();
        onlineTeilnahmenActivity answers = OnlineAnswersTest.answers(host, "4", "0");
        // The id of the second training answer; a comment is stored for it so the screen has one
        // to list.
        String answer = Host.server().rows("TeilnahmeTrainings").get(1).get("idTeilnahmeTrainings");
        Host.server().insert("TeilnahmeTrainingsComments", Host.row("TeilnahmeTrainings_idTeilnahmeTrainings", answer, "Text", "Gute Besserung", "time", "1767225600", "Users_idUsers", "1"));
        ListView rows = answers.findViewById(R.id.listViewOnlineTeilnahmen);
        // Taps list row 1, the row that is expected to show the answer commented on above.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        host.settle();
        host.top().findViewById(R.id.commentsButton).performClick();
        host.settle();
        TeilnahmeCommentActivity comments = (TeilnahmeCommentActivity) host.top();
        // The existing comment's text is the first text the list shows.
        assertEquals("Gute Besserung", TrainingScreens.texts(comments.findViewById(R.id.commentList)).get(0));

        send(host, "Danke!");
        List<Map<String, String>> stored = Host.server().rows("TeilnahmeTrainingsComments");
        assertEquals(2, stored.size());
        // The new comment is stored against the same answer and is appended after the seeded one.
        assertEquals(answer, stored.get(1).get("TeilnahmeTrainings_idTeilnahmeTrainings"));
        assertEquals("Danke!", stored.get(1).get("Text"));
        // The list is reloaded after sending, and the new text follows the seeded comment's
        // entries.
        assertEquals("Danke!", TrainingScreens.texts(comments.findViewById(R.id.commentList)).get(2));
    }

    @Test
    public void aNotificationOpensTheCommentsOfAMatchAnswer() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "0");
        String match = Host.server().insert("Matches", Host.row("Season_idSeason", ids.get("idSeason"), "spielbeginn", "1767000000"));
        // A match answer by the seeded user, which the notification below points at through
        // targetID.
        String answer = Host.server().insert("TeilnahmeMatches", Host.row("Matches_idMatches", match, "Users_idUsers", ids.get("idUsers"), "teilnahme_enum", "200"));
        // The notification is addressed to the single user only, so the team id stays empty.
        Host.server().insert("Notifications", Host.row("single_receiverID", ids.get("idUsers"), "Team_idTeam", "", "Users_idUsers", ids.get("idTrainer"),
                "targetType", "12", "targetID", answer, "message", "Neuer Kommentar", "update_time", "1767225600"));
        MainActivity main = TrainingScreens.login(host);
        // Drawer identifier 2 opens the notifications page.
        TrainingScreens.drawer(main, 2);
        host.settle();
        RecyclerView notifications = host.top().findViewById(R.id.recyclerView);
        // Tapping the notification opens that answer's comment screen directly, and send then
        // types there.
        notifications.getChildAt(0).performClick();
        host.settle();

        send(host, "Bin dabei");
        Map<String, String> stored = Host.server().rows("TeilnahmeMatchesComments").get(0);
        assertEquals(answer, stored.get("TeilnahmeMatches_idTeilnahmeMatches"));
        // The comment is recorded as written by the logged-in user, not by the notification's
        // sender.
        assertEquals(ids.get("idUsers"), stored.get("Users_idUsers"));
        assertEquals("Bin dabei", TrainingScreens.texts(host.top().findViewById(R.id.commentList)).get(0));
    }
}
