/*
 * Exercises the clock tab of DetailedMatchParentActivity on Robolectric's paused main looper,
 * whose clock the helper run advances so the timer's scheduled ticks fire. The tests cover start,
 * pause, the half switch and reset, then quick goal, card and substitution entry stamped with the
 * running minute, then the alarm and notification used while the screen is stopped. Each test
 * builds its own MatchFixture. The background tests drive the lifecycle through an
 * ActivityController, so pausing, stopping and restarting the screen happen explicitly.
 */
package backyard.de.afcoach.DetailedMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    /**
     * Moves the main looper's clock forward by the given time and runs every task that falls due,
     * which is what fires the clock's ticks and any auto-scheduled alarm.
     */
    private static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Works for Buttons too, since Button extends TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void clockStartsPausesStopsAndSwitchesHalves() throws Exception {
        MatchFixture f = new MatchFixture("4");
        View clock = f.tab(f.open(), 1);

        // The looper's clock moves in frames, so a second of it ticks a little late.
        clock.findViewById(R.id.btnStart).performClick();
        run(Duration.ofSeconds(75));
        // Only the first six characters are compared: after 75 seconds the display shows minute 01
        // and seconds in the teens, and the last digit depends on frame lag.
        assertEquals("01 : 1", text(clock, R.id.textTimer).substring(0, 6));
        assertEquals("Pause", text(clock, R.id.btnStart));

        clock.findViewById(R.id.btnStart).performClick();
        // The second tap pauses the clock. The text captured here must stay the same while 30 more
        // seconds of looper time pass.
        String paused = text(clock, R.id.textTimer);
        run(Duration.ofSeconds(30));
        assertEquals(paused, text(clock, R.id.textTimer));
        assertEquals("Start", text(clock, R.id.btnStart));

        // Switching halves while paused jumps the display to the 45-minute mark and relabels the
        // button for the second half.
        clock.findViewById(R.id.btnHalbzeit).performClick();
        assertEquals("45 : 00", text(clock, R.id.textTimer));
        assertEquals("2. Halbzeit", text(clock, R.id.btnHalbzeit));
        clock.findViewById(R.id.btnStart).performClick();
        run(Duration.ofSeconds(15));
        assertEquals("45 : 1", text(clock, R.id.textTimer).substring(0, 6));

        // btnPause resets both the time and the half, so it acts as the stop. The display returns
        // to zero and the half button to the first half.
        clock.findViewById(R.id.btnPause).performClick();
        assertEquals("00 : 00", text(clock, R.id.textTimer));
        assertEquals("1. Halbzeit", text(clock, R.id.btnHalbzeit));
    }

    @Test
    public void quickGoalCardAndSubstitutionCarryTheCurrentMinute() throws Exception {
        MatchFixture f = new MatchFixture("4");
        DetailedMatchParentActivity screen = f.open();
        View clock = f.tab(screen, 1);
        clock.findViewById(R.id.btnStart).performClick();
        // At 20 minutes 30 seconds the forms opened below show minute 21, so a started minute is
        // recorded as the next one.
        run(Duration.ofMinutes(20).plusSeconds(30));
        assertEquals("20 : ", text(clock, R.id.textTimer).substring(0, 5));

        clock.findViewById(R.id.goalRow).performClick();
        f.host.settle();
        ActionActivity goal = (ActionActivity) f.host.top();
        assertEquals("21", ((TextView) goal.findViewById(R.id.spielminute)).getText().toString());
        goal.findViewById(R.id.spielerRow).performClick();
        f.pick("Paul Muster");
        f.save(goal);

        clock.findViewById(R.id.cardRow).performClick();
        f.host.settle();
        f.save(f.host.top());

        clock.findViewById(R.id.replacementRow).performClick();
        f.host.settle();
        f.substitute("Max Mann", "Tim Bank");

        // The goal and card rows are looked up by infoart values 1 and 4. The goal also sets the
        // match's home score to 1 while the away score stays 0.
        Map<String, String> scored = MatchFixture.row("MatchAction", "infoart", "1");
        assertEquals("21", scored.get("spielminute"));
        assertEquals(f.paul, scored.get("VirtualPlayer_idVirtualPlayer"));
        assertEquals("21", MatchFixture.row("MatchAction", "infoart", "4").get("spielminute"));
        Map<String, String> match = MatchFixture.row("Matches", "idMatches", f.idMatch);
        assertEquals("1", match.get("heimscore"));
        assertEquals("0", match.get("gastscore"));
        // The substitution row stores the first named player, Max, in
        // VirtualPlayer_idVirtualPlayer and the second, Tim, in VirtualPlayer_idVirtualPlayer1.
        Map<String, String> substitution = Host.server().rows("MatchExchange").get(0);
        assertEquals("21", substitution.get("spielminute"));
        assertEquals(f.max, substitution.get("VirtualPlayer_idVirtualPlayer"));
        assertEquals(f.tim, substitution.get("VirtualPlayer_idVirtualPlayer1"));
    }

    @Test
    public void endOfHalfIsNotifiedWhileTheAppIsInTheBackground() throws Exception {
        MatchFixture f = new MatchFixture("4");
        f.login();
        // With auto-schedule on, the shadow AlarmManager fires an alarm once the looper clock
        // passes its trigger time, so the notification can appear during the run below.
        ShadowAlarmManager.setAutoSchedule(true);
        ActivityController<DetailedMatchParentActivity> match = Robolectric.buildActivity(DetailedMatchParentActivity.class, f.matchIntent()).setup();
        View clock = f.tab(match.get(), 1);
        clock.findViewById(R.id.btnStart).performClick();
        run(Duration.ofMinutes(40));

        // Pausing and stopping the screen while the clock runs must leave an alarm scheduled.
        match.pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // 40 plus 7 minutes passes the 45-minute mark, so the alarm fires and notification id 1
        // carries the Abpfiff2 text.
        run(Duration.ofMinutes(7));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.Abpfiff2), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void awayFromTheAppTheAlarmAimsAtTheEndOfTheSecondHalfAndAPausedClockStays() throws Exception {
        MatchFixture f = new MatchFixture("4");
        f.login();
        ActivityController<DetailedMatchParentActivity> match = Robolectric.buildActivity(DetailedMatchParentActivity.class, f.matchIntent()).setup();
        View clock = f.tab(match.get(), 1);
        // Switching halves first puts the clock at 45 minutes, so after 10 minutes of running it
        // stands at 55.
        clock.findViewById(R.id.btnHalbzeit).performClick();
        clock.findViewById(R.id.btnStart).performClick();
        run(Duration.ofMinutes(10));
        long now = SystemClock.elapsedRealtime();
        match.pause().stop();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The alarm aims at the 90-minute mark: 90 minus 55 leaves 35 minutes, and the integer
        // division by 60000 ms absorbs a partial minute of frame lag.
        long left = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        assertEquals(35, left / 60000);
        match.restart().resume();

        // With the clock paused before leaving, no alarm is scheduled. After five minutes away the
        // display still shows the paused time and the button still offers Start.
        clock.findViewById(R.id.btnStart).performClick();
        String paused = text(clock, R.id.textTimer);
        match.pause().stop();
        assertNull(alarms.peekNextScheduledAlarm());
        run(Duration.ofMinutes(5));
        match.restart().resume();
        run(Duration.ofSeconds(5));
        assertEquals(paused, text(clock, R.id.textTimer));
        assertEquals("Start", text(clock, R.id.btnStart));
    }
}
