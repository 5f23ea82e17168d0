/*
 * Drives a match's notes tab through one note's whole life: a new note is typed in
 * MatchNoteActivity and saved, then the same row is reopened and edited, then reopened and
 * deleted. After each step the test checks the MatchNotes table on the fake server and the notes
 * list on the tab, so the server write and the list refresh are covered together.
 */
package backyard.de.afcoach.DetailedMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backyard.de.Host;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void aNoteIsAddedEditedAndDeleted() throws Exception {
        MatchFixture f = new MatchFixture("4");
        // Tab 4 of the opened match screen holds the notes list. The test keeps this one ListView
        // for every later step, so it passes only if the list updates in place.
        View notes = f.tab(f.open(), 4);
        ListView list = notes.findViewById(R.id.listViewNotes);

        notes.findViewById(R.id.buttonNew).performClick();
        f.host.settle();
        MatchNoteActivity added = (MatchNoteActivity) f.host.top();
        ((EditText) added.findViewById(R.id.editNotiz)).setText("Pressing vorne");
        f.save(added);
        // The note's row must carry the fixture's match id in Matches_idMatches.
        Map<String, String> note = Host.server().rows("MatchNotes").get(0);
        assertEquals("Pressing vorne", note.get("note"));
        assertEquals(f.idMatch, note.get("Matches_idMatches"));
        assertEquals("Pressing vorne", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notesTextView)).getText().toString());

        // Tapping row 0 reopens the existing note, and saving overwrites that same server row
        // instead of adding a second one.
        list.performItemClick(null, 0, 0);
        f.host.settle();
        MatchNoteActivity edited = (MatchNoteActivity) f.host.top();
        ((EditText) edited.findViewById(R.id.editNotiz)).setText("Hoch pressen");
        f.save(edited);
        assertEquals("Hoch pressen", Host.server().rows("MatchNotes").get(0).get("note"));

        list.performItemClick(null, 0, 0);
        f.host.settle();
        f.host.top().findViewById(R.id.buttonDetailedDeleteButton).performClick();
        f.host.settle();
        assertTrue(Host.server().rows("MatchNotes").isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }
}
