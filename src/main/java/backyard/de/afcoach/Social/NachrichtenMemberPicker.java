/*
 * Lets the user pick a club member to start a chat with. onCreate builds a HeaderListView in code
 * and opens the database, then loadData asks the server for all members of the current club. The
 * successful response is turned into one row per member, without the current user, by loadList.
 * Tapping a member creates a local chat parent record and closes the picker, unless a record with
 * that member already exists. The database helper opened in onCreate is used by the row-click
 * handler and closed in onDestroy.
 */
package backyard.de.afcoach.Social;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NachrichtenMemberPicker extends Activity {

    /**
     * Opened in onCreate and closed in onDestroy; only the row-click handler reads and writes
     * through it.
     */
    DatabaseHelper dbHelper;
    HeaderListView list;
    /**
     * Filled by loadList with maps holding "UserId" and "Name"; because the current user is
     * filtered out, a row index refers to this list, not to the server arrays.
     */
    List<HashMap<String, String>> resultList;

    public NachrichtenMemberPicker() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.closeDB();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in code and set as the whole content view, so no layout resource is
        // involved.
        list = new HeaderListView(this);
        list.setBackgroundColor(this.getResources().getColor(R.color.MAIN_GREW_COLOR));
        dbHelper = new DatabaseHelper(getApplicationContext());
        setContentView(list);
        loadData();
    }

    /**
     * The up/home item closes the picker and reports the event as handled; any other item goes to
     * the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Runs only when the account is online and has a club id above 0; otherwise no request is sent
     * and the list stays without an adapter.
     */
    private void loadData() {

        if (AccountManager.sharedInstance().isOnline()) {
            final int idCurrentUser = Utilities.parseInt(AccountManager.sharedInstance().getUserIdString());
            final int currentClubId = AccountManager.sharedInstance().clubId();
            if (currentClubId > 0) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("command", "getAllClubMembers");
                parameters.put("vereinID", Integer.toString(AccountManager.sharedInstance().clubId()));
                RequestParams params = new RequestParams(parameters);
                // The post is asynchronous, so the rows appear only once onSuccess has run
                // loadList.
                HttpClient.sharedInstance(this).post("rest/index.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        // On failure nothing is shown and no rows are added.
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        System.out.println(json.toString());
                        try {

                            // A successful answer carries two arrays, "UserIds" and "Names", which
                            // are paired by index.
                            if (json.has("success")) {
                                Map<String, Object> map = JSONHelper.getMap(json, "success");
                                Log.d("Result", map.toString());

                                JSONObject success = json.getJSONObject("success");
                                JSONArray userIdArray = success.getJSONArray("UserIds");
                                JSONArray userNamArray = success.getJSONArray("Names");

                                List<String> userIds = JSONHelper.toList(userIdArray);
                                List<String> userNames = JSONHelper.toList(userNamArray);

                                loadList(userIds, userNames);
                                return;
                            } else if (json.has("error_php")) {
                                Map<String, Object> map = JSONHelper.getMap(json, "error_php");
                                Log.d("Result", map.toString());
                                int errorCode = (Integer) map.get("code");
                                ToastErrorCode.makeTextFromErrorCode(NachrichtenMemberPicker.this, "", errorCode);

                            }
                        } catch (Throwable t) {
                            // Any parsing problem, such as a missing key, a wrong type, or a names
                            // array shorter than the ids array, ends here silently, and the list
                            // is left as it was.
                            return;
                        }

                    }
                });
            }
        }
    }

    /**
     * Rebuilds resultList and installs a fresh adapter. For example, with ids ["3","7","9"] and
     * current user 7, resultList holds users 3 and 9, so row 1 shows user 9.
     */
    private void loadList(List<String> userIds, List<String> userNames) {
        if (!AccountManager.sharedInstance().isOnline()) return;
        int idCurrentUser = Utilities.parseInt(AccountManager.sharedInstance().getUserIdString());
        resultList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < userIds.size(); i++) {
            HashMap<String, String> tempMap = new HashMap<String, String>();
            tempMap.put("UserId", userIds.get(i));
            tempMap.put("Name", userNames.get(i));
            if (Utilities.parseInt(userIds.get(i)) != idCurrentUser) {
                resultList.add(tempMap);
            }
        }

        // One section with a header, and one row per entry of resultList.
        SectionAdapter adapter = new SectionAdapter() {

            public int numberOfSections() {
                return 1;
            }

            public int numberOfRows(int section) {
                return resultList.size();
            }

            public Object getRowItem(int section, int row) {
                return null;
            }

            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            public View getRowView(int section, int row, View convertView,
                                   ViewGroup parent) {

                // A recycled row view is reused and only inflated when none is passed in.
                if (convertView == null) {
                    convertView = NachrichtenMemberPicker.this.getLayoutInflater()
                            .inflate(android.R.layout.simple_list_item_1, null);
                }
                convertView.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));
                // Since there is a single section, the row index maps straight onto resultList.
                HashMap<String, String> tempMap = resultList.get(row);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(tempMap.get("Name"));
                ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));

                return convertView;

            }

            public View getSectionHeaderView(int section, View convertView,
                                             ViewGroup parent) {

                if (convertView == null) {
                    // The header view type here is 0, so simple_list_item_1 is inflated; its root
                    // is a TextView, which the cast below depends on.
                    if (getSectionHeaderItemViewType(section) == 0) {
                        convertView = NachrichtenMemberPicker.this.getLayoutInflater()
                                .inflate(android.R.layout.simple_list_item_1, null);
                    } else {
                        convertView = NachrichtenMemberPicker.this.getLayoutInflater()
                                .inflate(android.R.layout.simple_list_item_2, null);
                    }
                }
                TextView textView = (TextView) convertView;

                textView.setText(R.string.ChatNeuSpieler);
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

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

                // A chat counts as existing when any stored parent of the current user has the
                // clicked member as either sender or receiver. In that case the tap does nothing
                // and the picker stays open.
                final HashMap<String, String> clickedMap = resultList.get(row);
                final int idCurrentUser = Utilities.parseInt(AccountManager.sharedInstance().getUserIdString());

                final String nachnameSender = AccountManager.sharedInstance().getUserNachname();
                final String nameSender = AccountManager.sharedInstance().getUserVorname() + " " + nachnameSender;

                List<nachrichten_parent> parents = dbHelper.getNachrichtenParentFromUser(idCurrentUser);

                // Only create a new chat if none exists with this member yet
                boolean found = false;

                for (nachrichten_parent currentParent : parents) {
                    if (currentParent.getIdReceiver() == Utilities.parseInt(clickedMap.get("UserId")) || currentParent.getIdSender() == Utilities.parseInt(clickedMap.get("UserId"))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Same argument order as the sync in NachrichtenParentActivity: parent id,
                    // sender, receiver, sender name, receiver name, current user id, time, new
                    // flag. Id 0 and time 0 stay until that sync matches this sender/receiver pair
                    // and copies in the server values.
                    nachrichten_parent newParent = new nachrichten_parent(0, idCurrentUser, Utilities.parseInt(clickedMap.get("UserId")), nameSender, clickedMap.get("Name"), idCurrentUser, 0, 0);
                    dbHelper.createNachrichtenParent(newParent);
                    // When the picker was opened from NachrichtenParentActivity, finishing runs
                    // that activity's onStart again, which reloads the list from the database.
                    finish();
                }

            }
        };
        list.setAdapter(adapter);
    }

}
