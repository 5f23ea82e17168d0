/*
 * Exercises a player's training attendance through the trainings list and the online answers
 * screens. One test answers from the expanded training row. The others share answers, which seeds
 * another member's answer and the user's own, sets the team's hide flag and opens the answers list
 * from the training detail screen. The checks cover what the list shows for each hide flag and
 * role, and that only the user's own answer can have its note edited and saved.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backyard.de.Host;

/** A player's own answers to a training (coming / not coming), the list of answers and one answer. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAnswersTest {

    /**
     * Epoch seconds three days ahead (3 × 86400 added to now), fixed when the class loads, so
     * every seeded training lies in the future.
     */
    private static final long IN_THREE_DAYS = System.currentTimeMillis() / 1000 + 3 * 86400;

    /**
     * Fails with ClassCastException if the button's background is not a plain colour drawable.
     */
    private static int background(View button) {
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    @Test
    public void playerSaysComingThenNotComingWithAReason() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "0");
        TrainingScreens.training(ids, IN_THREE_DAYS);
        MainActivity main = TrainingScreens.login(host);
        RecyclerView list = TrainingScreens.fragment(main, TrainingsFragment.class).getView().findViewById(R.id.recyclerView);
        // Expanding child 1 brings its training row with the answer buttons in as child 2 once
        // settle has run.
        list.getChildAt(1).findViewById(R.id.btn_expand_toggle).performClick();
        host.settle();

        list.getChildAt(2).findViewById(R.id.buttonTrainingCome2).performClick();
        host.settle();
        assertEquals("200", Host.server().rows("TeilnahmeTrainings").get(0).get("teilnahme_enum"));
        assertEquals(main.getResources().getColor(R.color.GREEN_COLOR), background(list.getChildAt(2).findViewById(R.id.buttonTrainingCome2)));

        list.getChildAt(2).findViewById(R.id.buttonTrainingNotCome2).performClick();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.EditText_Text)).setText("Arzttermin");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        List<Map<String, String>> rows = Host.server().rows("TeilnahmeTrainings");
        // Still a single row: changing the answer updates the existing row instead of adding a
        // second one.
        assertEquals(1, rows.size());
        assertEquals("100", rows.get(0).get("teilnahme_enum"));
        assertEquals("Arzttermin", rows.get(0).get("notiz"));
        assertEquals(ids.get("idUsers"), rows.get(0).get("Users_idUsers"));
        assertEquals(main.getResources().getColor(R.color.RED_COLOR), background(list.getChildAt(2).findViewById(R.id.buttonTrainingNotCome2)));
    }

    /** Seeds the user's and Lisa's answers (team hides answers from players: hide), opens the list from the training. */
    static onlineTeilnahmenActivity answers(Host host, String role, String hide) throws Exception {
        // The hide flag is written before login so that the team loaded at login already carries
        // it.
        Map<String, String> ids = TrainingScreens.seed(host, role);
        Host.server().update("Team", ids.get("idTeam"), Host.row("hideOnlineTeilnahmen", hide));
        String training = TrainingScreens.training(ids, IN_THREE_DAYS);
        String lisa = Host.server().insert("Users", Host.row("username", "lisa@test.de", "vorname", "Lisa", "name", "Lang", "role", "0", "Club_idClub", ids.get("idClub")));
        // The other member's answer is inserted first, so the user's own answer is server row 1,
        // which the note test reads back.
        Host.server().insert("TeilnahmeTrainings", Host.row("Trainings_idTrainings", training, "Users_idUsers", lisa, "teilnahme_enum", "200"));
        Host.server().insert("TeilnahmeTrainings", Host.row("Trainings_idTrainings", training, "Users_idUsers", ids.get("idUsers"),
                "VirtualPlayer_idVirtualPlayer", ids.get("idVirtualPlayer"), "teilnahme_enum", "100", "notiz", "Arzttermin"));
        TrainingScreens.login(host);
        DetailedTrainingActivity detail = DetailedTrainingActivityTest.openFromPage(host);
        // The second item of the floating menu opens the answers list.
        detail.findViewById(R.id.material_design_floating_action_menu_item2).performClick();
        host.settle();
        return (onlineTeilnahmenActivity) host.top();
    }

    @Test
    public void whenTheTeamHidesAnswersAPlayerSeesOnlyHisOwn() throws Exception {
        onlineTeilnahmenActivity screen = answers(new Host(), "0", "1");
        // subList(1, 4) drops the window's first text; under the hide flag a player gets the
        // notice followed by his own row only.
        assertEquals(Arrays.asList("Du siehst nur deine eigene Antwort.", "Ich", "Nimmt nicht teil"), TrainingScreens.texts(screen.getWindow().getDecorView()).subList(1, 4));
    }

    @Test
    public void whenTheTeamHidesAnswersATrainerStillSeesAll() throws Exception {
        // Same data with role "4": both answers are listed, the other member's first, and the
        // notice text is hidden.
        onlineTeilnahmenActivity screen = answers(new Host(), "4", "1");
        assertEquals(Arrays.asList("Lisa Lang", "Nimmt teil", "Ich", "Nimmt nicht teil"), TrainingScreens.texts(screen.findViewById(R.id.listViewOnlineTeilnahmen)));
        assertEquals(View.GONE, screen.findViewById(R.id.onlineTeilnahmenText).getVisibility());
    }

    @Test
    public void playerChangesTheNoteOfHisAnswerOnly() throws Exception {
        Host host = new Host();
        onlineTeilnahmenActivity screen = answers(host, "0", "0");
        ListView rows = screen.findViewById(R.id.listViewOnlineTeilnahmen);
        // Row 0 is the other member's answer; its detail opens with the note field disabled and is
        // closed again before the next tap.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        host.settle();
        assertFalse(host.top().findViewById(R.id.editNotiz).isEnabled());
        host.top().finish();
        host.settle();

        // Row 1 is the user's own answer, the only one whose note may change.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        host.settle();
        DetailedOnlineAnwesenheitActivity answer = (DetailedOnlineAnwesenheitActivity) host.top();
        assertEquals(Arrays.asList("Paul Muster", "Nimmt nicht teil"), TrainingScreens.texts(answer.getWindow().getDecorView()).subList(1, 3));
        EditText note = answer.findViewById(R.id.editNotiz);
        assertEquals("Arzttermin", note.getText().toString());
        assertTrue(note.isEnabled());
        note.setText("Komme später");
        // Saving returns to the answers list and writes only the note; the stored answer value
        // stays 100.
        answer.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals(onlineTeilnahmenActivity.class, host.top().getClass());
        assertEquals("Komme später", Host.server().rows("TeilnahmeTrainings").get(1).get("notiz"));
        assertEquals("100", Host.server().rows("TeilnahmeTrainings").get(1).get("teilnahme_enum"));
    }
}
