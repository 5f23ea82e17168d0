package backyard.de.afcoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AFMaterialViewPager;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("4");
        Host.server().insert("VirtualPlayer_Team", Host.row("Team_idTeam", ids.get("idTeam"), "VirtualPlayer_idVirtualPlayer", ids.get("idVirtualPlayer")));
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        ((AFMaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager().setCurrentItem(1);
        host.settle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_2));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText("FC Gast");
        ((CheckBox) d.findViewById(R.id.checkBoxAddGegner)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Activity top = host.top();
        System.out.println("TOP " + top);
        pt(top.getWindow().getDecorView());
        System.out.println("Matches " + Host.server().rows("Matches"));
        System.out.println("Gegner " + Host.server().rows("OppositionTeam"));
        System.out.println("MF " + Host.server().rows("MatchFormations"));
    }

    public static void pt(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + ": " + ((android.widget.TextView) view).getText());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) pt(((android.view.ViewGroup) view).getChildAt(i));
    }
}
