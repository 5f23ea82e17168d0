package backyard.de.Account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backyard.de.Host;
import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void playerLogsInAndSeesHisTeam() throws Exception {
        Host host = new Host();
        Map<String, String> ids = host.seedClub("0");
        host.startAndLogin("user@test.de", "geheim");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(ids.get("idUsers"), AccountManager.sharedInstance().getUserIdString());
        assertEquals(ids.get("idTeam"), AccountManager.sharedInstance().teamIdString());
    }
}
