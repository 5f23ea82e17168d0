/*
 * Tests the season's training page. The page shows a statistics entry followed by one collapsible
 * header per month. Each month expands into its trainings, and tapping a training opens it. The
 * statistics screen counts each player's attendance status over trainings that have already taken
 * place.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import backyard.de.Host;

@RunWith(RobolectricTestRunner.class)
public class TrainingsFragmentTest {

    /**
     * clear() resets every field, so the result is exactly the given day at 18:00 in the default
     * time zone, in epoch seconds. Months count from 0, as with the Calendar constants. For
     * example, FEBRUARY 10, 2026 shows as "10.02.2026 - 18:00 Uhr".
     */
    private static long seconds(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 18, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Two past trainings and one to come; the statistics count each player's status over the past ones. */
    @Test
    public void trainingsOfTheSeasonByMonthAndTheirAttendanceStatistics() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        // A second squad member, linked through VirtualPlayer_Team like the seeded player.
        String max = Host.server().insert("VirtualPlayer", Host.row("vorname", "Max", "name", "Meier", "Team_idTeam", ids.get("idTeam")));
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", max));
        String january = TrainingScreens.training(ids, seconds(2026, Calendar.JANUARY, 15), "ort", "Platz A");
        String february = TrainingScreens.training(ids, seconds(2026, Calendar.FEBRUARY, 10), "ort", "Halle");
        String coming = TrainingScreens.training(ids, seconds(2030, Calendar.MAY, 1));
        String paul = ids.get("idVirtualPlayer");
        // Each entry is training, player, trainer status. Paul has "1" in both past trainings. Max
        // has "2" in January and "1" in the coming training, which the statistics ignore.
        for (String[] status : new String[][]{{january, paul, "1"}, {february, paul, "1"}, {january, max, "2"}, {coming, max, "1"}})
            Host.server().insert("TeilnahmeTrainings", Host.row("Trainings_idTrainings", status[0], "VirtualPlayer_idVirtualPlayer", status[1], "teilnahme_enum_trainer", status[2]));

        MainActivity main = TrainingScreens.login(host);
        RecyclerView list = TrainingScreens.fragment(main, TrainingsFragment.class).getView().findViewById(R.id.recyclerView);
        // All months start collapsed, so only the headers show.
        assertEquals(Arrays.asList("Statistik", "January 2026", "February 2026", "May 2030"), TrainingScreens.texts(list));
        // Child 2 is February's header; expanding it shows its training's weekday, date line and
        // details.
        list.getChildAt(2).findViewById(R.id.btn_expand_toggle).performClick();
        host.settle();
        assertEquals(Arrays.asList("Statistik", "January 2026", "February 2026", "Tue", "10.02.2026 - 18:00 Uhr", "Ort: Halle\nDauer: 90 min"),
                TrainingScreens.texts(list).subList(0, 6));
        // A training row keeps its training when a month above it opens.
        list.getChildAt(1).findViewById(R.id.btn_expand_toggle).performClick();
        host.settle();
        Ui.row(list, 4).performClick();
        host.settle();
        // The opened screen gets the training as a serialized map, and its place identifies the
        // February one.
        assertEquals("Halle", ((Map<?, ?>) host.top().getIntent().getSerializableExtra("currentTraining")).get("ort"));
        host.top().finish();
        host.settle();

        // Row 0, "Statistik", opens the statistics screen.
        list.getChildAt(0).performClick();
        host.settle();
        RecyclerView statistics = host.top().findViewById(R.id.recyclerView);
        // There are 2 past trainings. Paul's two "1" statuses show under Anwesend as 2 (100%), and
        // Max's single "2" shows under Entschuldigt as 1 of 2, or 50%.
        assertEquals(Arrays.asList("Saison: Saison 2026", "Trainings gesamt", "2", "Noch keine Entscheidung", "-",
                "Anwesend", "Paul Muster", "2 (100%)", "Entschuldigt", "Max Meier", "1 (50%)"), TrainingScreens.texts(statistics).subList(0, 11));
    }
}
