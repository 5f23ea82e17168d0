/*
 * Shows the user's notifications in a list and, when one is tapped, opens the screen it refers to.
 * onCreate attaches an adapter that holds the same list instance as the activity, and loadData
 * fills that list from DatabaseHelper.getNotification before refreshing the adapter. Each row's
 * view carries its notification map as a tag. A click passes that map to didSelectNotification,
 * which switches on the numeric targetType. Depending on the type, it launches an activity
 * directly, searches the seasons of the team held by AccountManager for the matching targetID, or
 * first fetches the entity asynchronously and then launches.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Account.Permissions.TrainerPermissionActivity;
import backyard.de.Entities.Entity;
import backyard.de.Entities.Matches;
import backyard.de.Entities.NewsfeedObj;
import backyard.de.Entities.Season;
import backyard.de.Entities.Survey;
import backyard.de.Entities.Team;
import backyard.de.Entities.Trainings;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.DetailedMatch.DetailedMatchParentActivity;
import backyard.de.afcoach.Social.NewsFeedCommentActivity;
import backyard.de.afcoach.Social.NewsfeedActivity;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationActivity extends AFActivity {

    /**
     * Backing list for the adapter, which holds this same instance, so it must be changed in place
     * (clear, addAll) and never reassigned, or the adapter would keep drawing the old list.
     */
    private List<HashMap<String, String>> mAdapterList = new ArrayList<>();

    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Custom App Bar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter stores the list reference rather than a copy, so later changes to
        // mAdapterList only need a notify call to show up.
        mAdapter = new NotificationListAdapter(mAdapterList);
        mRecyclerView.setAdapter(mAdapter);


        // Runs only once, at creation; unlike a reload in onResume, the list is not refetched when
        // the user comes back from a target screen.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow simply closes this activity and returns to whatever screen was below
            // it.
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // Cleared before the request so a repeated call does not append duplicates to the old
        // rows.
        mAdapterList.clear();
        DatabaseHelper.getNotification(this, new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> notiList) {
                // On failure the list stays empty and no error is shown; notiList is read only
                // when success is true.
                if (success) {
                    mAdapterList.addAll(notiList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }





    /**
     * Returning true without inflating a menu leaves the toolbar with only the Up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void didSelectNotification(HashMap<String, String> notiMap) {

        // Notifications lacking either key do nothing when tapped; both values are turned into
        // numbers with Utilities.parseInt before the switch.
        if (notiMap.containsKey("targetID") && notiMap.containsKey("targetType")) {
            Integer targetType = Utilities.parseInt(notiMap.get("targetType"));
            Integer targetID = Utilities.parseInt(notiMap.get("targetID"));


            // targetType selects the screen the notification points to
            switch (targetType) {
                // Types 0 and 1 both open the trainer permission screen. Types 2 and 3, and any
                // value not listed, fall through the switch without any action.
                case 0: {
                    Intent intent = new Intent(this, TrainerPermissionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }
                break;
                case 1: {
                    Intent intent = new Intent(this, TrainerPermissionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }


                break;
                // Type 4 ignores targetID and always opens the team currently held by
                // AccountManager.
                case 4: {
                    Team currentTeam = AccountManager.sharedInstance().mTeamObject;

                    Intent intent = new Intent(this, DetailedTeamActivity2.class);
                    intent.putExtra("currentTeam", currentTeam.getmEntityMap());
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }
                break;
                // Type 5 searches the current team's seasons in order. The inner break leaves the
                // loop after the first season whose ID equals targetID, and nothing opens if none
                // matches.
                case 5: {
                    Team team =  AccountManager.sharedInstance().mTeamObject;
                    for (Season season: team.mSeasonList) {
                        // The Integer targetID is unboxed here, so this compares numeric values,
                        // not object identity.
                        if (season.getEntityIDInt() == targetID) {
                            Intent intent = new Intent(this, DetailedSeasonActivity.class);
                            intent.putExtra("currentSeason", season.getmEntityMap());
                            startActivity(intent);
                            overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            break;
                        }
                    }

                }
                break;
                case 6: {
                    // The inner break only leaves the training loop, so this flag is needed to
                    // stop the season loop too. Only the first matching training opens, together
                    // with the season it was found in.
                    boolean found = false;
                    Team team =  AccountManager.sharedInstance().mTeamObject;
                    for ( Season season : team.mSeasonList) {

                            for (Trainings training : season.mTrainingsList) {
                                if (training.getEntityIDInt() == ((int)targetID)) {
                                    Intent intent = new Intent(this, DetailedTrainingActivity.class);
                                    intent.putExtra("currentTraining", training.getmEntityMap());
                                    intent.putExtra("currentSeason", season.getmEntityMap());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                                    found = true;
                                    break;
                                }
                            }

                        if (found) {
                            break;
                        }
                    }
                }
                break;
                // Same two-level search as type 6, over matches instead of trainings. The match
                // and the season that contains it are both passed on.
                case 7: {
                    boolean found = false;
                    Team team =  AccountManager.sharedInstance().mTeamObject;
                    for ( Season season : team.mSeasonList) {

                        for (Matches match : season.mMatchesList) {
                            if (match.getEntityIDInt() == ((int)targetID)) {
                                Intent intent = new Intent(this, DetailedMatchParentActivity.class);
                                match.getmEntityMap();
                                intent.putExtra("currentSeason", season.getmEntityMap());
                                intent.putExtra("currentMatch", match.getmEntityMap());
                                startActivity(intent);
                                overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            break;
                        }
                    }
                }
                break;
                // Type 8 loads all surveys of the current team, keyed by its idTeam attribute, and
                // opens the survey whose ID matches targetID once the asynchronous result arrives.
                // A null result opens nothing.
                case 8: {

                    String idTeam = AccountManager.sharedInstance().mTeamObject.getAttributeByKey("idTeam");
                    Survey.getEntities(idTeam, new Entity.PublicEntityInterface() {
                        @Override
                        public void onInsert(Entity newEntity) {

                        }

                        @Override
                        public void onInsertArr(List<Entity> arrNew) {

                        }

                        @Override
                        public void onGet(List<Entity> mRequestUserList) {
                            if (mRequestUserList != null) {

                                for (Entity entity : mRequestUserList) {
                                    if (entity.getEntityIDInt() == ((int)targetID)) {
                                        Intent intent = new Intent(NotificationActivity.this, DetailedSurveyActivity.class);
                                        intent.putExtra("currentSurvey", entity);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                                    }
                                }
                            }

                        }
                    });
                }
                break;
                case 9: {
                    // Type 9 passes the raw targetID string, not the parsed number, to
                    // NewsfeedObj.getEntity. The first returned entity is cast to NewsfeedObj and
                    // shown in the newsfeed screen.
                    NewsfeedObj.getEntity(notiMap.get("targetID"), new Entity.PublicEntityInterface() {
                        @Override
                        public void onInsert(Entity newEntity) {

                        }

                        @Override
                        public void onInsertArr(List<Entity> arrNew) {

                        }

                        @Override
                        public void onGet(List<Entity> mRequestUserList) {
                            if (mRequestUserList != null) {
                                NewsfeedObj feed = (NewsfeedObj) mRequestUserList.get(0);
                                Intent intent = new Intent(NotificationActivity.this, NewsfeedActivity.class);
                                intent.putExtra("currentFeed", feed);
                                startActivity(intent);
                                overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        }
                    });
                }
                break;
                case 10:{
                    // Type 10 performs the same lookup as type 9 but opens the comment screen for
                    // that feed entry.
                    NewsfeedObj.getEntity(notiMap.get("targetID"), new Entity.PublicEntityInterface() {
                        @Override
                        public void onInsert(Entity newEntity) {

                        }

                        @Override
                        public void onInsertArr(List<Entity> arrNew) {

                        }

                        @Override
                        public void onGet(List<Entity> mRequestUserList) {
                            if (mRequestUserList != null) {
                                NewsfeedObj feed = (NewsfeedObj) mRequestUserList.get(0);
                                Intent intent = new Intent(NotificationActivity.this, NewsFeedCommentActivity.class);
                                intent.putExtra("currentFeed", feed);
                                startActivity(intent);
                                overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        }
                    });
                } break;
                case 11:{

                    // Types 11 and 12 build a one-entry map holding the raw targetID string and
                    // open the same comment screen. They differ only in the key used:
                    // idTeilnahmeTrainings here, idTeilnahmeMatches below.
                    HashMap teilnahmeDict = new HashMap<>();
                    teilnahmeDict.put("idTeilnahmeTrainings", notiMap.get("targetID"));
                    Intent intent = new Intent(this, TeilnahmeCommentActivity.class);
                    intent.putExtra("currentTeilnahme", teilnahmeDict);
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);


                }break;
                case 12:{
                    HashMap teilnahmeDict = new HashMap<>();
                    teilnahmeDict.put("idTeilnahmeMatches", notiMap.get("targetID"));
                    Intent intent = new Intent(this, TeilnahmeCommentActivity.class);
                    intent.putExtra("currentTeilnahme", teilnahmeDict);
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

                }break;
            }
        }

    }

    /**
     * Renders notification maps with the player list item layout and a single view type; it reads
     * the live list handed to its constructor.
     */
    private class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<HashMap<String, String>> contents;
        static final int TYPE_PLAYER = 0;



        public NotificationListAdapter(List<HashMap<String, String>> _contents) {
            contents = _contents;
        }



        @Override
        public int getItemViewType(int position) {
            return TYPE_PLAYER;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_player, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. No child
            // views are cached, so onBindViewHolder looks them up on every bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            View view = holder.itemView;
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView positionView = (TextView) view.findViewById(R.id.postion);
            TextView spitzname = (TextView) view.findViewById(R.id.spitzname);

            SmartImageView thumbnail = (SmartImageView)view.findViewById(R.id.thumbnail);


            // The listener reads the map from the view's tag at click time, so a recycled view
            // always reports the notification it is currently bound to. The tag is set a few lines
            // below, before any click can happen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didSelectNotification((HashMap<String, String>) v.getTag());
                }
            });

            HashMap<String, String> map = contents.get(position);
            view.setTag(map);

            String url;
            // A missing or empty foto value shows the local placeholder. Otherwise the value is
            // turned into an image URL by HttpClient.logoUrlForSaisonImage.
            if ((map.get("foto") == null) || (String.valueOf(map.get("foto")).isEmpty())) {
                Drawable placeholder = getResources().getDrawable(R.drawable.placeholder2);
                thumbnail.setImageDrawable(placeholder);

            } else {

                url = HttpClient.sharedInstance(NotificationActivity.this).logoUrlForSaisonImage(map.get("foto"));
                WebImageCache mWebImageCache = new WebImageCache(NotificationActivity.this);

                // The image cache is cleared and the placeholder is shown on every bind before the
                // URL is set.
                mWebImageCache.clear();
                thumbnail.setImageResource(R.drawable.placeholder2);
                thumbnail.setImageUrl(url);

            }

            // The title comes from Utilities.getUserName applied to the whole notification map;
            // the message text goes into the nickname field of the reused layout.
            String name =  Utilities.getUserName(map);
            title.setText(name);
            // Each notification needs update_time as a numeric string: Double.parseDouble throws
            // on a missing or non-numeric value before the date is formatted.
            positionView.setText(Utilities.sharedInstance().getDateString(Double.parseDouble(map.get("update_time"))));
            spitzname.setText(map.get("message"));

            ImageView green_ledImage = (ImageView) view.findViewById(R.id.green_ledImage);
            // The status LED from the shared player layout has no meaning for notifications, so it
            // is hidden on every bind.
            green_ledImage.setVisibility(View.INVISIBLE);

        }
    }


}
