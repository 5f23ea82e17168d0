package backyard.de.afcoach;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backyard.de.Host;
import backyard.de.afcoach.Intro.AFIntroActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheIntro() throws Exception {
        Host host = new Host();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(AFIntroActivity.class, host.top().getClass());
    }
}
