package backyard.de.afcoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;


import com.mikepenz.materialdrawer.Drawer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AFDrawerBuilder;

/** What the tests of trainings, attendance and exercises share: the seeded club and the app's pickers. */
final class TrainingScreens {

    private TrainingScreens() {
    }

    /** Host.seedClub(role), with the user's player in the team's squad (VirtualPlayer_Team). */
    static Map<String, String> seed(Host host, String role) throws Exception {
        Map<String, String> ids = host.seedClub(role);
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", ids.get("idVirtualPlayer")));
        return ids;
    }

    static String training(Map<String, String> ids, long datum, String... more) {
        Map<String, String> row = Host.row("Season_idSeason", ids.get("idSeason"), "datum", Long.toString(datum), "ort", "Platz", "dauer", "90",
                "intensitaet", "50", "art", "1", "prioritaet", "1", "shareLevel", "1", "notiz", "", "ausruestung", "", "schuhe", "");
        row.putAll(Host.row(more));
        return Host.server().insert("Trainings", row);
    }

    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** Picks a day in the date picker dialog the activity shows last, and confirms it. */
    static void pickDate(AppCompatActivity activity, int year, int month, int day) {
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees in a view tree, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Taps a drawer entry of the main screen (AFDrawerBuilder identifiers: 2 notifications, 5 exercises ...). */
    static void drawer(MainActivity main, long identifier) throws Exception {
        Field builder = MainActivity.class.getDeclaredField("mDrawerBuilder");
        builder.setAccessible(true);
        Field drawer = AFDrawerBuilder.class.getDeclaredField("mDrawer");
        drawer.setAccessible(true);
        ((Drawer) drawer.get(builder.get(main))).setSelection(identifier, true);
    }

    /** Logs the seeded user in and waits until the main screen shows the team's season. */
    static MainActivity login(Host host) throws Exception {
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        for (int i = 0; i < 40 && main.mCurrentSeason == null; i++)
            host.settle(Duration.ofMillis(250));
        host.settle();
        return main;
    }
}
