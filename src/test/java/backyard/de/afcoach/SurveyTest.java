/*
 * Robolectric tests that drive the survey screens against the rows exposed by Host.server(). Each
 * test seeds a club with a role, inserts any survey rows it needs, logs in through start() and
 * moves between screens with clicks and menu items. After every step it calls host.settle(), so
 * pending work finishes before the next check. The checks cover both the server tables and the
 * views of whichever screen host.top() returns. The helpers survey, open, vote and surveyList
 * carry the shared steps, and the host field is the state they share.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backyard.de.Host;

import static backyard.de.afcoach.Ui.find;
import static backyard.de.afcoach.Ui.pickNumber;
import static backyard.de.afcoach.Ui.row;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * JUnit 4 builds a new instance for every test method, so each test gets a fresh Host from the
     * constructor.
     */
    private final Host host;
    /**
     * Ids from seedClub, assigned at the start of each test and read by its assertions (idUsers,
     * idTeam, idTrainer, idClub).
     */
    private Map<String, String> ids;

    public SurveyTest() throws Exception {
        host = new Host();
    }

    @Test
    public void trainerCreatesASurveyWhichTheTeamIsToldOfAndSeesInTheList() throws Exception {
        // The logged-in user's id, idUsers, is what the new survey must record as idHolder.
        ids = host.seedClub("4");
        MainActivity main = start();
        // This menu item opens the new-survey screen, which the cast on the next lines expects to
        // be on top.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_5));
        host.settle();
        DetailedSurveyActivity detail = (DetailedSurveyActivity) host.top();
        ((EditText) detail.findViewById(R.id.textViewDetailedSurveyTitle)).setText("Grillfest?");
        // Tapping the amount row shows a number dialog; picking 2 is why the saved amount is "2"
        // and two choice fields are filled.
        detail.findViewById(R.id.amountRow).performClick();
        pickNumber(2);
        ((EditText) detail.findViewById(R.id.textViewChoice1)).setText("Samstag");
        ((EditText) detail.findViewById(R.id.textViewChoice2)).setText("Sonntag");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Settling lets the save request finish and the detail screen close; the assertion that
        // main is on top depends on this.
        host.settle();

        // The seeded club has no survey before this test, so row 0 is the one just saved.
        Map<String, String> survey = Host.server().rows("Survey").get(0);
        assertEquals("Grillfest?", survey.get("title"));
        assertEquals("2", survey.get("amount"));
        assertEquals("Sonntag", survey.get("choice2"));
        assertEquals(ids.get("idUsers"), survey.get("idHolder"));
        // Saving must also add one notification row, aimed at the team and pointing at the new
        // survey's id.
        Map<String, String> push = Host.server().rows("Notifications").get(0);
        assertEquals("8", push.get("targetType"));
        assertEquals(survey.get("idSurvey"), push.get("targetID"));
        assertEquals(ids.get("idTeam"), push.get("Team_idTeam"));
        assertEquals(main, host.top());
        // The list on the main screen is refreshed, so the new title shows in its first row.
        assertEquals("Grillfest?", ((TextView) row(surveyList(main), 0).findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void ownerEditsAndThenDeletesHisSurvey() throws Exception {
        ids = host.seedClub("4");
        // The logged-in user holds the survey, which is what makes the title editable and the
        // delete button usable.
        survey(ids.get("idUsers"), 2);
        MainActivity main = start();
        DetailedSurveyActivity detail = open(main);
        ((EditText) detail.findViewById(R.id.textViewDetailedSurveyTitle)).setText("Neuer Termin?");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.settle();
        assertEquals("Neuer Termin?", Host.server().rows("Survey").get(0).get("title"));

        // Saving closed the detail screen, so it is opened again from the list before deleting.
        detail = open(main);
        detail.findViewById(R.id.buttonDetailedDeleteButton).performClick();
        host.settle();
        // The screen closes on a one-second timer.
        Thread.sleep(1000);
        // Only after the real second has passed does settling run the delayed close, so main is on
        // top again.
        host.settle();
        assertTrue(Host.server().rows("Survey").isEmpty());
        assertEquals(main, host.top());
    }

    @Test
    public void playerVotesChangesHisVoteAndWithdrawsIt() throws Exception {
        // The survey's holder is the trainer, not this user, so the user only votes on it.
        ids = host.seedClub("0");
        survey(ids.get("idTrainer"), 2);
        MainActivity main = start();
        DetailedSurveyActivity detail = open(main);
        // Rows are counted from 0 and choices from 1: checking row 1 stores choice "2".
        vote(detail, 1, true);
        assertEquals("2", Host.server().rows("SurveyUser").get(0).get("choice"));
        // The user checks row 0 and then unchecks it. Only one SurveyUser row remains, with choice
        // "0", so a change or a withdrawal updates the user's single vote row rather than adding
        // another.
        vote(detail, 0, true);
        vote(detail, 0, false);
        List<Map<String, String>> votes = Host.server().rows("SurveyUser");
        assertEquals(1, votes.size());
        assertEquals("0", votes.get(0).get("choice"));
        assertEquals(ids.get("idUsers"), votes.get(0).get("Users_idUsers"));
    }

    @Test
    public void resultsCountTheChosenOptionsAndNameWhoChoseOne() throws Exception {
        ids = host.seedClub("0");
        // Three choices, so the results list has exactly three rows to read.
        String survey = survey(ids.get("idTrainer"), 3);
        // Two votes for option 2, one for option 1; a withdrawn vote (0) and one out of range count nowhere.
        String[][] votes = {{"Anna", "2"}, {"Ben", "2"}, {"Cem", "0"}, {"Dora", "1"}, {"Emil", "5"}};
        for (String[] vote : votes) {
            // Each voter is a new Users row, and the first name is what the voters dialog shows,
            // as "vorname name".
            String user = Host.server().insert("Users", Host.row("username", vote[0] + "@test.de", "vorname", vote[0], "name", "Test", "role", "0", "foto", ""));
            Host.server().insert("SurveyUser", Host.row("Survey_idSurvey", survey, "Users_idUsers", user, "choice", vote[1], "Team_idTeam", ids.get("idTeam")));
        }
        DetailedSurveyActivity detail = open(start());
        detail.findViewById(R.id.buttonResult).performClick();
        host.settle();
        SurveyResultActivity result = (SurveyResultActivity) host.top();
        ListView list = result.findViewById(R.id.voteListView);
        String[] counts = new String[3];
        for (int i = 0; i < 3; i++)
            counts[i] = ((TextView) row(list, i).findViewById(R.id.resultText)).getText().toString();
        // Anna and Ben chose 2, giving index 1 a count of 2. Dora chose 1, giving index 0 a count
        // of 1. Nobody chose option 3, so index 2 is 0. Cem's 0 and Emil's 5 fall outside 1..3 and
        // add to no count.
        assertEquals("[1, 2, 0]", java.util.Arrays.toString(counts));

        // Tapping option 2's row opens a dialog listing its voters; idling the main looper lets
        // the dialog show.
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView voters = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, voters.getAdapter().getItemCount());
        // Two voters chose option 2, and the first row shows Anna with the surname "Test" inserted
        // above.
        assertEquals("Anna Test", ((TextView) row(voters, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void othersReadASurveyOnlyAndAnEndedOneTakesNoVotes() throws Exception {
        ids = host.seedClub("4");
        survey(ids.get("idTrainer"), 2);
        // An end of 1000 seconds after the epoch is long past, so this one-choice survey counts as
        // ended.
        Host.server().insert("Survey", Host.row("title", "Alt", "Team_idTeam", ids.get("idTeam"), "idHolder", ids.get("idTrainer"), "amount", "1", "end", "1000"));
        MainActivity main = start();
        RecyclerView list = surveyList(main);
        // Row 0 is the running survey and row 1 the ended "Alt", whose detail text is the
        // "Beendet" string.
        assertEquals(getString(R.string.Beendet), ((TextView) row(list, 1).findViewById(R.id.textDetailed)).getText().toString());

        DetailedSurveyActivity detail = open(main);
        // The user is not the holder, so the screen is read-only: the title is disabled and delete
        // is hidden, yet voting stays possible.
        assertFalse(detail.findViewById(R.id.textViewDetailedSurveyTitle).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonDetailedDeleteButton).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonVote).getVisibility());
        // The owner line is built from the holder's first and last name as seeded for the trainer.
        assertEquals(getString(R.string.Owner) + ": Tom Trainer", ((TextView) detail.findViewById(R.id.textViewOwner)).getText().toString());
        // Finishing returns to the main screen so the list's second row can be tapped.
        detail.finish();
        host.settle();

        row(list, 1).performClick();
        host.settle();
        // An ended survey hides the vote button but still offers the results.
        assertEquals(View.GONE, host.top().findViewById(R.id.buttonVote).getVisibility());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.buttonResult).getVisibility());
    }

    /**
     * Reads the text from the app's resources, so the expectation follows the active locale.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private MainActivity start() throws Exception {
        // Logs in with the credentials of the user that seedClub creates.
        return (MainActivity) host.startAndLogin("user@test.de", "geheim");
    }

    /** A survey of the team ending in a day, with the given holder and number of choices. */
    private static String survey(String holder, int amount) {
        // The end is now plus one day, counted in seconds, so the survey is still running. The
        // choices fill choice1..choiceN as "Tag 1".."Tag N", and the return value is the id of the
        // inserted row.
        Map<String, String> row = Host.row("title", "Grillfest?", "Team_idTeam", "1", "Club_idClub", "1", "idHolder", holder,
                "amount", Integer.toString(amount), "shareLevel", "1", "end", Long.toString(System.currentTimeMillis() / 1000 + 86400));
        for (int i = 1; i <= amount; i++)
            row.put("choice" + i, "Tag " + i);
        return Host.server().insert("Survey", row);
    }

    private DetailedSurveyActivity open(MainActivity main) {
        // Always opens row 0, so which survey opens depends on the list's order.
        row(surveyList(main), 0).performClick();
        host.settle();
        return (DetailedSurveyActivity) host.top();
    }

    /** Opens the vote screen from the survey, sets the check box of a row and waits for the screen to close. */
    private void vote(DetailedSurveyActivity detail, int position, boolean checked) {
        // Each call opens a new vote screen from the detail screen.
        detail.findViewById(R.id.buttonVote).performClick();
        host.settle();
        SurveyVoteActivity voteScreen = (SurveyVoteActivity) host.top();
        ((CheckBox) row((ListView) voteScreen.findViewById(R.id.voteListView), position).findViewById(R.id.checkBox)).setChecked(checked);
        host.settle();
        // The vote screen closes itself after a vote, and the next vote call relies on being back
        // on the detail screen.
        assertEquals(detail, host.top());
    }

    /**
     * Searches the main screen's fragments for the survey page. It throws AssertionError when
     * there is none, so a missing page fails the test with a message rather than a null error.
     */
    static RecyclerView surveyList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SurveyFragment)
                return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no survey page");
    }
}
