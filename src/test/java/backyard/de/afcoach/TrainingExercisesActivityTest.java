/*
 * Tests the flow by which a trainer manages the exercises of a training. From the training's
 * detail page the test opens the exercise list, adds an exercise from the library, opens it, and
 * removes it again with a long press. Every step is checked against both the Exercises_Trainings
 * rows and the list.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import backyard.de.Host;

/**
 * The tall screen keeps the list rows attached so getChildAt can reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TrainingExercisesActivityTest {

    @Test
    public void trainerAddsOpensAndRemovesAnExerciseOfATraining() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        // A training one day ahead, so it appears among the page's coming trainings.
        String training = TrainingScreens.training(ids, System.currentTimeMillis() / 1000 + 86400);
        String rondo = ExerciseActivityTest.exercise(ids.get("idClub"), "Rondo", "6");
        TrainingScreens.login(host);
        // The fourth item of the floating action menu opens the exercise list of the training.
        DetailedTrainingActivityTest.openFromPage(host).findViewById(R.id.material_design_floating_action_menu_item4).performClick();
        host.settle();
        TrainingExercisesActivity screen = (TrainingExercisesActivity) host.top();
        ListView exercises = screen.findViewById(R.id.exerciseList);
        // The training starts with no linked exercises.
        assertEquals(0, exercises.getCount());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        host.settle();
        ExerciseActivityTest.open(host, 6); // the library picks "Rondo" under "Passen"
        // Picking from the library returns straight to the exercise list.
        assertEquals(screen, host.top());
        Map<String, String> link = Host.server().rows("Exercises_Trainings").get(0);
        // The link row ties the training to the picked exercise; the column names are as the table
        // spells them.
        assertEquals(Arrays.asList(training, rondo), Arrays.asList(link.get("Trainings_idTrainings"), link.get("Extercises_idExtercises")));
        assertEquals(Arrays.asList("Rondo"), TrainingScreens.texts(exercises));

        exercises.performItemClick(exercises.getChildAt(0), 0, 0);
        host.settle();
        // Tapping an exercise opens its detail screen, which shows the name in this field.
        assertEquals("Rondo", ((EditText) host.top().findViewById(R.id.editNachname)).getText().toString());
        host.top().finish();
        host.settle();

        // The long press asks for confirmation; the positive button deletes the link and empties
        // the list.
        exercises.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(Host.server().rows("Exercises_Trainings").isEmpty());
        assertEquals(0, exercises.getCount());
    }
}
