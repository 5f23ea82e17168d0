/*
 * Checks the notification list end to end. One notification per target type is seeded for the
 * logged-in user, the list is opened from the drawer, and each row is tapped in turn. tap finds a
 * row by its message text and returns the intent of the screen it starts. id then reads the target
 * id back out of that intent's extra, which may be an Entity or a Map.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.time.Duration;
import java.util.Map;

import backyard.de.Account.Permissions.TrainerPermissionActivity;
import backyard.de.Entities.Entity;
import backyard.de.Host;
import backyard.de.afcoach.DetailedMatch.DetailedMatchParentActivity;
import backyard.de.afcoach.Social.NewsFeedCommentActivity;
import backyard.de.afcoach.Social.NewsfeedActivity;

/**
 * The tall screen qualifier lets every row be laid out at once, so getChildCount equals the number
 * of notifications and no row needs scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NotificationActivityTest {

    /** Taps the notification showing this message and returns the intent of the screen it opens. */
    private static Intent tap(Activity list, String message) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only laid-out children are searched, so a row must be on screen to be found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!((TextView) rows.getChildAt(i).findViewById(R.id.spitzname)).getText().toString().equals(message))
                continue;
            // Draining earlier start records first makes sure the intent returned belongs to this
            // tap.
            while (shadowOf(list).getNextStartedActivity() != null)
                ; // screens started before this tap
            rows.getChildAt(i).performClick();
            // Polls up to 100 times, each time advancing the main looper by 100 ms and sleeping 20
            // ms of real time, so a screen started after background work is still caught before
            // the test fails.
            for (int wait = 0; wait < 100; wait++) {
                Intent started = shadowOf(list).getNextStartedActivity();
                if (started != null)
                    return started;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            throw new AssertionError(message + " opened nothing");
        }
        // Reached when no laid-out row shows the message.
        throw new AssertionError("no notification " + message);
    }

    /** The id inside an extra that is a map or an entity. */
    private static String id(Serializable extra, String key) {
        // Entity extras are read with getAttributeByKey and any other extra is cast to a Map; an
        // extra of a different type fails with ClassCastException.
        return extra instanceof Entity ? ((Entity) extra).getAttributeByKey(key) : (String) ((Map<?, ?>) extra).get(key);
    }

    @Test
    public void notificationsAreListedAndOpenTheirTargets() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("4");
        String training = Host.server().insert("Trainings", Host.row("Season_idSeason", ids.get("idSeason"), "datum", "1767300000"));
        String match = Host.server().insert("Matches", Host.row("Season_idSeason", ids.get("idSeason"), "datum", "1767400000"));
        String survey = Host.server().insert("Survey", Host.row("Team_idTeam", ids.get("idTeam"), "title", "Grillfest?", "end", "1798761599", "amount", "0"));
        String feed = Host.server().insert("Newsfeed", Host.row("Club_idClub", ids.get("idClub"), "Title", "Sieg!", "time", "1767300000"));
        // Each target holds the targetType, the targetID, the expected screen, the extra carrying
        // the object and the key of its id; the first two types have no extra to check, and the
        // ids of the last two are literals that are only compared back.
        Object[][] targets = {
                {"0", "0", TrainerPermissionActivity.class, null, null},
                {"1", "0", TrainerPermissionActivity.class, null, null},
                {"4", ids.get("idTeam"), DetailedTeamActivity2.class, "currentTeam", "idTeam"},
                {"5", ids.get("idSeason"), DetailedSeasonActivity.class, "currentSeason", "idSeason"},
                {"6", training, DetailedTrainingActivity.class, "currentTraining", "idTrainings"},
                {"7", match, DetailedMatchParentActivity.class, "currentMatch", "idMatches"},
                {"8", survey, DetailedSurveyActivity.class, "currentSurvey", "idSurvey"},
                {"9", feed, NewsfeedActivity.class, "currentFeed", "idNewsFeed"},
                {"10", feed, NewsFeedCommentActivity.class, "currentFeed", "idNewsFeed"},
                {"11", "31", TeilnahmeCommentActivity.class, "currentTeilnahme", "idTeilnahmeTrainings"},
                {"12", "32", TeilnahmeCommentActivity.class, "currentTeilnahme", "idTeilnahmeMatches"}};
        // Each message is "type " plus the targetType so that tap can tell the rows apart; all are
        // addressed to the logged-in user and sent from the trainer account.
        for (Object[] target : targets)
            Host.server().insert("Notifications", Host.row("single_receiverID", ids.get("idUsers"), "Team_idTeam", "",
                    "Users_idUsers", ids.get("idTrainer"), "targetType", (String) target[0], "targetID", (String) target[1],
                    "message", "type " + target[0], "update_time", "1767300000"));
        host.startAndLogin("user@test.de", "geheim");

        Ui.drawer(host.top()).get("Notifications").performClick();
        host.settle();
        Activity list = host.top();
        assertEquals(targets.length, ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount());
        // The first row's title is the sending trainer's name.
        assertEquals("Tom Trainer", ((TextView) ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.title)).getText().toString());
        for (Object[] target : targets) {
            Intent opened = tap(list, "type " + target[0]);
            assertEquals(((Class<?>) target[2]).getName(), opened.getComponent().getClassName());
            // Only targets with an extra key get the id check.
            if (target[3] != null)
                assertEquals(target[1], id(opened.getSerializableExtra((String) target[3]), (String) target[4]));
        }
    }
}
