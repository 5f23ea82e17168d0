/*
 * Tests of the first-start intro, a ViewPager of slides in AFIntroActivity covering account
 * choice, role, registration, login, joining or creating a club, the first team and the first
 * season. Each test launches MainActivity on a fresh Host and moves through slides by tapping
 * views inside the slide fragments. The slides are found by class on whatever activity is on top.
 * The private helpers share the host field: view and pager locate slides, type and click act on
 * them, and every action ends with host.settle(). Results are checked on the server's rows, in
 * AccountManager and by the activity on top.
 */
package backyard.de.afcoach.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import backyard.de.Account.LoginActivity;
import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.PrivatePolicyActivity;
import backyard.de.afcoach.R;

/** The first start's intro: account, role, register, login, club, first team and season. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private Host host;

    @Test
    public void newPlayerRegistersLogsInAndJoinsAClub() throws Exception {
        host = new Host();
        // Seeds a club with a team, so there is a club named "FC Test" for the new player to find
        // and join.
        Map<String, String> ids = host.seedClub("0");
        registerAndLogin(R.id.spielerRow);
        click(view(IntroClubSelectFragment.class), R.id.hiddenRow);
        joinClub("FC Test", "club");

        assertEquals(MainActivity.class, host.top().getClass());
        // The seeded users come first, so the newly registered account is at index 2.
        Map<String, String> user = Host.server().rows("Users").get(2);
        assertEquals("neu@test.de", user.get("username"));
        assertEquals("0", user.get("role"));
        assertEquals(ids.get("idClub"), user.get("Club_idClub"));
        assertEquals(ids.get("idTeam"), AccountManager.sharedInstance().teamIdString());
    }

    @Test
    public void adminCreatesClubFirstTeamAndSeason() throws Exception {
        host = new Host();
        registerAndLogin(R.id.AdminRow);
        click(view(IntroClubSelectFragment.class), R.id.noRow);
        View club = view(IntroFragmentClubSettings.class);
        type(club, R.id.editName, "SV Neu");
        type(club, R.id.editPasswort, "vorstand");
        click(club, R.id.saveButton);
        View team = view(IntroFragmentTeam.class);
        type(team, R.id.textViewDetailedSaisonName, "Erste Elf");
        click(team, R.id.saveButton);
        View season = view(IntroFragmentSeason.class);
        type(season, R.id.textViewDetailedSaisonName, "Saison 1");
        click(season, R.id.saveButton);

        assertEquals("SV Neu", Host.server().rows("Club").get(0).get("name"));
        // The club password is stored as encrypt2 of the typed text; encrypting the same input
        // again must give the stored value.
        assertEquals(new AESCrypt().encrypt2("vorstand"), Host.server().rows("Club").get(0).get("password"));
        assertEquals("Erste Elf", Host.server().rows("Team").get(0).get("name"));
        assertEquals("Saison 1", Host.server().rows("Season").get(0).get("name"));
        MainActivity main = (MainActivity) host.top();
        assertEquals("Saison 1", ((TextView) main.findViewById(R.id.headerViewTextView)).getText().toString());
        assertEquals("Erste Elf", ((TextView) main.findViewById(R.id.headerViewDetailedText)).getText().toString());
    }

    @Test
    public void haveAnAccountOpensTheLoginScreen() throws Exception {
        host = new Host();
        // Starting MainActivity without a login lands on the intro, where the first Next leads to
        // the account question.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        clickNext();
        click(view(IntroFragmentSelectLogin.class), R.id.yesRow);
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void privacyPolicyOpensOverTheIntroWithoutALoginScreen() throws Exception {
        host = new Host();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        toRegisterSlide(R.id.FanRow);
        TextView link = view(IntroRegisterFragment.class).findViewById(R.id.textViewImpressum);
        Spanned text = (Spanned) link.getText();
        // Calls the first link span's onClick directly, as a tap on the link text would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        host.settle();
        assertEquals(PrivatePolicyActivity.class, host.top().getClass());
        assertTrue(((TextView) host.top().findViewById(R.id.textPolicy)).getText().toString().startsWith("Imprint"));

        host.top().finish();
        host.settle();
        // Closing the policy returns straight to the intro, with no login screen in between.
        assertEquals(AFIntroActivity.class, host.top().getClass());
    }

    @Test
    public void loginWithoutClubOpensTheIntroToJoinOne() throws Exception {
        host = new Host();
        Map<String, String> ids = host.seedClub("0");
        // This user has no Club_idClub, so logging in opens the intro with the no-club flag.
        Host.server().insert("Users", Host.row("username", "ohne@test.de", "pass", new AESCrypt().encrypt2("geheim"), "role", "3", "vorname", "Olga", "name", "Ohne", "foto", ""));
        host.startAndLogin("ohne@test.de", "geheim");
        assertTrue(host.top().getIntent().getBooleanExtra(AFIntroActivity.EXTRA_WITH_NO_CLUB, false));

        click(view(IntroWelcomeLoginSlide.class), R.id.regButton);
        click(view(IntroClubSelectFragment.class), R.id.hiddenRow);
        joinClub("FC Test", "club");

        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(ids.get("idClub"), Host.server().rows("Users").get(2).get("Club_idClub"));
        assertEquals(ids.get("idTeam"), AccountManager.sharedInstance().teamIdString());
    }

    private void toRegisterSlide(int roleRow) {
        clickNext();
        click(view(IntroFragmentSelectLogin.class), R.id.noRow);
        click(view(IntroFragmentRole.class), roleRow);
        // The role slide shows no next button; the user swipes on.
        pager().setCurrentItem(pager().getCurrentItem() + 1);
        host.settle();
    }

    private void registerAndLogin(int roleRow) {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        toRegisterSlide(roleRow);
        View register = view(IntroRegisterFragment.class);
        type(register, R.id.txtUsername, "neu@test.de");
        type(register, R.id.txtUsername2, "neu@test.de");
        type(register, R.id.txtPassword, "passwort");
        type(register, R.id.txtPasswordRepeat, "passwort");
        type(register, R.id.txtNachname, "Neu");
        type(register, R.id.txtVorname, "Nina");
        click(register, R.id.regButton);
        // Confirms the dialog shown after registering.
        ok();
        // The current slide index is remembered so the loop below can see when the login slide
        // moves on.
        int loginSlide = pager().getCurrentItem();
        click(view(IntroWelcomeLoginSlide.class), R.id.regButton);
        // The login slide moves on a second after the reply.
        for (int i = 0; i < 50 && pager().getCurrentItem() == loginSlide; i++)
            host.settle(Duration.ofMillis(200));
    }

    /**
     * Searches for the club, taps its result card and confirms the password dialog that opens.
     */
    private void joinClub(String name, String password) {
        View join = view(IntroJoinClubFragment.class);
        type(join, R.id.editTextSearch, name);
        click(join, R.id.buttonSearch);
        click(join, R.id.card_view);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText_Password)).setText(password);
        ok();
    }

    private View view(Class<? extends Fragment> slide) {
        // Returns the view of the first fragment of the given class on the top activity, or fails
        // naming the slide and the activity.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
            if (slide.isInstance(f))
                return f.getView();
        throw new AssertionError(slide.getSimpleName() + " not on " + host.top());
    }

    /**
     * Takes the last fragment that has a view and walks up its parents to the enclosing ViewPager;
     * this needs some fragment view to sit inside a ViewPager.
     */
    private ViewPager pager() {
        View view = null;
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
            if (f.getView() != null)
                view = f.getView();
        while (!(view instanceof ViewPager))
            view = (View) view.getParent();
        return (ViewPager) view;
    }

    /** Types into a field as the user does: the field takes the focus first. */
    private void type(View slide, int id, String text) {
        EditText field = slide.findViewById(id);
        field.requestFocus();
        // The shadow also reports the field as the activity's current focus, for code that reads
        // the focused view.
        shadowOf(host.top()).setCurrentFocus(field);
        field.setText(text);
    }

    private void click(View slide, int id) {
        slide.findViewById(id).performClick();
        host.settle();
    }

    private void clickNext() {
        ArrayList<View> next = new ArrayList<>();
        // Matches on content description, so the Next button is found by that description rather
        // than by its text; the first match is tapped.
        host.top().getWindow().getDecorView().findViewsWithText(next, "Next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        next.get(0).performClick();
        host.settle();
    }

    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
