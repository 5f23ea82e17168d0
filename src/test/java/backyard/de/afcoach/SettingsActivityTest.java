/*
 * Drives the settings screen opened from the drawer. One test flips the two roster switches and
 * compares the roster before and after. The other taps each link and checks the intent or screen
 * it leads to. TeamActivityTest supplies the roster helpers, and host.settle runs between steps so
 * that screens and saved settings are in place before the next check.
 */
package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import backyard.de.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsActivityTest {

    @Test
    public void switchesMakeTheRosterFlatAndShowOnlyAvailablePlayers() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("0");
        TeamActivityTest.addPlayer(ids.get("idTeam"), "vorname", "Ben", "nachname", "Adler", "standard_position", "5");
        // The second player is suspended until one day from now, so she counts as unavailable.
        TeamActivityTest.addPlayer(ids.get("idTeam"), "vorname", "Anna", "nachname", "Berg", "standard_position", "0",
                "gesperrt", Long.toString(System.currentTimeMillis() / 1000 + 86400));
        host.startAndLogin("user@test.de", "geheim");
        // By default the roster is grouped under position headers and lists unavailable players
        // with a marker.
        assertEquals(Arrays.asList("# Defensives Mittelfeld", "Ben Adler", "# ", "Anna Berg unavailable"),
                TeamActivityTest.rows(TeamActivityTest.openRoster(host)));
        host.top().finish();
        host.settle();

        Ui.drawer(host.top()).get("Einstellungen").performClick();
        host.settle();
        Activity settings = host.top();
        TextView sort = settings.findViewById(R.id.sortPlayerSwitch);
        // The sort switch starts on, so tapping it turns it off.
        assertTrue(((android.widget.Switch) sort).isChecked());
        sort.performClick();
        settings.findViewById(R.id.showOnlyAvailablePlayerSwitch).performClick();
        // Home leaves settings, so the next roster opening uses the new switch values: a flat list
        // without headers, with the suspended player dropped.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        host.settle();

        assertEquals(Collections.singletonList("Ben Adler"), TeamActivityTest.rows(TeamActivityTest.openRoster(host)));
    }

    @Test
    public void linksOpenFaqMailFacebookStoreAndPrivacyPolicy() throws Exception {
        Host host = new Host();
        host.seedClub("0");
        host.startAndLogin("user@test.de", "geheim");
        Ui.drawer(host.top()).get("Einstellungen").performClick();
        host.settle();
        Activity settings = host.top();

        settings.findViewById(R.id.buttonSettingsFailure).performClick();
        // The support button starts a chooser; the actual send intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.buttonSettingsFacebook).performClick();
        assertEquals("http://www.facebook.com/ExampleTeamPage", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.buttonSettingsPlayStore).performClick();
        assertEquals("market://details?id=backyard.de.afcoach", shadowOf(settings).getNextStartedActivity().getDataString());

        // The FAQ opens inside the app in a web view rather than through an outside intent.
        settings.findViewById(R.id.buttonSettingsFaq).performClick();
        host.settle();
        assertEquals(FaqActivity.class, host.top().getClass());
        assertEquals("http://www.coach-app.example/faq_android", shadowOf(((android.webkit.WebView) host.top().findViewById(R.id.activity_main_webview))).getLastLoadedUrl());
        host.top().finish();
        host.settle();

        // The policy link is a ClickableSpan inside the text, so its first span is fired directly
        // instead of clicking the view.
        TextView policy = settings.findViewById(R.id.textViewImpressum);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        host.settle();
        assertEquals(PrivatePolicyActivity.class, host.top().getClass());
    }
}
