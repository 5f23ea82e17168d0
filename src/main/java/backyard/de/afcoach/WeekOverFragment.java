/*
 * Builds one scrolling list for the current calendar week: the current season's trainings and
 * matches whose timestamps fall in this week, plus newsfeed posts fetched for the range from the
 * start of the week to now, sorted together below a header row for posting. loadData is the entry
 * point. It takes the season from the hosting MainActivity, starts the check syncs for users who
 * are neither trainer nor fan, requests the newsfeed and calls showData, which rebuilds
 * mAdapterList. The adapter holds that same list object, so each refresh changes it in place and
 * then notifies. The header's photo button starts a crop activity, and handleCrop turns its result
 * into a post.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.DummyEntity;
import backyard.de.Entities.Entity;
import backyard.de.Entities.Matches;
import backyard.de.Entities.NewsfeedObj;
import backyard.de.Entities.Season;
import backyard.de.Entities.Trainings;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.RoundedImageView;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.DetailedMatch.DetailedMatchParentActivity;
import backyard.de.afcoach.Holder.MatchCellHolder;
import backyard.de.afcoach.Holder.NewsfeedCellHolder;
import backyard.de.afcoach.Holder.TrainingsCellHolder;
import backyard.de.afcoach.Social.NewsfeedPhotoActivity;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.loopj.android.image.WebImageCache;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WeekOverFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private DatabaseHelper dbHelper;
    private Season mCurrentSeason = null;
    /**
     * Shared with OverviewListAdapter by reference. After showData it holds a DummyEntity at index
     * 0, followed by the sorted items of the week.
     */
    private List<Object> mAdapterList = new ArrayList<>();
    /**
     * Newsfeed posts for the current week. The getNewsFeeds callback refills it, and showData
     * merges it into the adapter list.
     */
    private List<NewsfeedObj> mNewfeedList = new ArrayList<>();

    /**
     * Check records delivered by the season syncs. Each match or training cell holder receives one
     * of these lists on bind, so a finished sync shows up only after the adapter is notified and
     * the rows bind again.
     */
    private List<HashMap<String, String>> mChecksTrainingsArr = new ArrayList<>();
    private List<HashMap<String, String>> mChecksMatchesArr = new ArrayList<>();

    public WeekOverFragment() {
    }

    public static WeekOverFragment newInstance() {
        return new WeekOverFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dbHelper is only created in onViewCreated, so it is null if no view was ever created.
        if (dbHelper != null)
            dbHelper.closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        dbHelper = new DatabaseHelper(getContext());

        // specify an adapter
        mAdapter = new OverviewListAdapter(mAdapterList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // The adapter wraps mAdapterList itself, so later clear and addAll calls on that field
        // change what the RecyclerView shows.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns without doing anything while the fragment is detached or while the host has no
     * current season. The host must be a MainActivity, otherwise the cast throws
     * ClassCastException. The season reference is kept so that showData and the row click handlers
     * can use it later.
     */
    public void loadData() {
        if (getActivity() == null)
            return;

        if (((MainActivity)getActivity()).mCurrentSeason == null)
            return;

        mCurrentSeason = ((MainActivity)getActivity()).mCurrentSeason;

        // Only users who are neither trainer nor fan get their attendance checks synced here. For
        // other users the check lists are not refreshed.
        if (!AccountManager.sharedInstance().isTrainer() && !AccountManager.sharedInstance().isFan()) {
            syncMatchChecks();
            syncTrainingChecks();
        }
        // showData runs at once with whatever newsfeed items are already held. getNewsFeeds calls
        // showData again when its callback delivers entities.
        getNewsFeeds();
        showData();
    }

    public void showData(){
        if (getActivity() == null)
            return;

        if (mCurrentSeason == null)
            return;

        // A raw list lets trainings, matches and newsfeed objects be sorted together.
        // Collections.sort needs them to be mutually Comparable, otherwise it throws
        // ClassCastException.
        ArrayList buf = new ArrayList<>();

        Calendar now = Calendar.getInstance();

        for (Trainings startTraining : mCurrentSeason.mTrainingsList) {
            Calendar cal = Calendar.getInstance();
            // The datum attribute is treated as seconds since the epoch, hence the factor of 1000.
            // A value that is not numeric makes Long.parseLong throw NumberFormatException.
            cal.setTimeInMillis(Long.parseLong(startTraining.getAttribute(Trainings.TrainingsAttributes.datum))*1000);

            //getWeek 3 = getActualWeek
            if (cal.get(Calendar.WEEK_OF_YEAR)==now.get(Calendar.WEEK_OF_YEAR) && weekYear(cal) == weekYear(now) )
            {
                buf.add(startTraining);
            }
        }

        for (Matches game : mCurrentSeason.mMatchesList) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(game.getAttribute(Matches.MatchesAttributes.spielbeginn))*1000);

            //getWeek 3 = getActualWeek
            if (cal.get(Calendar.WEEK_OF_YEAR)==now.get(Calendar.WEEK_OF_YEAR) && weekYear(cal) == weekYear(now) )
            {
                buf.add(game);
            }

        }

        // Posts are not filtered by week here, because getNewsFeeds already asks only for the
        // range from the start of the week to now.
        for (NewsfeedObj newsfeedObj : mNewfeedList) {
           buf.add(newsfeedObj);

        }

        Collections.sort(buf);

        mAdapterList.clear();

        // The header placeholder is added after sorting so that it always stays at position 0,
        // where the adapter renders it as the posting header.
        mAdapterList.add(new DummyEntity(null));

        mAdapterList.addAll(buf);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the year that the week number belongs to, since Calendar.YEAR and WEEK_OF_YEAR
     * disagree near New Year. Example: a date in late December that reports week 1 yields YEAR +
     * 1, so it matches an early January date of the next year that is also in week 1. A 1 January
     * date that reports week 52 or 53 yields YEAR − 1.
     */
    private static int weekYear(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int week = c.get(Calendar.WEEK_OF_YEAR);
        if (week == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER)
            return year + 1;
        if (week >= 52 && c.get(Calendar.MONTH) == Calendar.JANUARY)
            return year - 1;
        return year;
    }

    /**
     * When the user is offline or the club id is 0, it returns before clearing, so the posts
     * loaded earlier stay in mNewfeedList.
     */
    void getNewsFeeds() {
        if (!AccountManager.sharedInstance().isOnline() || AccountManager.sharedInstance().clubId() == 0) {

            return;
        }

        mNewfeedList.clear();

        // The server range is in seconds, and the current time is its upper bound.
        Long now = System.currentTimeMillis() / 1000;

        Calendar beforenow = Calendar.getInstance();
        beforenow.setTimeInMillis(System.currentTimeMillis());

        beforenow.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        beforenow.set(Calendar.HOUR_OF_DAY, 1);


        // The start of the current week in the device locale. It is set to today at hour 0 with
        // minutes, seconds and milliseconds cleared, then moved to the locale's first day of the
        // week. Example: in a Monday-first locale, Thursday 15:30 becomes Monday 00:00 of the same
        // week.
        Calendar startOfWeek = Calendar.getInstance();
        startOfWeek.set(Calendar.HOUR_OF_DAY, 0);

        startOfWeek.clear(Calendar.MINUTE);
        startOfWeek.clear(Calendar.SECOND);
        startOfWeek.clear(Calendar.MILLISECOND);

        startOfWeek.set(Calendar.DAY_OF_WEEK, startOfWeek.getFirstDayOfWeek());
        System.out.println("Start of this week:       " + startOfWeek.getTime());

        long startDate = startOfWeek.getTimeInMillis()/1000;


        NewsfeedObj.getEntities(startDate, now, new Entity.PublicEntityInterface() {
            @Override
            public void onInsert(Entity object) {

            }

            @Override
            public void onInsertArr(List<Entity> objects) {

            }

            @Override
            public void onGet(List<Entity> objects) {
                // A null result leaves the earlier list and display as they were. A non-null
                // result replaces the list and refreshes the view. Each entity is cast to
                // NewsfeedObj, so any other type throws ClassCastException.
                if (objects != null) {
                    mNewfeedList.clear();

                    for (Entity entity : objects) {
                        NewsfeedObj newsfeedObj = (NewsfeedObj) entity;
                        mNewfeedList.add(newsfeedObj);
                    }


                    showData();
                }
            }
        });
    }

    /**
     * Started with the activity rather than the fragment, so the crop result is delivered to the
     * host activity.
     */
    public void beginCrop() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(getActivity());

    }

    /**
     * Acts only when resultCode is RESULT_OK. The cropped file path is passed to
     * NewsfeedPhotoActivity through the application's activity params under the key image. The
     * params are cleared first so that no value from an earlier screen is carried over.
     */
    public void handleCrop(int resultCode, Intent result) {
        CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
        if (resultCode == MainActivity.RESULT_OK) {

            Uri resultUri = cropResult.getUri();
            String resultPath = resultUri.getPath();

            //TODO darf es hier zum Nullpointer kommen?
            if (resultUri.getPath() == null)
                return;

            AFApplication appli = (AFApplication) getActivity().getApplicationContext();
            appli.removeAllActivityParams();
            appli.setActivityParam1(resultPath, "image");

            Intent intent = new Intent(getActivity(), NewsfeedPhotoActivity.class);
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

        }
    }

    /**
     * Opens the newsfeed post screen without an image
     */
    private void showInputDialog() {

        // Clearing every param without setting a new one means no image path from an earlier crop
        // reaches the post screen.
        AFApplication appli = (AFApplication) getActivity().getApplicationContext();
        appli.removeAllActivityParams();

        Intent intent = new Intent(getActivity(), NewsfeedPhotoActivity.class);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
    }

    /**
     * Picks one of four row types from the runtime class of each entry in the shared list. Entries
     * of any unlisted class map to the training type.
     */
    public class  OverviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        static final int TYPE_MATCH = 0;
        static final int TYPE_TRAINING = 1;
        static final int TYPE_NEWSFEED = 2;
        static final int TYPE_NEWSFEED_HEADER = 3;

        List<Object> contents;

        public OverviewListAdapter(List<Object> contents) {
            this.contents = contents;
        }

        @Override
        public int getItemViewType(int position) {
            Object line = contents.get(position);

            if (line instanceof Matches) {
                return TYPE_MATCH;
            }

            if (line instanceof Trainings) {
                return TYPE_TRAINING;
            }

            if (line instanceof NewsfeedObj) {
                return TYPE_NEWSFEED;
            }

            if (line instanceof DummyEntity) {
                return TYPE_NEWSFEED_HEADER;
            }

            return TYPE_TRAINING;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder result = null;

            // The header uses a plain anonymous ViewHolder, because its buttons and image are
            // found and wired in onBindViewHolder on every bind.
            if (viewType == TYPE_NEWSFEED_HEADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_newsfeed_header, viewGroup, false);
                result = new RecyclerView.ViewHolder(view){};

                return result;
            }

            if (viewType == TYPE_MATCH) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item_match_new, viewGroup, false);
                result = new MatchCellHolder( view);
            }

            if (viewType == TYPE_TRAINING) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_training, viewGroup, false);
                result = new TrainingsCellHolder( view);
            }

            if (viewType == TYPE_NEWSFEED) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_newsfeed, viewGroup, false);
                result = new NewsfeedCellHolder( view);
            }

            return result ;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int itemType = getItemViewType(position);

            if (itemType == TYPE_MATCH) {
                // The holder gets the shared match check list. Its button callback starts a new
                // match sync, which then makes every row bind again.
                final Matches lvMatch = (Matches)contents.get(position);

                ((MatchCellHolder)holder).bind(lvMatch, mChecksMatchesArr, new MatchCellHolder.MatchCellHolderInterface() {
                    @Override
                    public void onCellButtonPressed() {
                        syncMatchChecks();
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailedMatchParentActivity.class);
                        // The season and the match are passed to the detail screen as their entity
                        // maps.
                        intent.putExtra("currentSeason", mCurrentSeason.getmEntityMap());
                        intent.putExtra("currentMatch", lvMatch.getmEntityMap() );
                        startActivity(intent);

                        getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                    }
                });
            }
            else if (itemType == TYPE_TRAINING) {
                final Trainings lvTraining = (Trainings)contents.get(position);

                ((TrainingsCellHolder)holder).bind(lvTraining, mChecksTrainingsArr, new TrainingsCellHolder.TrainingsCellHolderInterface() {
                    @Override
                    public void onCellButtonPressed() {
                        syncTrainingChecks();
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailedTrainingActivity.class);
                        HashMap map = (HashMap)lvTraining.getmEntityMap();
                        map.remove("headerId");
                        intent.putExtra("currentTraining", map);
                        intent.putExtra("currentSeason", mCurrentSeason.getmEntityMap());

                        getActivity().startActivity(intent);

                        getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                    }
                });
            }
            else if (itemType == TYPE_NEWSFEED) {
                NewsfeedObj newsfeedObj = (NewsfeedObj)contents.get(position);

                ((NewsfeedCellHolder)holder).bind(newsfeedObj);


            } else if (itemType == TYPE_NEWSFEED_HEADER) {
                // The header row is bound on each bind: both share buttons get new listeners, and
                // the user photo is reloaded when a photo URL is set.
                View headerView = holder.itemView;

                Button buttonText = headerView.findViewById(R.id.buttonShareText);
                Button buttonFoto = headerView.findViewById(R.id.buttonShareFoto);
                RoundedImageView imagePlaceholder = headerView.findViewById(R.id.userImageView);


                buttonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputDialog();
                    }
                });

                buttonFoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginCrop();
                    }
                });

                // Cleans the whole web image cache and shows the placeholder, so setImageUrl
                // downloads the user's photo, which then replaces it.
                if (!AccountManager.sharedInstance().getUserFotoUrl().isEmpty()) {
                    WebImageCache cache = new com.loopj.android.image.WebImageCache(getActivity());
                    cache.clear();
                    // The stored photo path is turned into an absolute URL by the shared HTTP
                    // client before it is loaded.
                    final String absoluteImageUrl = HttpClient.sharedInstance(getActivity()).logoUrlForSaisonImage(AccountManager.sharedInstance().getUserFotoUrl());

                    Bitmap placeholder2 = BitmapFactory.decodeResource(getActivity().getResources(),
                            R.drawable.placeholder2);
                    imagePlaceholder.setImageBitmap(placeholder2);

                    imagePlaceholder.setImageUrl(absoluteImageUrl);

                }


            }

        }


    }

    /**
     * The check list is emptied at once, so cells bound before the callback show no checks, and
     * the callback refills it. The adapter list is then emptied and notified, then refilled from a
     * copy and notified again. This makes every row, with its checks, bind again while keeping the
     * same items.
     */
    private void syncTrainingChecks() {
        mChecksTrainingsArr.clear();
        if (mCurrentSeason == null)
            return;
        mCurrentSeason.syncTrainingChecks(new Season.SeasonInterface() {
            @Override
            public void onCheckSynced(List<HashMap<String, String>> arr) {
                mChecksTrainingsArr.clear();
                mChecksTrainingsArr.addAll(arr);

                List<Object> buf = new ArrayList<>();
                buf.addAll(mAdapterList);
                mAdapterList.clear();
                mAdapter.notifyDataSetChanged();

                mAdapterList.addAll(buf);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same steps as syncTrainingChecks, but for match checks and the match check list.
     */
    private void syncMatchChecks() {
        mChecksMatchesArr.clear();
        if (mCurrentSeason == null)
            return;
        mCurrentSeason.syncMatchChecks(new Season.SeasonInterface() {
            @Override
            public void onCheckSynced(List<HashMap<String, String>> arr) {
                mChecksMatchesArr.clear();
                mChecksMatchesArr.addAll(arr);

                List<Object> buf = new ArrayList<>();
                buf.addAll(mAdapterList);
                mAdapterList.clear();
                mAdapter.notifyDataSetChanged();

                mAdapterList.addAll(buf);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
