package backyard.de;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import backyard.de.Account.LoginActivity;
import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.ProgressManager;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.R;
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
        reachable(true);
    }

    /** Points the app's server setting at the server, or at an address of it that answers nothing. */
    public static void reachable(boolean reachable) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putString("serverUrl", server.baseUrl() + (reachable ? "" : "offline/")).commit();
    }

    public static StubServer server() {
        return server;
    }

    public static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    /**
     * Seeds the server with a club (password "club"), its team "1. Mannschaft" (holder: a trainer)
     * with a season, and a user "user@test.de" (password "geheim") of the given role who is a
     * member of the club with team permission state 2 and linked to a player of the team.
     * The ids are kept under idClub, idTeam, idSeason, idUsers, idTrainer, idVirtualPlayer.
     */
    public Map<String, String> seedClub(String role) throws Exception {
        AESCrypt aes = new AESCrypt();
        Map<String, String> ids = new HashMap<>();
        ids.put("idTrainer", server.insert("Users", row("username", "trainer@test.de", "pass", aes.encrypt2("geheim"), "role", "1", "vorname", "Tom", "name", "Trainer", "foto", "")));
        ids.put("idClub", server.insert("Club", row("name", "FC Test", "password", aes.encrypt2("club"), "idHolder", ids.get("idTrainer"), "ort", "Teststadt")));
        ids.put("idUsers", server.insert("Users", row("username", "user@test.de", "pass", aes.encrypt2("geheim"), "role", role, "vorname", "Paul", "name", "Muster", "foto", "", "Club_idClub", ids.get("idClub"))));
        ids.put("idTeam", server.insert("Team", row("name", "1. Mannschaft", "Club_idClub", ids.get("idClub"), "idHolder", ids.get("idTrainer"), "shareLevel", "1", "logo", "")));
        server.insert("TeamPermissions", row("Team_idTeam", ids.get("idTeam"), "Users_idUsers", ids.get("idUsers"), "state", "2"));
        server.insert("ClubPermissions", row("Club_idClub", ids.get("idClub"), "Users_idUsers", ids.get("idUsers"), "state", "2"));
        ids.put("idSeason", server.insert("Season", row("name", "Saison 2026", "Team_idTeam", ids.get("idTeam"), "archiv", "0", "startdatum", "1767225600", "enddatum", "1798761599")));
        ids.put("idVirtualPlayer", server.insert("VirtualPlayer", row("vorname", "Paul", "nachname", "Muster", "Team_idTeam", ids.get("idTeam"), "Users_idUsers", ids.get("idUsers"), "position", "1", "nummer", "10", "foto", "")));
        return ids;
    }

    /**
     * Starts the app as on a later start (intro done), logs in on the login screen with the
     * given name and password, and lets the app settle.
     */
    public Activity startAndLogin(String user, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putInt("firstTime", 100).commit();
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        LoginActivity login = (LoginActivity) top();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.onLoginButtonClicked(null);
        settle();
        return top();
    }

    /** Starts an activity as the launcher would, then lets the app settle. */
    public Activity launch(Intent intent) {
        push(intent, -1);
        settle();
        return top();
    }

    /** The user leaves the app and comes back to it: the top screen stops, restarts and resumes. */
    public Activity leaveAndReturn() {
        stack.peek().pause().stop();
        stack.peek().restart().resume();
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
     * Runs the main looper (and its clock) until nothing has been started or finished and the
     * server has answered nothing for a second of quiet, at most for the given time.
     */
    public void settle(Duration max) {
        long end = System.currentTimeMillis() + max.toMillis();
        long quietSince = System.currentTimeMillis();
        int answered = server.handledRequests();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = answered != server.handledRequests();
            answered = server.handledRequests();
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
                // As on a device: the finished screen pauses, the one below gets the result and
                // comes back, and only then the finished one stops.
                done.pause();
                if (!stack.isEmpty()) {
                    if (requestCode >= 0)
                        shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    stack.peek().restart().resume();
                }
                done.stop().destroy();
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
