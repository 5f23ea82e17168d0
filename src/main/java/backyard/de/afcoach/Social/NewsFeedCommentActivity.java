/*
 * Shows the comments on one newsfeed entry and lets the user post a new one. onCreate reads the
 * entry from the "currentFeed" intent extra and binds CommentsAdapter to commentsArr. onResume
 * redraws the list, then asks the server for the comments with command "getComments" and refills
 * commentsArr in place. sendMessage posts with command "postComment". On success it pushes a
 * notification to the other commenters, or to the entry's author, and then syncs the comments
 * again.
 */
package backyard.de.afcoach.Social;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.NewsfeedObj;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsFeedCommentActivity extends AppCompatActivity
{
    /**
     * Stays null when the intent has no "currentFeed" extra; syncComments and sendMessage then
     * return before sending anything.
     */
    NewsfeedObj currentNewsfeed = null;
    EditText text;
    /**
     * Each row is a string map with keys such as "Text", "time", "Username" and "Users_idUsers".
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     */
    ArrayList<HashMap<String, String> > commentsArr;
    CommentsAdapter adapter;

    private TextView mEmptyView;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        text = findViewById(R.id.text);

        currentNewsfeed = (NewsfeedObj)getIntent().getSerializableExtra("currentFeed");

        commentsArr = new ArrayList<>();

        // The adapter keeps a reference to commentsArr, not a copy of its current contents.
        adapter = new CommentsAdapter(this, commentsArr);

        mListView = (ListView)findViewById(R.id.listView);

        mListView.setAdapter(adapter);

        mEmptyView = (TextView) findViewById(R.id.emptyView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // loadData first shows whatever is already in the list. syncComments then refreshes it
        // asynchronously and calls loadData again when the answer arrives.
        loadData();

        syncComments();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Back button
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Tells the adapter the data changed, scrolls to the newest row and toggles the empty view. It
     * is called both on resume and after each successful sync.
     */
    private void loadData()
    {
        // list adaptor
        adapter.notifyDataSetChanged(); // notify to update views above

        scrollMyListViewToBottom();

        // The empty view shows only with zero comments, for example before the first sync answers
        // or when the server returns an empty "comments" array.
        if (commentsArr.size() == 0)
        {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void syncComments()
    {
        // Offline or without an entry, no request is made and the list keeps its current rows.
        if (!AccountManager.sharedInstance().isOnline()) return;
        if (!(currentNewsfeed != null)) return;

        String userId = AccountManager.sharedInstance().getUserIdString();

        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getComments");
        params.put("IdUser", userId);
        params.put("IdNewsFeed", currentNewsfeed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.idNewsFeed));

        RequestParams requestParams = new RequestParams(params);

        HttpClient.sharedInstance(this).post("rest/index.php", requestParams, new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response)
            {
                System.out.println(response.toString());

                try
                {
                    //Status
                    if (response.has("success"))
                    {
                        Map<String, Object> map = JSONHelper.getMap(response, "success");
                        Log.d("Result", map.toString());

                        JSONObject tmp = response.getJSONObject("success");
                        // The adapter reads each element as a HashMap<String, String>, so the
                        // converted entries are expected to have that form.
                        List commentArr = JSONHelper.toList(tmp.getJSONArray("comments"));

                        // Clearing before addAll replaces the rows rather than appending them.
                        // Syncs run on every resume and after every post, and appending would
                        // repeat rows.
                        commentsArr.clear();

                        commentsArr.addAll(commentArr);

                        loadData();
                    }
                    else if (response.has("error_php"))
                    {
                        Map<String, Object> map = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", map.toString());

                        int errorCode = (Integer)map.get("code");
                        // The server's code goes to ToastErrorCode with an empty extra text.
                        ToastErrorCode.makeTextFromErrorCode(NewsFeedCommentActivity.this, "", errorCode);
                    }

                }
                catch (Throwable e)
                {

                }
            }
        });
    }

    /**
     * Collects distinct commenter ids other than the current user. If none remain, it falls back
     * to the entry's author, unless that is the current user. Example: commenters "5", "7", "5"
     * with current user 7 give ["5"]. It runs before the re-sync, so it sees the list as it was
     * before the new comment.
     */
    private void sendNotification()
    {
        ArrayList<String> userIdArr = new ArrayList<>();

        for (HashMap<String, String> map : commentsArr)
        {
            String userId = map.get("Users_idUsers");
            // Duplicates are checked by string value, while the current user is excluded by
            // comparing the parsed int with getUserId().
            if (userIdArr.contains(userId) == false &&
                (Utilities.parseInt(map.get("Users_idUsers")) != AccountManager.sharedInstance().getUserId()))
            {
                userIdArr.add(userId);
            }
        }

        if (userIdArr.size() == 0)
        {
            //Send push for original poster
            if (currentNewsfeed.getmEntityMap().containsKey("Users_idUsers") &&
                (Utilities.parseInt((String)currentNewsfeed.getmEntityMap().get("Users_idUsers")) != AccountManager.sharedInstance().getUserId()))
            {
                userIdArr.add((String)currentNewsfeed.getmEntityMap().get("Users_idUsers"));
            }
        }

        if (userIdArr.size() > 0)
        {
            String message;

            message = getString(R.string.NewNewsfeedComment);

            // The entry's "idNewsFeed" is passed along with the resource message; nothing is sent
            // when the list is empty.
            DatabaseHelper.sendPushNotificationArr(userIdArr, message, 10, (String) currentNewsfeed.getmEntityMap().get("idNewsFeed"), 0);
        }
    }

    /**
     * Takes a View, the signature used for click handlers. The input field is cleared before the
     * online check, so text typed while offline is dropped.
     */
    public void sendMessage(View view)
    {
        String msg = text.getText().toString().trim();
        text.setText("");

        if (!AccountManager.sharedInstance().isOnline()) return;
        if (!(currentNewsfeed != null)) return;

        String userId = AccountManager.sharedInstance().getUserIdString();
        String userLastname = AccountManager.sharedInstance().getUserNachname();
        String userFirstName = AccountManager.sharedInstance().getUserVorname();

        // Built as last name, a space, then first name, from getUserNachname and getUserVorname in
        // that order.
        String username = userLastname.concat(" ").concat(userFirstName);

        HashMap<String, String> params = new HashMap<>();
        params.put("command", "postComment");
        params.put("IdUser", userId);
        params.put("IdNewsFeed", currentNewsfeed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.idNewsFeed));
        // Integer division drops the milliseconds before the conversion, so the timestamp is in
        // whole seconds.
        params.put("date", Double.toString(System.currentTimeMillis() / 1000));
        params.put("Text", msg);
        params.put("username", username);

        RequestParams requestParams = new RequestParams(params);

        HttpClient.sharedInstance(this).post("rest/index.php", requestParams, new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response)
            {
                System.out.println(response.toString());

                try
                {
                    //Status
                    if (response.has("success"))
                    {
                        Map<String, Object> map = JSONHelper.getMap(response, "success");

                        Log.d("Result", map.toString());

                        // The notification is sent first, then the list is re-fetched to show the
                        // new comment.
                        sendNotification();

                        syncComments();
                    }
                    else if (response.has("error_php"))
                    {
                        Map<String, Object> map = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", map.toString());

                        int errorCode = (Integer)map.get("code");
                        ToastErrorCode.makeTextFromErrorCode(NewsFeedCommentActivity.this, "", errorCode);
                    }

                }
                catch (Throwable e)
                {

                }
            }
        });
    }

    /**
     * The selection is posted to the list view so it runs after the pending adapter change has
     * been laid out.
     */
    private void scrollMyListViewToBottom() {
        mListView.post(new Runnable() {
            @Override
            public void run()
            {
                mListView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Caches the row's three text views in the row tag, so findViewById runs only when a row is
     * first inflated.
     */
    private static class ViewHolder
    {
        TextView message;
        TextView username;
        TextView dateTxt;
    }

    /**
     * Reads directly from the shared comment list, so it reflects any change after
     * notifyDataSetChanged.
     */
    private class CommentsAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<HashMap<String, String> > mMessages;

        public CommentsAdapter(Context _context, ArrayList<HashMap<String, String> > _messages)
        {
            mContext = _context;
            mMessages = _messages;
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so every field is set on every bind, with empty text for missing
            // keys, and no value from an earlier row remains.
            HashMap<String, String> item = (HashMap<String, String>)this.getItem(position);

            ViewHolder holder;

            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_row, parent, false);
                holder.message = (TextView) convertView.findViewById(R.id.message_text);
                holder.username = (TextView) convertView.findViewById(R.id.message_user);
                holder.dateTxt = (TextView) convertView.findViewById(R.id.message_date);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            if (item.get("Text") != null)
            {
                holder.message.setText(item.get("Text"));
            }
            else
            {
                holder.message.setText("");
            }

            if (item.get("time") != null)
            {
                double dt = Double.parseDouble(item.get("time"));
                holder.dateTxt.setText(Utilities.sharedInstance().getDateString(dt));
            }
            else
            {
                holder.dateTxt.setText("");
            }

            if (item.get("Username") != null)
            {
                holder.username.setText(item.get("Username"));
            }
            else
            {
                holder.username.setText("");
            }

            // Comments by the current user get the main control color and the R.string.Ich label.
            // Other comments use the dark text color and Utilities.getUserName(item).
            if (Utilities.parseInt(item.get("Users_idUsers")) == AccountManager.sharedInstance().getUserId())
            {
                holder.message.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                holder.username.setText(getString(R.string.Ich));
            }
            else
            {
                holder.message.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                holder.username.setText(Utilities.getUserName(item));
            }

            return convertView;
        }
    }

    /**
     * Returns true without adding items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }
}
