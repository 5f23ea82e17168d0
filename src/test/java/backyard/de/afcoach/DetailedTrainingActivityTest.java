/*
 * Robolectric tests that drive the training form against the fake server held by Host: creating
 * one training, creating a weekly series, moving and cancelling a training, exporting to the
 * phone's calendar, and deleting. Each test builds a fresh Host, seeds a club with role "4", logs
 * in and opens the form either from the main menu or from the trainings page. Every tap is
 * followed by host.settle() so that queued work and server replies finish before the test checks
 * the server's rows, the activity on top, or the in-memory season lists. The static Host.reachable
 * switch is shared by all tests, so each offline save turns it back on before returning.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class DetailedTrainingActivityTest {

    /**
     * Converts local calendar fields to epoch seconds at the exact minute; the month is the
     * zero-based Calendar constant, so seconds(2027, Calendar.MARCH, 10, 19, 45) is 19:45:00 on 10
     * March 2027 in the default time zone.
     */
    private static long seconds(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Without clear() the current seconds and milliseconds would stay in the result, and the
        // exact match against the server's "datum" column would fail.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    /** Saves the form while the server can't be reached: the error shows and the form stays. */
    private static void saveOffline(Host host, DetailedTrainingActivity form) {
        // Host.reachable is static state shared with the rest of the test, so it is switched back
        // on below; the caller's next save then reaches the server.
        Host.reachable(false);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        // The form still being on top shows the failed save did not close it.
        assertEquals(form, host.top());
        assertEquals(form.getString(R.string.error_700), ShadowToast.getTextOfLatestToast());
        Host.reachable(true);
    }

    /** Logs the trainer in and opens the training form from the main menu ("Neues Training"). */
    private static DetailedTrainingActivity openNew(Host host) throws Exception {
        MainActivity main = TrainingScreens.login(host);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_3));
        host.settle();
        return (DetailedTrainingActivity) host.top();
    }

    /** Opens the only training from the trainings page (its month starts collapsed). */
    static DetailedTrainingActivity openFromPage(Host host) {
        // Child 1 holds the month header's expand toggle and child 2 is the training row that
        // appears once it is expanded; these indices only hold while the page has exactly one
        // training in one month.
        RecyclerView list = TrainingScreens.fragment((MainActivity) host.top(), TrainingsFragment.class).getView().findViewById(R.id.recyclerView);
        list.getChildAt(1).findViewById(R.id.btn_expand_toggle).performClick();
        host.settle();
        list.getChildAt(2).performClick();
        host.settle();
        return (DetailedTrainingActivity) host.top();
    }

    @Test
    public void trainerCreatesATrainingAndTheTeamIsTold() throws Exception {
        Host host = new Host();
        // Role "4" is the trainer role; the returned ids let the asserts tie the new rows to the
        // seeded season and team.
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        DetailedTrainingActivity form = openNew(host);
        ((EditText) form.findViewById(R.id.textViewDetailedTrainingOrt)).setText("Kunstrasen");
        // While the server can't be reached, saving shows the error and keeps the form.
        saveOffline(host, form);
        // Second save, now with the server reachable; this one succeeds and returns to
        // MainActivity.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        assertEquals(MainActivity.class, host.top().getClass());
        List<Map<String, String>> rows = Host.server().rows("Trainings");
        assertEquals(1, rows.size());
        assertEquals("Kunstrasen", rows.get(0).get("ort"));
        assertEquals(ids.get("idSeason"), rows.get(0).get("Season_idSeason"));
        // The save also writes one notification row that points at the new training through
        // targetID and at the seeded team.
        Map<String, String> push = Host.server().rows("Notifications").get(0);
        assertEquals("6", push.get("targetType"));
        assertEquals(rows.get(0).get("idTrainings"), push.get("targetID"));
        assertEquals(ids.get("idTeam"), push.get("Team_idTeam"));
        // The new training must also be in the main screen's in-memory season, not only on the
        // server.
        assertEquals(1, ((MainActivity) host.top()).mCurrentSeason.mTrainingsList.size());
    }

    @Test
    public void weeklySeriesHasOneTrainingOnEachChosenWeekdayAtTheFormsTime() throws Exception {
        Host host = new Host();
        TrainingScreens.seed(host, "4");
        DetailedTrainingActivity form = openNew(host);
        form.findViewById(R.id.timeRow).performClick();
        host.settle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // 23:58 is the time each expected training in the final list carries, two minutes before
        // midnight, so a training placed on the wrong day would show up in the comparison.
        time.updateTime(23, 58);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Switches the form to a repeating series; the weekday buttons and the start and end rows
        // below belong to that mode.
        form.findViewById(R.id.regelma_igSwitch).performClick();
        // Tuesdays from Monday to Monday: none, so nothing is saved and the form stays.
        form.findViewById(R.id.button3).performClick();
        form.findViewById(R.id.startRow).performClick();
        host.settle();
        // 4 January 2027 is a Monday, so a start and end on that same day holds no Tuesday and
        // yields zero trainings.
        TrainingScreens.pickDate(form, 2027, Calendar.JANUARY, 4);
        form.findViewById(R.id.endRow).performClick();
        host.settle();
        TrainingScreens.pickDate(form, 2027, Calendar.JANUARY, 4);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals(form, host.top());
        assertTrue(Host.server().rows("Trainings").isEmpty());

        // Mondays from the same start day
        form.findViewById(R.id.button2).performClick(); // Mo
        form.findViewById(R.id.endRow).performClick();
        host.settle();
        // a Monday: the end day counts whole, whatever the time of day it was picked at
        TrainingScreens.pickDate(form, 2027, Calendar.JANUARY, 25);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        // to the minute: the form's time keeps the seconds of the moment it was opened
        List<Long> dates = new ArrayList<>();
        // Integer division by 60 drops the seconds, so rows that keep the seconds of the moment
        // the form opened still match the minute-exact expected values.
        for (Map<String, String> row : Host.server().rows("Trainings"))
            dates.add(Long.parseLong(row.get("datum")) / 60);
        List<Long> mondays = new ArrayList<>();
        for (int day : new int[]{4, 11, 18, 25})
            mondays.add(seconds(2027, Calendar.JANUARY, day, 23, 58) / 60);
        assertEquals(mondays, dates);
        // The whole series of four trainings produces a single notification, not one per training.
        assertEquals(1, Host.server().rows("Notifications").size());
    }

    @Test
    public void changingTheDateKeepsTheTimeAndACancelledTrainingWithoutShareLevelIsNotPushed() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        // The extra pair sets shareLevel to "0" on the seeded training; that setting is what keeps
        // the cancellation from being pushed.
        TrainingScreens.training(ids, seconds(2027, Calendar.MARCH, 10, 19, 45), "shareLevel", "0");
        TrainingScreens.login(host);
        DetailedTrainingActivity form = openFromPage(host);
        form.findViewById(R.id.dateRow).performClick();
        host.settle();
        // Only the day changes; the expected "datum" below keeps the original 19:45.
        TrainingScreens.pickDate(form, 2027, Calendar.MARCH, 17);
        // Toggles the cancelled state; the label switching to the "fällt aus" text confirms the
        // tap took effect before saving.
        form.findViewById(R.id.faelltAusRow).performClick();
        assertEquals(form.getString(R.string.fallt_aus), ((TextView) form.findViewById(R.id.faelltAusRowText)).getText().toString());
        // A change the server can't take shows the error and keeps the form.
        saveOffline(host, form);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();

        Map<String, String> row = Host.server().rows("Trainings").get(0);
        assertEquals(Long.toString(seconds(2027, Calendar.MARCH, 17, 19, 45)), row.get("datum"));
        // A cancelled training is stored with intensitaet "-1", both on the server and in
        // AccountManager's cached team.
        assertEquals("-1", row.get("intensitaet"));
        assertEquals("-1", AccountManager.sharedInstance().mTeamObject.mSeasonList.get(0).mTrainingsList.get(0).getAttributeByKey("intensitaet"));
        assertTrue(Host.server().rows("Notifications").isEmpty());

        // Reopening and tapping the cancel row again lifts the cancellation; after saving,
        // intensitaet reads "50" instead of "-1".
        form = openFromPage(host);
        form.findViewById(R.id.faelltAusRow).performClick();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals("50", Host.server().rows("Trainings").get(0).get("intensitaet"));
    }

    @Test
    public void aComingTrainingGoesToThePhonesCalendarAndCanBeDeleted() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        long start = seconds(2027, Calendar.MARCH, 10, 19, 45);
        TrainingScreens.training(ids, start);
        TrainingScreens.login(host);
        DetailedTrainingActivity form = openFromPage(host);

        // This floating menu item starts a calendar edit intent for the training.
        form.findViewById(R.id.material_design_floating_action_menu_item3).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the second call
        // further down reads the intent from the second tap.
        Intent calendar = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(start * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end time is the begin plus the duration field's minutes: 90 here, so 19:45 to 21:15.
        // With the field emptied, the end equals the begin, so an empty duration counts as zero.
        assertEquals((start + 90 * 60) * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        ((EditText) form.findViewById(R.id.textViewDetailedTrainingsDauer)).setText("");
        form.findViewById(R.id.material_design_floating_action_menu_item3).performClick();
        calendar = shadowOf(form).getNextStartedActivity();
        assertEquals(start * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // The test settles twice so that all work started by the delete has run before it checks
        // the server, the top activity and the season list.
        form.findViewById(R.id.buttonDetailedDeleteButton).performClick();
        host.settle();
        host.settle();
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(Host.server().rows("Trainings").isEmpty());
        assertTrue(((MainActivity) host.top()).mCurrentSeason.mTrainingsList.isEmpty());
    }
}
