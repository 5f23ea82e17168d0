/*
 * Tests of the match screen's line-up. The pitch tab is a RecyclerView holding a settings row, the
 * field of PlayerViews and the bench, and it opens the slot picker, the tactic dialogs and the
 * formation wizard. Players are dragged with synthetic touch events and given slots through
 * FormationPlayerPickerActivity. Each outcome is checked in the server's MatchFormations, Matches
 * or MatchExchange rows. Most tests run as trainer ("4") on tab 3, while one runs as role "0" with
 * the line-up disabled, where tab 2 shows the squad. The helpers run queued work and lay the
 * recycler out again before each lookup.
 */
package backyard.de.afcoach.DetailedMatch;

import backyard.de.afcoach.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.Constants;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class LineUpTest {

    /** The pitch page's row at this position (trainer: 1 settings, 3 pitch, 4 bench header, 5.. bench). */
    private static View row(View pitch, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, and
        // the itemView access would then throw, so the page is laid out first.
        MatchFixture.layout(pitch);
        return ((RecyclerView) pitch.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static PlayerView player(View pitch, String idPlayer) {
        // Row 3 is taken as the field, and its direct children are scanned for the PlayerView
        // whose line-up map names this player. The method returns null when the player has no
        // field slot, which the wizard test relies on.
        ViewGroup field = (ViewGroup) row(pitch, 3);
        for (int i = 0; i < field.getChildCount(); i++)
            if (field.getChildAt(i) instanceof PlayerView
                    && idPlayer.equals(((PlayerView) field.getChildAt(i)).getCurrentAufstellungsObj().get("VirtualPlayer_idVirtualPlayer")))
                return (PlayerView) field.getChildAt(i);
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both set to now, and the trailing 0 is the meta state. The
        // event comes from MotionEvent's pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Map<String, String> slot(String idPlayer) {
        // Finds the player's formation row by player id, or returns null when he holds no slot.
        return MatchFixture.row("MatchFormations", "VirtualPlayer_idVirtualPlayer", idPlayer);
    }

    private static int listSize() {
        // Counts the rows of the list in the latest dialog; here that list is the tactics, which
        // number 5, or 6 while an own tactic exists.
        return Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getAdapter().getCount();
    }

    @Test
    public void aPlayerIsMovedOnThePitchAndAssignedToASlotWithANumber() throws Exception {
        MatchFixture f = new MatchFixture("4");
        String leo = f.player("Leo", "Frei", "0");
        View pitch = f.tab(f.open(), 3);

        PlayerView paul = player(pitch, f.paul);
        // Paul's slot was seeded at x 100 and y 100 (position 0, so 100 + 40 × 0). Pressing at
        // (10,10), dragging to (60,40) and releasing there stores both coordinates above 100.
        touch(paul, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paul, MotionEvent.ACTION_MOVE, 60, 40);
        touch(paul, MotionEvent.ACTION_UP, 60, 40);
        f.host.settle();
        assertTrue(Integer.parseInt(slot(f.paul).get("x")) > 100);
        assertTrue(Integer.parseInt(slot(f.paul).get("y")) > 100);

        // After the settings button, a single ACTION_UP on Max's view opens
        // FormationPlayerPickerActivity for his slot.
        row(pitch, 2).findViewById(R.id.imageButtonSettings).performClick();
        touch(player(pitch, f.max), MotionEvent.ACTION_UP, 5, 5);
        f.host.settle();
        FormationPlayerPickerActivity picker = (FormationPlayerPickerActivity) f.host.top();
        picker.findViewById(R.id.spielerRow).performClick();
        // Leo takes Max's slot.
        f.pick("Leo Frei");
        picker.findViewById(R.id.nummerRow).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.numberPicker1)).setValue(9);
        numbers.findViewById(R.id.button1).performClick();
        f.save(picker);

        // Max's slot was position 9 with seeded nummer 10, so Leo gets position "9" and the chosen
        // nummer "9".
        Map<String, String> slot = slot(leo);
        assertEquals("9", slot.get("position"));
        assertEquals("9", slot.get("nummer"));
        assertEquals("Leo Frei", ((TextView) player(pitch, leo).findViewById(R.id.textViewPlayerViewName)).getText().toString());
    }

    @Test
    public void presetAndOwnTacticsPlaceThePlayers() throws Exception {
        MatchFixture f = new MatchFixture("4");
        View pitch = f.tab(f.open(), 3);

        // Picking the "4-4-2" preset rewrites all 11 field slots, positions 0 to 10, with the
        // coordinate arrays from Constants.
        row(pitch, 2).findViewById(R.id.imageButtonSettingTaktik).performClick();
        f.pick("4-4-2");
        for (int i = 0; i < 11; i++) {
            Map<String, String> slot = MatchFixture.row("MatchFormations", "position", Integer.toString(i));
            assertEquals(Constants.FORMATION_442_x[i], slot.get("x"));
            assertEquals(Constants.FORMATION_442_y[i], slot.get("y"));
        }

        // The pitch's second action item asks for a name and saves the current 4-4-2 placement as
        // an own tactic.
        pitch.findViewById(R.id.material_design_floating_action_menu_item2).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edittext)).setText("Mein 4-4-2");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(pitch, 2).findViewById(R.id.imageButtonSettingTaktik).performClick();
        // Switching to 3-4-3 first means the later reload has to move slot 1 away from 3-4-3 and
        // back.
        f.pick("3-4-3");
        assertEquals(Constants.FORMATION_343_x[1], MatchFixture.row("MatchFormations", "position", "1").get("x"));

        row(pitch, 2).findViewById(R.id.imageButtonSettingTaktik).performClick();
        assertEquals(6, listSize());
        // Picking an own tactic opens a confirm dialog, and its positive button restores the saved
        // 4-4-2 coordinates.
        f.pick("Mein 4-4-2");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.host.settle();
        assertEquals(Constants.FORMATION_442_x[1], MatchFixture.row("MatchFormations", "position", "1").get("x"));
        assertEquals(Constants.FORMATION_442_y[1], MatchFixture.row("MatchFormations", "position", "1").get("y"));

        row(pitch, 2).findViewById(R.id.imageButtonSettingTaktik).performClick();
        f.pick("Mein 4-4-2");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(pitch, 2).findViewById(R.id.imageButtonSettingTaktik).performClick();
        assertEquals(5, listSize());
    }

    @Test
    public void theLineUpIsHiddenFromPlayersAndReleasedAgain() throws Exception {
        MatchFixture f = new MatchFixture("4");
        View pitch = f.tab(f.open(), 3);
        // The settings row's checkbox is the line-up release flag, and it starts checked for this
        // match.
        CheckBox released = row(pitch, 1).findViewById(R.id.checkBox);
        assertTrue(released.isChecked());

        released.setChecked(false);
        f.host.settle();
        // Toggling the box writes disableFormation straight to the server without any save action:
        // "1" when unchecked, "0" when checked.
        assertEquals("1", MatchFixture.row("Matches", "idMatches", f.idMatch).get("disableFormation"));
        released.setChecked(true);
        f.host.settle();
        assertEquals("0", MatchFixture.row("Matches", "idMatches", f.idMatch).get("disableFormation"));
    }

    @Test
    public void aPlayerSeesOnlyTheSquadWhileTheLineUpIsHidden() throws Exception {
        // Role "0", with disableFormation "1" passed as an extra match field.
        MatchFixture f = new MatchFixture("0", "disableFormation", "1");
        // For this role the pitch is pager tab 2, not 3.
        View pitch = f.tab(f.open(), 2);

        assertEquals("Kader", ((TextView) row(pitch, 0)).getText().toString());
        assertEquals(13, ((RecyclerView) pitch.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void benchSlotsAreAddedAndRemovedAndASubstitutionIsMadeFromThePitch() throws Exception {
        MatchFixture f = new MatchFixture("4");
        String leo = f.player("Leo", "Frei", "0");
        View pitch = f.tab(f.open(), 3);

        // The add button on row 4 opens the picker for a new bench slot.
        row(pitch, 4).findViewById(R.id.imageButtonAdd).performClick();
        f.host.settle();
        FormationPlayerPickerActivity picker = (FormationPlayerPickerActivity) f.host.top();
        picker.findViewById(R.id.spielerRow).performClick();
        f.pick("Leo Frei");
        f.save(picker);
        assertEquals(f.idMatch, slot(leo).get("Matches_idMatches"));
        // Adding Leo's bench slot grows the adapter to 7 rows, and the delete below brings it back
        // to 6.
        assertEquals(7, ((RecyclerView) pitch.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The substitution button on the same row opens ExchangeActivity.
        row(pitch, 4).findViewById(R.id.imageButtonAuswechslung).performClick();
        f.host.settle();
        f.substitute("Max Mann", "Tim Bank");
        Map<String, String> substitution = Host.server().rows("MatchExchange").get(0);
        assertEquals(f.max, substitution.get("VirtualPlayer_idVirtualPlayer"));
        assertEquals(f.tim, substitution.get("VirtualPlayer_idVirtualPlayer1"));
        // Max's PlayerView on the field now shows its action icon for the substitution.
        assertEquals(View.VISIBLE, player(pitch, f.max).findViewById(R.id.actionIcon).getVisibility());

        // Checks the bench rows at positions 5 and 6 by title and taps the one showing Leo.
        for (int position = 5; position < 7; position++)
            if (((TextView) row(pitch, position).findViewById(R.id.title)).getText().toString().equals("Leo Frei"))
                row(pitch, position).performClick();
        f.host.settle();
        // The row's detail screen deletes the bench slot.
        f.host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        f.host.settle();
        assertNull(slot(leo));
        assertEquals(6, ((RecyclerView) pitch.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theWizardGivesEveryNewBenchSlotItsOwnPosition() throws Exception {
        MatchFixture f = new MatchFixture("4");
        String leo = f.player("Leo", "Frei", "0");
        View pitch = f.tab(f.open(), 3);

        // The first action item opens MatchFormationWizard.
        pitch.findViewById(R.id.material_design_floating_action_menu_item1).performClick();
        f.host.settle();
        MatchFormationWizard wizard = (MatchFormationWizard) f.host.top();
        RecyclerView rows = wizard.findViewById(R.id.recyclerView);
        // Rows: line-up header, Paul, Max, bench header, Tim, team header, Leo.
        MatchFixture.layout(rows);
        // Position 6 is Leo in the team section, and his reserve button moves him to the bench.
        rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.buttonReserve).performClick();
        f.host.settle();
        MatchFixture.layout(rows);
        // The rows shifted, so the recycler is laid out again before position 1, which is Paul, is
        // sent to the bench.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonReserve).performClick();
        f.host.settle();
        // Leaving the wizard with back is what stores its changes, and the checks below read the
        // stored rows.
        wizard.onBackPressed();
        f.host.settle();

        // Bench positions count up from 11 in the order players reached the bench: Tim was seeded
        // at 11, then Leo took 12 and Paul 13.
        assertEquals("11", slot(f.tim).get("position"));
        assertEquals("12", slot(leo).get("position"));
        assertEquals("13", slot(f.paul).get("position"));
        // Paul no longer has a PlayerView on the field.
        assertNull(player(pitch, f.paul));
    }
}
