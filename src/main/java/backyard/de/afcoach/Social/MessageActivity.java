/*
 * Chat screen for one conversation, the nachrichten_parent passed in the intent. Stored messages
 * are shown first from the local database; sychMessages() then fetches the conversation from the
 * server, updates rows already stored, inserts new ones, sends read flags for them and reloads the
 * list. Sending encrypts the text, adds it to the list, and SendMessage posts it; on success the
 * server's parentID is saved and another sync follows. A local "gcmNotification" broadcast also
 * starts a sync while the receiver is registered.
 */
package backyard.de.afcoach.Social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backyard.de.Entities.nachrichten;
import backyard.de.Entities.nachrichten_parent;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity  {
    /**
     * Name of the other participant, used as the screen title; it is static, so all instances
     * share one value.
     */
    static String sender = null;
    static Random rand = new Random();
	private ListView mListView;
	AwesomeAdapter adapter;
	/**
	 * The same list object the adapter displays; loadData() rebuilds it and addNewMessage()
	 * appends to it.
	 */
	ArrayList<Message> messages;
    nachrichten_parent currentParent;
    DatabaseHelper dbHelper;
    /**
     * Tells SendMessage which side of currentParent is the current user, so it can swap sender and
     * receiver.
     */
    boolean selfIsSender;
    int idUser;
    /**
     * Set true when loadData() finds no stored messages for this conversation.
     */
    boolean isNew = false;

    List<nachrichten> messageList;

	EditText text;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        text=(EditText) findViewById(R.id.text);
        dbHelper = new DatabaseHelper(getApplicationContext());

        // The intent must carry "currentParent"; the next step dereferences it.
        currentParent = (nachrichten_parent) getIntent().getSerializableExtra("currentParent");
        idUser = Utilities.parseInt(AccountManager.sharedInstance().getUserIdString());

        // Example: with user id 7 and parent sender 7, the user is the sender and the title shows
        // the receiver's name; otherwise it shows the sender's name.
        if(currentParent.getIdSender() == idUser){
            selfIsSender = true;
            sender = currentParent.getReceiverName();
        }else{
            selfIsSender = false;
            //Jemand anderes ist der Sender
            // => Selbst ist Receiver
            sender = currentParent.getSenderName();
        }



        messages = new ArrayList<>();
        adapter = new AwesomeAdapter(this, messages);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(adapter);

        setTitle(sender);
        // Local data first for an immediate list, then the server sync, which reloads the list
        // when it finishes.
        loadData();
        sychMessages();
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume and removed in onDestroy; each broadcast only
        // triggers a full sync.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("gcmNotification"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        dbHelper.closeDB();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message: " + intent.getStringExtra("message"));

            sychMessages();
        }
    };

    /**
     * Rebuilds the list from the database; a row counts as the user's own when its sender id
     * matches the logged-in user. Clearing also drops rows added locally by sendMessage until a
     * sync brings them back from the server.
     */
    private void loadData(){
        messages.clear();
        messageList = dbHelper.getNachrichtenFromParent(currentParent.getIdNachrichten_parent());
        for(nachrichten nachrichtTmp : messageList){
            if(nachrichtTmp.getIdSender() == idUser){
                messages.add(new Message(nachrichtTmp.getMessage(), true, nachrichtTmp));
            }else{
                messages.add(new Message(nachrichtTmp.getMessage(), false, nachrichtTmp));
            }
        }
        if(messageList.size() == 0){
            isNew = true;
        }
        adapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the ListView has taken in the new row count.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                mListView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Asks the server for all messages of the current parent and merges them into the local
     * database.
     */
    private void sychMessages(){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command","getChatMessages");
        headers.put("messageParentID", Integer.toString(currentParent.getIdNachrichten_parent()));


        RequestParams rp = new RequestParams(headers);

        HttpClient.sharedInstance(this).post("rest/index.php", rp, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable arg3) {
                super.onFailure(statusCode, headers, responseStr, arg3);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject timeline) {
                System.out.println(timeline.toString());
                try {
                    if (timeline.has("success")) {

                        Map<String, Object> result = JSONHelper.getMap(timeline, "success");

                        Log.d("Result", result.toString());
                        JSONObject resultTmp = timeline.getJSONObject("success");
                        // The raw array is read separately; the loop below expects each element as
                        // a HashMap with String values, and any other shape throws into the silent
                        // catch.
                        JSONArray msgArr = resultTmp.getJSONArray("MessagesArr");

                        List messageArr = JSONHelper.toList(msgArr);

                        // The database snapshot is taken once before the loop; server entries are
                        // matched to it by idNachrichten.
                        List<nachrichten> messages_db = dbHelper.getNachrichtenFromParent(currentParent.getIdNachrichten_parent());
                        //Synchronisiere Daten
                        for (Object entry : messageArr) {
                            HashMap mapTmp = (HashMap) entry;
                            boolean found = false;

                            for(nachrichten nachrichtTmp : messages_db){
                                // A message already stored gets the server's parent id and its
                                // read and sent flags set to 1, then is written back.
                                if(nachrichtTmp.getIdNachrichten() == Utilities.parseInt((String)mapTmp.get("idNachrichten"))){
                                    //Nachricht ist bereits vorhanden, bearbeite Parent
                                    nachrichtTmp.setIdNachrichten_parent(Utilities.parseInt((String)mapTmp.get("NachrichtenParent_idNachrichtenParent")));
                                    nachrichtTmp.setGelesen(1);
                                    nachrichtTmp.setGesendet(1);

                                    dbHelper.updateNachrichten(nachrichtTmp);

                                    found = true;
                                    break;
                                }
                            }

                            if(found == false) {
                                // A message not yet stored is inserted with both flags set to 1;
                                // its time string is parsed as a double, e.g. "12.5" becomes 12.5.
                                nachrichten nachrichtTmp = new nachrichten(
                                        Utilities.parseInt((String) mapTmp.get("idNachrichten")),
                                        Utilities.parseInt((String) mapTmp.get("NachrichtenParent_idNachrichtenParent")),
                                        Utilities.parseInt((String) mapTmp.get("IdSender")),
                                        Utilities.parseInt((String) mapTmp.get("IdReceiver")),
                                        1,
                                        (String) mapTmp.get("SenderName"),
                                        (String) mapTmp.get("ReceiverName"),
                                        (String) mapTmp.get("message"),
                                        1,
                                        1,
                                        Double.parseDouble((String) mapTmp.get("time")));

                                dbHelper.createNachrichten(nachrichtTmp);

                                // Only newly inserted messages trigger a read flag, and
                                // sendGelesenFlag skips the user's own messages.
                                sendGelesenFlag(nachrichtTmp.getIdNachrichten(), nachrichtTmp.getIdSender());

                            }
                        }

                        (currentParent).setTime(System.currentTimeMillis() / 1000);

                        currentParent.setNeu(0);
                        dbHelper.updateNachrichtenParent(currentParent);
                        // Reloading from the database makes the synced rows replace the locally
                        // added ones.
                        loadData();
                    }else if(timeline.has("error_php")) {
                        Map<String, Object> result = JSONHelper.getMap(timeline, "error_php");

                        Log.d("Result", result.toString());
                        int errorCode = (int)result.get("code");

                        ToastErrorCode.makeTextFromErrorCode(MessageActivity.this, "", errorCode);

                    }
                } catch (Throwable t) {
                }

            }
        });
    }

    private void sendGelesenFlag(int idNachrichten, int idSender){
        // Read flags are sent only while online and only for messages written by someone else.
        if (AccountManager.sharedInstance().isOnline() == false)
            return;

        String currentUser = AccountManager.sharedInstance().getUserIdString();
        if (Utilities.parseInt(currentUser) == idSender)
            return;

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "setChatMessagesGelesen");
        headers.put("userID", currentUser);
        headers.put("messageID", Integer.toString(idNachrichten));


        RequestParams rp = new RequestParams(headers);
        // The empty handler ignores the reply.
        HttpClient.sharedInstance(this).post("rest/index.php", rp, new JsonHttpResponseHandler(){});
    }

    public void sendMessage(View view) {
		// Trimmed first, so input made only of whitespace sends nothing.
		String s = text.getText().toString().trim();

		if (s.length() > 0){
            AESCrypt crypt = new AESCrypt();

            try {
                // If encryption throws, s keeps the plain trimmed text, and that text is what gets
                // shown and sent.
                s = crypt.encryptMessage(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            text.setText("");


			//Add your message to your messages
			addNewMessage(new Message(s, true, null));

			//Send the message
			new SendMessage().execute();
		}
	}
	/***
	 * Add a message to the list and refresh the listview
	 * @param m The new message to add
	 */
	void addNewMessage(Message m){
		// The new row is shown at once and the list jumps to the last position.
		messages.add(m);
		adapter.notifyDataSetChanged();
		mListView.setSelection(messages.size() - 1);
	}

	/**
	 * The background step only reads the last message's text; the network post happens in
	 * onPostExecute on the UI thread.
	 */
	private class SendMessage extends AsyncTask<Void, String, String>{
		@Override
		protected String doInBackground(Void... arg0) {

            // The row added by sendMessage is the last element, so the result is its stored,
            // usually encrypted, text; an empty list gives "".
            return messages.isEmpty()? "" : messages.get(messages.size() -1).getMessage();
		}

		@Override
		public void onProgressUpdate(String... args){
			if (messages.get(messages.size() -1).isStatusMessage){
				messages.get(messages.size() -1).setMessage(args[0]);
				adapter.notifyDataSetChanged();
				mListView.setSelection(messages.size() - 1);
			}else{
				addNewMessage(new Message(args[0], true, null));
			}
		}

		@Override
		protected void onPostExecute(String result){
			// A status row at the end of the list is removed before the post.
			if (messages.get(messages.size() -1).isStatusMessage){
				messages.remove(messages.size() - 1);
			}

            RequestParams rp;

            // The parent's ids keep fixed roles, so when the user is the receiver the pairs are
            // swapped to keep senderID on the current user. Example: parent sender 3, receiver 7,
            // user 7 gives senderID 7 and receiverID 3.
            if(selfIsSender == true){
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("command", "sendChatMessage");
                headers.put("senderID", Integer.toString(currentParent.getIdSender()));
                headers.put("senderName", currentParent.getSenderName());
                headers.put("receiverID", Integer.toString(currentParent.getIdReceiver()));
                headers.put("receiverName",currentParent.getReceiverName());
                headers.put("message", result);
                headers.put("aes","1");


                rp = new RequestParams(headers);

            }else {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("command", "sendChatMessage");
                headers.put("receiverID", Integer.toString(currentParent.getIdSender()));
                headers.put("receiverName", currentParent.getSenderName());
                headers.put("senderID", Integer.toString(currentParent.getIdReceiver()));
                headers.put("senderName",currentParent.getReceiverName());
                headers.put("message", result);
                headers.put("aes","1");

                rp = new RequestParams(headers);

            }


            HttpClient.sharedInstance(MessageActivity.this).post("rest/index.php", rp, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable arg3) {
                    super.onFailure(statusCode, headers, responseStr, arg3);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject timeline) {
                    System.out.println(timeline.toString());
                    try {
                        if (timeline.has("success")) {

                            Map<String, Object> result = JSONHelper.getMap(timeline, "success");

                            Log.d("Result", result.toString());
                            // The server's parentID is stored so a new conversation gets its
                            // server id, and the sync then fetches the sent message back with its
                            // server record.
                            int parentID = Utilities.parseInt((String)result.get("parentID"));
                            currentParent.setIdNachrichten_parent(parentID);
                            dbHelper.updateNachrichtenParent(currentParent);
                            sychMessages();
                        }else if(timeline.has("error_php")) {
                            Map<String, Object> result = JSONHelper.getMap(timeline, "error_php");

                            Log.d("Result", result.toString());
                            int errorCode = (int)result.get("code");

                            ToastErrorCode.makeTextFromErrorCode(MessageActivity.this, "", errorCode);

                        }
                    } catch (Throwable t) {
                    }

                }
            });
		}
	}
}
