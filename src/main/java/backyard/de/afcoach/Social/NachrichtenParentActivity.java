/*
 * Shows the current user's chat threads (parent records), first from the local database and then
 * merged with the server. Each onStart builds the adapter, attaches it, loads the rows from the
 * database into parentList, and starts syncParents. syncParents updates the stored records that
 * match a server entry by sender and receiver and inserts the rest, reloading the list as it goes.
 * A local "gcmNotification" broadcast starts the same sync again. The add item opens
 * NachrichtenMemberPicker, and tapping a row opens MessageActivity with that thread. The adapter
 * reads the shared parentList field, and dbHelper stays open from onCreate until onDestroy.
 */
package backyard.de.afcoach.Social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backyard.de.Account.LoginActivity;
import backyard.de.Entities.nachrichten_parent;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NachrichtenParentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate and closed in onDestroy; loadData, syncParents and their callbacks all
     * go through it.
     */
    DatabaseHelper dbHelper;
    /**
     * Replaced on every onStart by loadListData.
     */
    SectionAdapter listAdapter;
    HeaderListView listViewMatches;
    /**
     * Set by loadData and read by the adapter by row index; it is null until the first load, which
     * numberOfRows treats as zero rows.
     */
    List<nachrichten_parent> parentList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatparent);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listViewMatches = (HeaderListView) findViewById(R.id.listViewChatParents);

        dbHelper = new DatabaseHelper(getApplicationContext());
        // Registered here and unregistered in onDestroy, so broadcasts are received for the whole
        // life of the activity, including while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("gcmNotification"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_add item that opens the member picker.
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.menu_detailed_online_anwesenheit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int itemId = item.getItemId();
        // Home closes the screen, and action_add opens the member picker; both are reported as
        // handled.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_add) {
            onButtonChatParentsNeu();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter must exist before it is attached and before loadData calls
        // notifyDataSetChanged on it. Local rows appear first, then syncParents updates them from
        // the server.
        loadListData();
        listViewMatches.setAdapter(listAdapter);
        loadData();
        syncParents();

    }

    /**
     * The picker may create a local thread and finish, which brings this activity's onStart back
     * to show it.
     */
    public void onButtonChatParentsNeu() {
        Intent intent = new Intent(this, NachrichtenMemberPicker.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed together with the database close, so a later broadcast cannot
        // start a sync here.
        dbHelper.closeDB();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Empties the previous list, then, only when online, replaces it with the database rows for
     * the current user and refreshes the view.
     */
    public void loadData() {
        if (parentList != null)
            parentList.clear();

        if (AccountManager.sharedInstance().isOnline()) {
            int idCurrentUser = Utilities.parseInt(AccountManager.sharedInstance().getUserIdString());
            parentList = dbHelper.getNachrichtenParentFromUser(idCurrentUser);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When offline, asks the user to log in (Ja opens LoginActivity, Abbrechen only dismisses the
     * dialog) and returns. Otherwise it requests the user's chat parents from the server.
     */
    private void syncParents() {
        if (!AccountManager.sharedInstance().isOnline()) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle))
                    .setTitle(getText(R.string.Hinweis))
                    .setMessage(getText(R.string.LoginString))
                    .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(NachrichtenParentActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getText(R.string.Abbrechen), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
            return;
        }
        String userId = AccountManager.sharedInstance().getUserIdString();
        final int idCurrentUser = Utilities.parseInt(userId);


        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("command", "getChatMessageParent");
        parameters.put("userID", userId);

        RequestParams params = new RequestParams(parameters);

        HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request shows the same login prompt as the offline case.
                new AlertDialog.Builder(new ContextThemeWrapper(NachrichtenParentActivity.this, R.style.MyAlertDialogStyle))
                        .setTitle(getText(R.string.Hinweis)).setMessage(getText(R.string.LoginString))
                        .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(NachrichtenParentActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getText(R.string.Abbrechen), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                System.out.println(json.toString());
                try {

                    if (json.has("success")) {
                        Map<String, Object> map = JSONHelper.getMap(json, "success");
                        Log.d("Result", map.toString());

                        JSONObject success = json.getJSONObject("success");
                        // Each element is read as a map of strings with the keys IdSender,
                        // IdReceiver, time, idNachrichtenParent, SenderName and ReceiverName.
                        JSONArray jsonArrayMessages = success.getJSONArray("MessageParentsArr");

                        List<HashMap<String, String>> resultArr = JSONHelper.toList(jsonArrayMessages);
                        // The stored records are read once, before the loop, so entries inserted
                        // during this loop are not matched again; two server entries with the same
                        // pair are therefore both inserted.
                        List<nachrichten_parent> tempParents = dbHelper.getNachrichtenParentFromUser(idCurrentUser);

                        for (HashMap temp : resultArr) {
                            boolean found = false;
                            for (nachrichten_parent currentParent : tempParents) {
                                // A match needs the same sender and the same receiver in the same
                                // direction; a pair stored the other way round is not matched and
                                // is inserted as a new record.
                                if (currentParent.getIdSender() == Utilities.parseInt((String) temp.get("IdSender")) && currentParent.getIdReceiver() == Utilities.parseInt((String) temp.get("IdReceiver"))) {

                                    // Current time in seconds, to compare with the server's
                                    // "time".
                                    double currentTime = System.currentTimeMillis() / 1000;

                                    // Marked as new if the server time is at most two seconds in the past
                                    double cur = 2;
                                    boolean neu = false;
                                    // For example, at now = 1000, a server time of 998 gives 998 +
                                    // 2 = 1000 >= 1000, so the thread is marked new; a time of 997
                                    // is not.
                                    if (Double.parseDouble((String) temp.get("time")) + cur >= currentTime)
                                        neu = true;
                                    found = true;
                                    // Server id and time overwrite the local values, such as the
                                    // zeros written by the member picker.
                                    currentParent.setIdNachrichten_parent(Utilities.parseInt((String) temp.get("idNachrichtenParent")));
                                    currentParent.setTime(Double.parseDouble((String) temp.get("time")));
                                    currentParent.setNeu(neu ? 1 : 0);
                                    dbHelper.updateNachrichtenParent(currentParent);
                                    break;
                                }
                            }
                            // A pair not yet stored is inserted with the server values and always
                            // flagged new (1).
                            if (!found) {
                                nachrichten_parent parent = new nachrichten_parent(Utilities.parseInt((String) temp.get("idNachrichtenParent")), Utilities.parseInt((String) temp.get("IdSender")), Utilities.parseInt((String) temp.get("IdReceiver")), (String) temp.get("SenderName"), (String) temp.get("ReceiverName"), idCurrentUser, Double.parseDouble((String) temp.get("time")), 1);
                                dbHelper.createNachrichtenParent(parent);
                            }

                            // Rereads parentList from the database after each server entry, so the
                            // view follows the writes made so far.
                            loadData();
                        }
                        return;
                    } else if (json.has("error_php")) {
                        Map<String, Object> map = JSONHelper.getMap(json, "error_php");
                        Log.d("Result", map.toString());
                        // The cast expects an integer code; any other type lands in the catch
                        // below.
                        int errorCode = (Integer) map.get("code");
                        ToastErrorCode.makeTextFromErrorCode(NachrichtenParentActivity.this, "", errorCode);

                    }
                } catch (Throwable t) {
                    // Parse errors end the sync silently; records already updated or inserted
                    // before the error stay in the database.
                    return;
                }

            }
        });
    }

    /**
     * Every "gcmNotification" broadcast triggers a full syncParents; the "message" extra is only
     * logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            syncParents();
        }
    };

    //# Mark - SectionListAdapter
    private void loadListData() {
        // One section with a "Chats" header, and one row per entry of parentList.
        listAdapter = new SectionAdapter() {

            public int numberOfSections() {
                return 1;
            }

            public int numberOfRows(int section) {
                // parentList is null before the first loadData, which shows as an empty list.
                if (parentList != null) {
                    return parentList.size();
                } else {
                    return 0;
                }
            }

            public Object getRowItem(int section, int row) {
                return null;
            }

            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            public View getRowView(int section, int row, View convertView,
                                   ViewGroup parent) {

                if (convertView == null) {
                    convertView = NachrichtenParentActivity.this.getLayoutInflater()
                            .inflate(R.layout.simple_list_item_2_image, null);
                }
                convertView.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));
                nachrichten_parent parent2 = parentList.get(row);
                // When offline, the view is returned with only its background set, so a recycled
                // view keeps its earlier contents.
                if (!AccountManager.sharedInstance().isOnline()) return convertView;
                int idUser;

                // The row shows the other party. For example, for current user 5 and a parent with
                // sender 5 and receiver 9, it shows the receiver's name and loads
                // Foto_UserID_9.png.
                if (Utilities.parseInt(AccountManager.sharedInstance().getUserIdString()) == parent2.getIdSender()) {
                    idUser = parent2.getIdReceiver();
                    ((TextView) convertView.findViewById(R.id.text1)).setText(parent2.getReceiverName());
                } else {
                    idUser = parent2.getIdSender();
                    ((TextView) convertView.findViewById(R.id.text1)).setText(parent2.getSenderName());
                }

                // The green indicator shows only for threads whose new flag is 1.
                if (parent2.getNeu() == 1) {
                    convertView.findViewById(R.id.green_led).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.green_led).setVisibility(View.GONE);
                }

                // A time of 0, such as in a thread made by the picker and not yet synced, shows an
                // empty second line.
                if (parent2.getTime() > 0) {
                    ((TextView) convertView.findViewById(R.id.text2)).setText(Utilities.sharedInstance().getDateString(parent2.getTime()));
                } else {
                    ((TextView) convertView.findViewById(R.id.text2)).setText("");
                }

                ((TextView) convertView.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                ((TextView) convertView.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));

                SmartImageView imageViewChatUserPhoto = (SmartImageView) convertView.findViewById(R.id.imageViewChatUserPhoto);
                // The photo file is named after the other user's id, and HttpClient turns that
                // name into the image URL.
                String png = "Foto_UserID_" + Integer.toString(idUser) + ".png";

                imageViewChatUserPhoto.setImageUrl(HttpClient.sharedInstance(NachrichtenParentActivity.this).logoUrlForSaisonImage(png));


                return convertView;

            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);
                // The whole record is passed as the "currentParent" extra; putExtra accepts it
                // only because nachrichten_parent is Serializable or Parcelable.
                nachrichten_parent clickedParent = parentList.get(row);
                Intent intent = new Intent(NachrichtenParentActivity.this, MessageActivity.class);
                intent.putExtra("currentParent", clickedParent);
                startActivity(intent);


            }

            @Override
            public View getSectionHeaderView(int section, View convertView,
                                             ViewGroup parent) {

                if (convertView == null) {
                    // The header view type is 0, so simple_list_item_1 is inflated; its TextView
                    // root is what the cast below expects.
                    if (getSectionHeaderItemViewType(section) == 0) {
                        convertView = NachrichtenParentActivity.this.getLayoutInflater()
                                .inflate(android.R.layout.simple_list_item_1, null);
                    } else {
                        convertView = NachrichtenParentActivity.this.getLayoutInflater()
                                .inflate(android.R.layout.simple_list_item_2, null);
                    }
                }
                TextView textView = (TextView) convertView;

                textView.setText(R.string.Chats);
                textView.setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                return convertView;
            }

            public int getSectionHeaderViewTypeCount() {
                return 2;
            }

            public int getSectionHeaderItemViewType(int section) {
                return 0;
            }

        };

    }

}
