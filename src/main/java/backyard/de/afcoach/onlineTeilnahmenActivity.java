/*
 * Shows who has answered the attendance request for one training or one match. The training or
 * match map arrives as an intent extra. On each resume, loadData posts a getTrainingCheck or
 * getMatchesCheck command to the REST endpoint and fills mTeilnahemList from the checks array of
 * the response. The list adapter renders each entry with a name, a status colour and a status
 * text. When the team's hideOnlineTeilnahmen value is 1 and the user is not a trainer, only the
 * user's own entry is listed and a notice text is shown. Tapping a row opens its detail screen
 * with that row's map.
 */
package backyard.de.afcoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Team;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class onlineTeilnahmenActivity extends AFActivity {

    private ListView mListView;
    /**
     * Raw maps from the server's checks array. The adapter holds this same list, so loadData
     * changes it in place.
     */
    private List<HashMap<String, String>> mTeilnahemList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> mCurrentTraining = null;
    private HashMap<String, String> mCurrentMatch = null;
    private AttendenceListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_online_teilnahmen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.listViewOnlineTeilnahmen);

        mAdapter = new AttendenceListAdapter(this, mTeilnahemList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                HashMap<String,String> currentTeilnahme = (HashMap<String,String>) mTeilnahemList.get(position);

                Intent intent = new Intent(onlineTeilnahmenActivity.this, DetailedOnlineAnwesenheitActivity.class);
                intent.putExtra("currentTeilnahme", currentTeilnahme);

                startActivity(intent);

            }

        });

        Intent intent = getIntent();

        // At most one of the two is set, and training wins if the intent has both. With neither
        // set, loadData returns without a request.
        if (intent.hasExtra("currentTraining")) {
            mCurrentTraining = (HashMap<String, String>)intent.getSerializableExtra("currentTraining");
        } else if  (intent.hasExtra("currentMatch")) {
            mCurrentMatch = (HashMap<String, String>)intent.getSerializableExtra("currentMatch");
        }


        // Only the parsed value 1 hides other members' entries, and only for users who are not
        // trainers.
        int hideOnlineTeilnahmenTrim = Utilities.parseInt(AccountManager.sharedInstance().getTeam().getAttribute(Team.TeamAttributes.hideOnlineTeilnahmen));

        TextView onlineTeilnahmenText = (TextView)findViewById(R.id.onlineTeilnahmenText);

        if (hideOnlineTeilnahmenTrim == 1 && !AccountManager.sharedInstance().isTrainer()) {
            onlineTeilnahmenText.setVisibility(View.VISIBLE);
        }
        else {
            onlineTeilnahmenText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so the list is fetched again whenever the screen comes back to
        // the front.
        loadData();
    }

    private void loadData() {
        // Clearing and notifying first empties the list on screen while the request is pending.
        mTeilnahemList.clear();
        mAdapter.notifyDataSetChanged();

        HashMap<String, String> postArr = new HashMap<String, String>();

        if (mCurrentTraining != null) {
            postArr.put("command", "getTrainingCheck");
            postArr.put("IdTraining", mCurrentTraining.get("idTrainings"));
            postArr.put("userID", AccountManager.sharedInstance().getUserIdString());
        } else if (mCurrentMatch != null) {
            postArr.put("command", "getMatchesCheck");
            postArr.put("IdMatch", mCurrentMatch.get("idMatches"));
            postArr.put("userID", AccountManager.sharedInstance().getUserIdString());
        }
        else
            return;

        RequestParams params = new RequestParams(postArr);

        HttpClient.sharedInstance(onlineTeilnahmenActivity.this).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            // Only the JSONObject overload handles data. The other overloads just defer to the
            // base handler.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if(response.has("success")) {
                        Log.d("Result", JSONHelper.getMap( response, "success").toString());

                        JSONObject resultJson = response.getJSONObject("success");

                        if (resultJson.has("checks")) {
                            List items = JSONHelper.toList(resultJson.getJSONArray("checks"));

                            // Read again when the response arrives, so the filter uses the team
                            // setting current at that time.
                            int hideOnlineTeilnahmenTrim = Utilities.parseInt(AccountManager.sharedInstance().getTeam().getAttribute(Team.TeamAttributes.hideOnlineTeilnahmen));

                            for (HashMap<String, String> item : (List<HashMap<String, String>>) items) {

                                // Entries with a missing or empty Users_idUsers are skipped.
                                if (item.get("Users_idUsers")!= null && !item.get("Users_idUsers").isEmpty()) {

                                    if (hideOnlineTeilnahmenTrim == 1 && !AccountManager.sharedInstance().isTrainer()) {
                                        // Under the hide setting, an entry is kept only when its
                                        // parsed user id equals the logged-in user's id.
                                        if (Utilities.parseInt(item.get("Users_idUsers")) == AccountManager.sharedInstance().getUserId()) {
                                            mTeilnahemList.add(item);

                                        }
                                    }
                                    else {
                                        mTeilnahemList.add(item);

                                    }

                                }
                            }

                            mAdapter.notifyDataSetChanged();

                        }
                    } else if(response.has("error_php")) {
                        Log.d("Result", JSONHelper.getMap( response, "error_php").toString());
                    }
                } catch (Throwable tx) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the up arrow handled
        // below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class AttendenceListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<HashMap<String, String>> items;

        public AttendenceListAdapter(Activity activity, List<HashMap<String, String>> items) {
            this.activity = activity;
            this.items  = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched lazily on the first getView call and then reused.
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_item_color, null);

            // The background is reset on every call, because convertView may be a recycled row.
            convertView.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));

            TextView labelView = (TextView) convertView.findViewById(R.id.textLabel);
            TextView detailView = (TextView) convertView.findViewById(R.id.detailedText);
            View colorView = (View) convertView.findViewById(R.id.colorView);
            TextView commentText = (TextView) convertView.findViewById(R.id.containsComment);

            final HashMap<String, String> mapAttendence = items.get(position);
            String labelText = mapAttendence.get("vorname") + " " + mapAttendence.get("name");
            labelView.setText(labelText);

            // teilnahme_enum 200 means attending (green) and 100 means not attending (red). Any
            // other value shows white with the no-decision text.
            int teilnahmeEnum = Utilities.parseInt(mapAttendence.get("teilnahme_enum"));
            switch (teilnahmeEnum) {
                case 200:
                    colorView.setBackgroundColor(getResources().getColor(R.color.GREEN_COLOR));
                    detailView.setText(getText(R.string.nimmt_teil));

                    break;
                case 100:
                    colorView.setBackgroundColor(getResources().getColor(R.color.RED_COLOR));
                    detailView.setText(getText(R.string.nimmt_nicht_teil));

                    break;
                default:
                    colorView.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));
                    detailView.setText(getText(R.string.noch_keine_entscheidung));
                    break;
            }

            // The logged-in user's own row shows the Ich string instead of the first and last
            // name.
            if (Utilities.parseInt(mapAttendence.get("Users_idUsers")) == AccountManager.sharedInstance().getUserId()) {
                labelView.setText(getText(R.string.Ich));
            }

            // Only the presence of the comments key matters, not its value. INVISIBLE keeps the
            // marker's space in the row layout.
            if (mapAttendence.containsKey("comments")) {
                commentText.setVisibility(View.VISIBLE);
            }
            else {
                commentText.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }


}
