package backyard.de;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.ProgressManager;
import backyard.de.server.StubServer;

/**
 * Does the host's part for the app under Robolectric: runs the server stand-in on this machine,
 * points the app's server setting at it, starts the activities that the app starts, hands results
 * back to the activity below when one finishes, and runs the main looper until the app settles.
 */
public final class Host {

    private static StubServer server;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each activity on the stack was started with (-1: no result wanted). */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    public Host() throws Exception {
        if (server == null)
            server = StubServer.start(0);
        server.reset();
        for (Class<?> c : new Class<?>[]{AccountManager.class, ProgressManager.class, AFStopwatch.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putString("serverUrl", server.baseUrl()).commit();
    }

    public static StubServer server() {
        return server;
    }

    /** Starts an activity as the launcher would, then lets the app settle. */
    public Activity launch(Intent intent) {
        push(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void push(Intent intent, int requestCode) {
        if (!stack.isEmpty())
            stack.peek().pause().stop();
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.push(controller);
        requestCodes.push(requestCode);
        controller.setup();
    }

    /**
     * Runs the main looper (and its clock) until nothing has been started or finished for a
     * second of quiet, at most for the given time.
     */
    public void settle(Duration max) {
        long end = System.currentTimeMillis() + max.toMillis();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                // Only the app's own screens are started; other apps' intents are left as sent.
                if (next.intent.getComponent() != null) {
                    push(next.intent, next.requestCode);
                    changed = true;
                }
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int requestCode = requestCodes.pop();
                Activity finished = done.get();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (requestCode >= 0)
                        shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    stack.peek().restart().resume();
                }
                changed = true;
            }
            if (changed)
                quietSince = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void settle() {
        settle(Duration.ofSeconds(20));
    }
}
