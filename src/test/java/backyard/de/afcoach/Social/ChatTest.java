/*
 * Tests the chat screens against both the server behind Host.server() and the local database. It
 * covers the chat list, which merges cached and server chats, starting a chat through the member
 * picker, and reading and sending messages. Messages are stored encrypted with AESCrypt but shown
 * as plain text. Each test must call seed first, since seed fills ids and the two member ids.
 * openChats logs in and opens the list from the drawer, and chats reduces that list to names with
 * a "(neu)" marker.
 */
package backyard.de.afcoach.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static backyard.de.afcoach.Ui.drawer;
import static backyard.de.afcoach.Ui.find;
import static backyard.de.afcoach.Ui.row;
import static backyard.de.afcoach.Ui.tapRow;
import static backyard.de.afcoach.Ui.text;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backyard.de.Entities.nachrichten_parent;
import backyard.de.Host;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.MainActivity;
import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Set in the constructor, and JUnit builds one instance per test, so each test gets its own
     * Host.
     */
    private final Host host;
    private Map<String, String> ids;
    private String mia;
    private String ben;

    public ChatTest() throws Exception {
        host = new Host();
    }

    /** Seeds the club with the user and two more members, Mia and Ben. */
    private void seed() throws Exception {
        ids = host.seedClub("0");
        mia = Host.server().insert("Users", Host.row("username", "mia@test.de", "vorname", "Mia", "name", "Mitglied", "role", "0", "Club_idClub", ids.get("idClub")));
        ben = Host.server().insert("Users", Host.row("username", "ben@test.de", "vorname", "Ben", "name", "Bauer", "role", "0", "Club_idClub", ids.get("idClub")));
    }

    private NachrichtenParentActivity openChats() throws Exception {
        MainActivity main = (MainActivity) host.startAndLogin("user@test.de", "geheim");
        drawer(main).get("Chat").performClick();
        host.settle();
        return (NachrichtenParentActivity) host.top();
    }

    private static ListView list(android.app.Activity activity) {
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /** The rows of a screen's list below its header: name (and "new" when the green light is on). */
    private static List<String> chats(NachrichtenParentActivity chats) {
        ListView list = list(chats);
        List<String> rows = new ArrayList<>();
        // Starts at 1 because position 0 is the list's header; the suffix is added only while the
        // green light view is visible.
        for (int i = 1; i < list.getCount(); i++)
            rows.add(text(row(list, i), R.id.text1) + (row(list, i).findViewById(R.id.green_led).getVisibility() == View.VISIBLE ? " (neu)" : ""));
        return rows;
    }

    @Test
    public void chatsFromTheLocalCacheAreMergedWithTheServer() throws Exception {
        seed();
        // The chat cached locally has id 0; after the merge it must take the server's id instead
        // of standing as a second entry.
        long now = System.currentTimeMillis() / 1000;
        // Known here from earlier and on the server; Ben's chat is on the server only.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).createNachrichtenParent(new nachrichten_parent(0,
                Integer.parseInt(ids.get("idUsers")), Integer.parseInt(mia), "Paul Muster", "Mia Mitglied", Integer.parseInt(ids.get("idUsers")), 0, 0));
        // The server copy of that cached chat is an hour old, while the second member's chat is
        // newest, so it leads the list.
        String withMia = Host.server().insert("NachrichtenParent", Host.row("IdSender", ids.get("idUsers"), "IdReceiver", mia,
                "SenderName", "Paul Muster", "ReceiverName", "Mia Mitglied", "time", Long.toString(now - 3600)));
        Host.server().insert("NachrichtenParent", Host.row("IdSender", ben, "IdReceiver", ids.get("idUsers"),
                "SenderName", "Ben Bauer", "ReceiverName", "Paul Muster", "time", Long.toString(now)));
        NachrichtenParentActivity chats = openChats();

        // The newest chat comes first and is the only one with the new marker.
        assertEquals("[Ben Bauer (neu), Mia Mitglied]", chats(chats).toString());
        List<nachrichten_parent> cached = new DatabaseHelper(RuntimeEnvironment.getApplication()).getNachrichtenParentFromUser(Integer.parseInt(ids.get("idUsers")));
        assertEquals(2, cached.size());
        // Two cached entries after the merge, the second holding the server id of the chat that
        // was cached before.
        assertEquals(Integer.parseInt(withMia), cached.get(1).getIdNachrichten_parent());

        // A new chat that a message notification tells of is synced into the open list.
        String tom = Host.server().insert("Users", Host.row("username", "tom@test.de", "vorname", "Tom", "name", "Torwart", "role", "0", "Club_idClub", ids.get("idClub")));
        Host.server().insert("NachrichtenParent", Host.row("IdSender", tom, "IdReceiver", ids.get("idUsers"),
                "SenderName", "Tom Torwart", "ReceiverName", "Paul Muster", "time", Long.toString(now + 60)));
        // A local gcmNotification broadcast makes the open list sync again; the new chat, timed a
        // minute ahead, joins at the top while the previous top chat loses its marker.
        LocalBroadcastManager.getInstance(chats).sendBroadcast(new Intent("gcmNotification").putExtra("message", "Tom Torwart"));
        host.settle();
        assertEquals("[Tom Torwart (neu), Ben Bauer, Mia Mitglied]", chats(chats).toString());
    }

    @Test
    public void startsAChatWithAClubMemberAndSendsAnEncryptedMessage() throws Exception {
        seed();
        NachrichtenParentActivity chats = openChats();
        // The add action opens the member picker, whose three rows have the second club member at
        // position 1.
        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        host.settle();
        NachrichtenMemberPicker picker = (NachrichtenMemberPicker) host.top();
        ListView members = list(picker);
        assertEquals(3, members.getCount());
        assertEquals("Mia Mitglied", text(row(members, 1), android.R.id.text1));
        tapRow(members, 1);
        host.settle();
        // Picking returns to the same list instance, which now holds the new chat.
        assertEquals(chats, host.top());
        assertEquals("[Mia Mitglied]", chats(chats).toString());

        tapRow(list(chats), 1);
        host.settle();
        MessageActivity messages = (MessageActivity) host.top();
        ((EditText) messages.findViewById(R.id.text)).setText("Hallo Mia");
        // The send button is the Button that shares the text field's parent.
        find((View) messages.findViewById(R.id.text).getParent(), Button.class).performClick();
        host.settle();

        Map<String, String> sent = Host.server().rows("Nachrichten").get(0);
        // The stored message equals a fresh encryption of the same text and differs from the plain
        // text, so encryption here must give the same output each time.
        assertEquals(new AESCrypt().encryptMessage("Hallo Mia"), sent.get("message"));
        assertNotEquals("Hallo Mia", sent.get("message"));
        assertEquals(mia, sent.get("IdReceiver"));
        assertEquals(ids.get("idUsers"), sent.get("IdSender"));
        ListView thread = list(messages);
        assertEquals(1, thread.getCount());
        // The thread shows the sent message decrypted.
        assertEquals("Hallo Mia", text(row(thread, 0), R.id.message_text));
    }

    @Test
    public void readsTheMessagesOfAChatWhichAreMarkedRead() throws Exception {
        seed();
        AESCrypt aes = new AESCrypt();
        long now = System.currentTimeMillis() / 1000;
        // Two unread encrypted messages, flagged aes "1" and timed one second apart, so they show
        // in insertion order.
        String parent = Host.server().insert("NachrichtenParent", Host.row("IdSender", ben, "IdReceiver", ids.get("idUsers"),
                "SenderName", "Ben Bauer", "ReceiverName", "Paul Muster", "time", Long.toString(now - 59)));
        String[] texts = {"Kommst du?", "Um 18 Uhr"};
        for (int i = 0; i < texts.length; i++)
            Host.server().insert("Nachrichten", Host.row("NachrichtenParent_idNachrichtenParent", parent, "IdSender", ben, "IdReceiver", ids.get("idUsers"),
                    "SenderName", "Ben Bauer", "ReceiverName", "Paul Muster", "message", aes.encryptMessage(texts[i]), "aes", "1", "gelesen", "0", "time", Long.toString(now - 60 + i)));
        NachrichtenParentActivity chats = openChats();
        tapRow(list(chats), 1);
        host.settle();
        MessageActivity messages = (MessageActivity) host.top();

        ListView thread = list(messages);
        // The first row shows the sender's name and the decrypted text.
        assertEquals("Ben Bauer: Kommst du?", text(row(thread, 0), R.id.message_user) + ": " + text(row(thread, 0), R.id.message_text));
        assertEquals("Um 18 Uhr", text(row(thread, 1), R.id.message_text));
        // Opening the chat marks every message read on the server.
        for (Map<String, String> message : Host.server().rows("Nachrichten"))
            assertEquals("1", message.get("gelesen"));
        messages.finish();
        host.settle();
        // Back on the list, the chat no longer shows the new marker.
        assertEquals("[Ben Bauer]", chats(chats).toString());
    }
}
