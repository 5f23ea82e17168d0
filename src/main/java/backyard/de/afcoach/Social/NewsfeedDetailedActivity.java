/*
 * Shows one newsfeed entry received in the launching Intent under "currentFeed", refreshes it from
 * the server whenever the screen resumes, and opens the comment screen for it. onCreate binds the
 * views and reads the entry. onResume first draws whatever currentNewsfeed holds through loadData,
 * then syncFeed posts a "getFeed" request. On success it writes the returned fields into the local
 * database, updating the row with that id if one exists and inserting one otherwise, then replaces
 * currentNewsfeed and draws again. The DatabaseHelper opened in onCreate is closed in onDestroy.
 */
package backyard.de.afcoach.Social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.newsfeed;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsfeedDetailedActivity extends AppCompatActivity {
    SmartImageView imageViewnewsfeedCellUserPhoto;
    TextView txtnewsfeedCellBottomDetailedText;
    TextView txtnewsfeedCellHeaderDetailed;
    TextView txtnewsfeedCellName;
    TextView txtnewsfeedCellText;
    TextView txtnewsfeedCellTitle;

    DatabaseHelper dbHelper;

    /**
     * Stays null when the Intent carries no "currentFeed" extra; loadData and syncFeed then do
     * nothing and the views keep their layout defaults.
     */
    newsfeed currentNewsfeed = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailednewsfeed);

        Toolbar tool_bar = this.findViewById(R.id.tool_bar);
        setSupportActionBar(tool_bar);

        // Shows the Up arrow, which arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DatabaseHelper(this);

        imageViewnewsfeedCellUserPhoto = this.findViewById(R.id.newsfeedCellUserPhoto);
        txtnewsfeedCellBottomDetailedText = this.findViewById(R.id.newsfeedCellBottomDetailedText);
        txtnewsfeedCellHeaderDetailed = this.findViewById(R.id.newsfeedCellHeaderDetailed);
        txtnewsfeedCellName = this.findViewById(R.id.newsfeedCellName);
        txtnewsfeedCellText = this.findViewById(R.id.newsfeedCellText);
        txtnewsfeedCellTitle = this.findViewById(R.id.newsfeedCellTitle);

        Button btnComment = this.findViewById(R.id.newsfeedCellBottomCommentButton);

        getSupportActionBar().setTitle(getText(R.string.Feed));

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(NewsfeedDetailedActivity.this, NewsFeedCommentActivity.class);

                // The listener reads the field when tapped, not when created, so it passes the
                // entry syncFeed last stored under the same "currentFeed" key this screen reads.
                // It passes null if no entry was ever set.
                myIntent.putExtra("currentFeed", currentNewsfeed);

                NewsfeedDetailedActivity.this.startActivity(myIntent);
            }
        });

        // Assigned after the listener is wired, which is fine because the listener only
        // dereferences the field on click; onResume runs after onCreate, so the entry is in place
        // before the first loadData.
        currentNewsfeed = (newsfeed) getIntent().getSerializableExtra("currentFeed");
    }

    @Override public void onDestroy() {
        super.onDestroy();

        dbHelper.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drawing the cached entry first gives an immediate screen; syncFeed redraws only if the
        // server answers with "success".
        loadData();
        syncFeed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up simply finishes this activity, returning to whatever screen started it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Skipped when offline or when no entry is known. Otherwise the request carries the entry id
     * and the signed-in user id, and the response is handled asynchronously in the handler below.
     */
    private void syncFeed() {
        if (AccountManager.sharedInstance().isOnline() && currentNewsfeed != null){

            String userId = AccountManager.sharedInstance().getUserIdString();

            HashMap<String, String> data = new HashMap<>();
            data.put("command", "getFeed");
            data.put("IdNewsfeed", Integer.toString(currentNewsfeed.getIdNewsFeed()));
            data.put("IdUser", userId);

            final RequestParams requestParams = new RequestParams(data);

            HttpClient.sharedInstance(this).post("rest/index.php", requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure nothing beyond the base handler runs, so the screen keeps the
                    // data drawn from the cached entry.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                    System.out.println(jsonObject.toString());

                    try {
                        // A "success" object is expected to hold a "feed" object; an "error_php"
                        // object is only logged and leaves the screen unchanged.
                        if (jsonObject.has("success")  ){
                            Map<String, Object> mapSuccess = JSONHelper.getMap(jsonObject, "success");

                            Log.d("Result", mapSuccess.toString());

                            Map<String , Object> feed = JSONHelper.toMap(jsonObject.getJSONObject("success").getJSONObject("feed"));

                            // Every field arrives as a string and is cast to String before
                            // parsing; a value of another type throws here and lands in the catch
                            // below.
                            int entityId = Utilities.parseInt((String)feed.get("idNewsFeed"));

                            // The server id decides the branch: an existing local row is updated
                            // in place and keeps its id, otherwise a new entity is inserted.
                            newsfeed entity = dbHelper.getNewsfeed(entityId);

                            if (entity != null){
                                entity.setTitle((String)feed.get("Title"));
                                entity.setText((String)feed.get("Text"));
                                entity.setUsername((String)feed.get("Username"));
                                entity.setLink((String)feed.get("Link"));
                                entity.setFoto((String)feed.get("Foto"));
                                entity.setIdUser(Utilities.parseInt((String)feed.get("Users_idUsers")));
                                entity.setIdVerein(Utilities.parseInt((String)feed.get("Club_idClub")));
                                entity.settime(Utilities.parseInt((String)feed.get("time")));
                                entity.setbpublic(Utilities.parseInt((String)feed.get("public")));
                                entity.setcount_comments(Utilities.parseInt((String)feed.get("count_comments")));
                                entity.setcount_likes(Utilities.parseInt((String)feed.get("count_likes")));

                                dbHelper.updateNewsfeeds(entity);

                                currentNewsfeed = entity;
                            }
                            else {
                                // A fresh entity has no id of its own, so unlike the update branch
                                // it also copies idNewsFeed from the response.
                                newsfeed newEntity = new newsfeed();

                                newEntity.setTitle((String)feed.get("Title"));
                                newEntity.setText((String)feed.get("Text"));
                                newEntity.setUsername((String)feed.get("Username"));
                                newEntity.setLink((String)feed.get("Link"));
                                newEntity.setFoto((String)feed.get("Foto"));
                                newEntity.setIdUser(Utilities.parseInt((String)feed.get("Users_idUsers")));
                                newEntity.setIdVerein(Utilities.parseInt((String)feed.get("Club_idClub")));
                                newEntity.settime(Utilities.parseInt((String)feed.get("time")));
                                newEntity.setbpublic(Utilities.parseInt((String)feed.get("public")));
                                newEntity.setcount_comments(Utilities.parseInt((String)feed.get("count_comments")));
                                newEntity.setcount_likes(Utilities.parseInt((String)feed.get("count_likes")));
                                newEntity.setIdNewsFeed(Utilities.parseInt((String)feed.get("idNewsFeed")));

                                dbHelper.createNewsfeed(newEntity);
                                currentNewsfeed = newEntity;
                            }
                            // Redraws from the entity just stored in currentNewsfeed.
                            loadData();
                        }
                        else if (jsonObject.has("error_php")){
                            Map<String, Object> mapSuccess = JSONHelper.getMap(jsonObject, "error_php");
                            Log.d("Result", mapSuccess.toString());
                        }

                    } catch (Throwable t) {
                        // Any cast, JSON or database failure is logged and the previous data stays
                        // on screen.
                        Log.e("Result", "Could not sync the newsfeed entry", t);

                    }
                }
            });
        }
    }
    
    /**
     * Fills every view from currentNewsfeed and returns without touching them when it is null.
     */
    private void loadData()
    {
        if (currentNewsfeed != null)
        {
            // ----------
            // Time and Comments
            // ----------

            String info = Utilities.sharedInstance().getDateStringShort(currentNewsfeed.gettime()) + " - " + currentNewsfeed.getcount_comments() + " " + getText(R.string.Comments);
            // gettime() is compared with seconds since the epoch. Example: posted 1500 s ago gives
            // 1500 < 3600, so the header reads forTime plus round(1500 / 60) = 25, then "min".
            // From 3600 s on, the clock time is shown instead.
            double timeDiff = System.currentTimeMillis() / 1000 - currentNewsfeed.gettime();
            String title = "";
            if (timeDiff < 60 * 60) {
                title = getText(R.string.forTime) + " " + (int) Math.round(timeDiff / 60) + " min";
            } else {
                title = Utilities.sharedInstance().getTimeStringShort(currentNewsfeed.gettime()) + " " + getText(R.string.Uhr);
            }

            txtnewsfeedCellBottomDetailedText.setText(info);
            txtnewsfeedCellHeaderDetailed.setText(title);
            txtnewsfeedCellName.setText(currentNewsfeed.getUsername());
            txtnewsfeedCellText.setText(currentNewsfeed.getText());
            txtnewsfeedCellTitle.setText(currentNewsfeed.getTitle());

            // The photo name is derived from the author's user id, e.g. id 42 gives
            // "Foto_UserID_42.png", and resolved to a URL through the shared HttpClient.
            String imageString = "Foto_UserID_" + Integer.toString(currentNewsfeed.getIdUser()) + ".png";

            String strUrl = HttpClient.sharedInstance(this).logoUrlForSaisonImage(imageString);

            imageViewnewsfeedCellUserPhoto.setImageUrl(strUrl);
        }
    }
}
