/*
 * Robolectric tests of the exercise library screen reached from the drawer: the category list with
 * per-category counts, creating an exercise with a cropped sketch, editing and deleting one of
 * category 0, and importing another club's public exercise. Rows go straight into the fake
 * server's "Extercises" table through the exercise helper. The tests then drive the screens
 * through list taps, menu items and dialog buttons, settling after each step. The tall h2000dp
 * screen lets the lists lay out enough rows for getChildAt to reach rows far down, such as header
 * 8. Results are read back from the server's rows and from the visible list texts.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.Social.NewsFeedImageViewerActivity;

/** The exercise library of the drawer: categories, own and public exercises, sketches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExerciseActivityTest {

    /**
     * Inserts one exercise with default columns and returns the id the server assigned; the
     * trainer test uses this id to confirm an edit updated the same row.
     */
    static String exercise(String club, String name, String category, String... more) {
        Map<String, String> row = Host.row("name", name, "category", category, "Club_idClub", club, "balls", "2", "spieler", "6", "torwart", "1",
                "drawimage_url", "", "is_public", "0", "locked", "0", "intensitaet", "50", "dauer", "10", "pause", "0", "wiederholungen", "0");
        // Pairs in more are added after the defaults, so the same key replaces its default; for
        // example "is_public", "1" overrides "0".
        row.putAll(Host.row(more));
        return Host.server().insert("Extercises", row);
    }

    /** Logs the trainer in and opens the exercise library from the drawer. */
    private static ExerciseActivity library(Host host) throws Exception {
        MainActivity main = TrainingScreens.login(host);
        // Drawer entry 5 is the exercise library in a trainer's drawer; the cast below fails if
        // another screen opens.
        TrainingScreens.drawer(main, 5);
        host.settle();
        return (ExerciseActivity) host.top();
    }

    /** Expands the header at the given row and taps the exercise right under it. */
    static void open(Host host, int header) {
        // Rows are addressed by child index: header is the category's position in the list, and
        // the row right after it is that category's first exercise once it is expanded.
        RecyclerView list = host.top().findViewById(R.id.recyclerView);
        list.getChildAt(header).findViewById(R.id.btn_expand_toggle).performClick();
        host.settle();
        list.getChildAt(header + 1).performClick();
        host.settle();
    }

    private static void save(Host host) {
        host.top().onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
    }

    @Test
    public void libraryListsTheClubsExercisesByCategory() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        exercise(ids.get("idClub"), "Rondo", "6");
        exercise(ids.get("idClub"), "Zielschuss", "7");
        // This exercise belongs to club "99", so it must not count toward the logged-in club's
        // categories.
        exercise("99", "Fremde Übung", "6");
        ExerciseActivity library = library(host);
        RecyclerView list = library.findViewById(R.id.recyclerView);
        // The nine headers come in a fixed order in which the position equals the category number:
        // "6" is Passen at position 6 and "7" is Schießen at position 7. Each count is 1 because
        // the other club's exercise is left out.
        assertEquals(Arrays.asList("Angreifen und Verteidigen (0)", "Dribbeln (0)", "Spielform (0)", "Grundlegendes (0)", "Torhüter (0)",
                "Kopfball und Volley (0)", "Passen (1)", "Schießen (1)", "Flanken (0)"), TrainingScreens.texts(list));
        list.getChildAt(6).findViewById(R.id.btn_expand_toggle).performClick();
        host.settle();
        assertEquals("Rondo", TrainingScreens.texts(list).get(7));
    }

    @Test
    public void trainerCreatesAnExerciseWithACroppedSketch() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        ExerciseActivity library = library(host);
        library.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Neu
        host.settle();
        DetailedExterciseActivity form = (DetailedExterciseActivity) host.top();
        ((EditText) form.findViewById(R.id.editNachname)).setText("Dribbelparcours");
        form.findViewById(R.id.CategoryRow).performClick();
        // Picks category 1, which later shows as "1" in the row and as the "Dribbeln (1)" header.
        Ui.pickNumber(1);

        form.findViewById(R.id.thumbnail).performClick();
        host.settle();
        CropImageActivity crop = (CropImageActivity) host.top();
        // An 8 by 8 PNG in the crop screen's cache stands in for the image the user would pick.
        File png = new File(crop.getCacheDir(), "sketch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the activity the crop screen started with this file's Uri, as if the user had
        // chosen it.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Ui.withText(crop.getWindow().getDecorView(), "OK").performClick();
        host.settle();
        save(host);

        Map<String, String> row = Host.server().rows("Extercises").get(0);
        assertEquals("Dribbelparcours", row.get("name"));
        assertEquals("1", row.get("category"));
        assertEquals(ids.get("idClub"), row.get("Club_idClub"));
        assertEquals("0", row.get("locked"));
        // Only the prefix of the generated name is fixed, "exercise_0_" followed by the club id;
        // the rest is not checked.
        assertTrue(row.get("drawimage_url").startsWith("exercise_0_" + ids.get("idClub") + "_"));
        // The sketch must really be uploaded: the fake server answers 200 for
        // images/<drawimage_url>.png.
        HttpURLConnection sketch = (HttpURLConnection) new URL(Host.server().baseUrl() + "images/" + row.get("drawimage_url") + ".png").openConnection();
        assertEquals(200, sketch.getResponseCode());
        assertEquals(ExerciseActivity.class, host.top().getClass());
        assertEquals("Dribbeln (1)", TrainingScreens.texts(host.top().findViewById(R.id.recyclerView)).get(1));
    }

    @Test
    public void trainerEditsAndDeletesAnExerciseOfCategoryZero() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        String rondo = exercise(ids.get("idClub"), "Rondo", "0");
        library(host);
        // Category "0" exercises sit under header 0, so the exercise is the row right after it.
        open(host, 0);
        DetailedExterciseActivity form = (DetailedExterciseActivity) host.top();
        form.findViewById(R.id.CategoryRow).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The category picker must open on 0 for an exercise of category 0.
        assertEquals(0, Ui.find(picker.getWindow().getDecorView(), NumberPicker.class).getValue());
        picker.dismiss();
        ((EditText) form.findViewById(R.id.editNachname)).setText("Rondo 4:2");
        save(host);
        assertEquals("Rondo 4:2", Host.server().rows("Extercises").get(0).get("name"));
        // The id is unchanged, so saving updated the existing row instead of inserting a new one.
        assertEquals(rondo, Host.server().rows("Extercises").get(0).get("idExtercises"));

        open(host, 0);
        host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        host.settle();
        assertTrue(Host.server().rows("Extercises").isEmpty());
        // Back in the library after the delete, header 0 counts zero again.
        assertEquals("Angreifen und Verteidigen (0)", TrainingScreens.texts(host.top().findViewById(R.id.recyclerView)).get(0));
    }

    @Test
    public void aPublicExerciseIsShownWithItsSketchAndImportedAsALockedCopy() throws Exception {
        Host host = new Host();
        Map<String, String> ids = TrainingScreens.seed(host, "4");
        // The public exercise belongs to club "99", and its holder is the seeded trainer, whose
        // name appears on the owner row.
        exercise("99", "Flankenlauf", "8", "is_public", "1", "drawimage_url", "sketch_public", "idHolder", ids.get("idTrainer"));
        ExerciseActivity library = library(host);
        library.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // PublicImport
        host.settle();
        // Header 8 is Flanken, the category of the public exercise.
        open(host, 8);
        DetailedExterciseActivity form = (DetailedExterciseActivity) host.top();
        assertEquals("Ersteller: Tom Trainer", TrainingScreens.texts(form.findViewById(R.id.OwnerRow)).get(0));
        // An imported public exercise opens read-only.
        assertFalse(form.findViewById(R.id.editNachname).isEnabled());

        form.findViewById(R.id.thumbnail).performClick();
        host.settle();
        assertEquals(NewsFeedImageViewerActivity.class, host.top().getClass());
        // Tapping the sketch of a read-only exercise shows the stored image at
        // images/sketch_public.png instead of starting the cropper.
        assertEquals(Host.server().baseUrl() + "images/sketch_public.png", host.top().getIntent().getStringExtra("imageUrl"));
        host.top().finish();
        host.settle();

        // Clearing the log first means only messages written by this save are inspected below.
        ShadowLog.clear();
        save(host);
        List<Map<String, String>> rows = Host.server().rows("Extercises");
        // The import adds a copy and leaves the other club's row in place at index 0.
        assertEquals(2, rows.size());
        assertEquals("99", rows.get(0).get("Club_idClub"));
        // The copy belongs to the trainer's club, is not public, is locked and is held by the
        // logged-in user.
        assertEquals(Arrays.asList("Flankenlauf", ids.get("idClub"), "0", "1", ids.get("idUsers")), Arrays.asList(rows.get(1).get("name"),
                rows.get(1).get("Club_idClub"), rows.get(1).get("is_public"), rows.get(1).get("locked"), rows.get(1).get("idHolder")));
        // Every "Result" message from the save must be free of "code", which marks a refused
        // update.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Result"))
            assertFalse("no refused update: " + item.msg, item.msg.contains("code"));
    }
}
