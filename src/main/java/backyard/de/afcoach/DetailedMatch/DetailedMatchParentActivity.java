/*
 * Shows one match in a tabbed pager and saves it back to the server and to the team data cached in
 * AccountManager. onCreate reads the season and the optional match from the intent. If no usable
 * match arrives, it creates a blank one and marks the screen as new. createTabBar2 hands the same
 * match map to DetailedMatchPagerAdapter and links the pager to the tabs. The save menu item then
 * inserts or updates that match. On success it patches the cached season lists and closes the
 * screen. The AFStopwatch foreground and background calls follow the activity's visibility.
 */
package backyard.de.afcoach.DetailedMatch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Gegner;
import backyard.de.Entities.Matches;
import backyard.de.Entities.Season;
import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.SystemBarTintManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.AFActivity;
import backyard.de.afcoach.R;

import io.karim.MaterialTabs;

import java.util.HashMap;
import java.util.List;

public class DetailedMatchParentActivity extends AFActivity {
    private static final String TAG = DetailedMatchParentActivity.class.getSimpleName();
    private DetailedMatchPagerAdapter mFragmentPagerAdapter;
    private MaterialTabs mMaterialTabs;
    private ViewPager mViewPager;
    /**
     * Match shown on this screen, as a key/value map. After onCreate it holds either the match
     * from the intent or a blank one from DatabaseHelper.getNewMatch().
     */
    HashMap<String, String> mCurrentMatch = null;
    HashMap<String, String> mCurrentSeason = null;
    /**
     * Set only when no usable match came in; it makes save() insert rather than update.
     */
    Boolean mNewMatch = false;
    @Override
    protected void onRestart() {

        super.onRestart();
        // onCreate already calls enterForeground for the first start, so this covers coming back
        // after the activity was stopped.
        AFStopwatch.sharedInstance().enterForeground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous listeners hold a reference to this activity, so clearing them stops the
        // tabs view from keeping it alive.
        mMaterialTabs.setOnTabReselectedListener(null);
        mMaterialTabs.setOnTabSelectedListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the enterForeground calls in onCreate and onRestart.
        AFStopwatch.sharedInstance().enterBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only trainers get the save action; everyone else sees just the up arrow. Returning true
        // still shows the menu.
        if(AccountManager.sharedInstance().isTrainer()) {
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply closes the screen; unsaved edits are dropped.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                save();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailedmatchparent);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.my_view_pager);
        mMaterialTabs = (MaterialTabs) findViewById(R.id.material_tabs);
        Intent intent = getIntent();

        // Needed later by save(), which uses its "idSeason" both for the server call and to find
        // the cached season. If it is missing, save() returns without doing anything.
        mCurrentSeason = (HashMap<String, String>) intent.getSerializableExtra("currentSeason");
        if(intent.hasExtra("currentMatch")) {
            mCurrentMatch = (HashMap<String, String>) intent.getSerializableExtra("currentMatch");
            // The extra was present but held no map. Error 700 is shown, and the code below then
            // treats the screen as a new match.
            if (mCurrentMatch == null) {
                ToastErrorCode.makeTextFromErrorCode(700);
            }
        }
        // Covers both a missing extra and a null one, so from here on mCurrentMatch is the map
        // every later step reads.
        if(mCurrentMatch == null){
            mNewMatch = true;
            mCurrentMatch = DatabaseHelper.getNewMatch();
        }
        AFStopwatch.sharedInstance().enterForeground();

        createTabBar2();
    }

    /**
     * Create Tabbar.
     */
    private void createTabBar2() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // The title normally shows the opponent taken from the match's "gegner" entry; a blank new
        // match gives whatever getNewMatch put there.
        if(mCurrentMatch == null && !mNewMatch)
        {
            getSupportActionBar().setTitle(getText(R.string.detailed_matches));
        }else {
            getSupportActionBar().setTitle(mCurrentMatch.get("gegner"));
        }
        mFragmentPagerAdapter = new DetailedMatchPagerAdapter(
                getSupportFragmentManager());
        // The adapter receives this same map, and save() reads the edited match back from the
        // adapter.
        mFragmentPagerAdapter.setCurrentMatch(mCurrentMatch);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mMaterialTabs.setViewPager(mViewPager);

        // Converts 4 dp to pixels for the current screen, e.g. 8 px at a density of 2.0. The cast
        // truncates any fraction.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        mViewPager.setCurrentItem(0);

        // callback to get notified onTabSelected
        mMaterialTabs.setOnTabSelectedListener(new MaterialTabs.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                Log.i(TAG, "onTabSelected called with position " + position);
                mViewPager.setCurrentItem(position);
            }
        });

        // callback to get notified onTabReselected
        mMaterialTabs.setOnTabReselectedListener(new MaterialTabs.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                Log.i(TAG, "onTabReselected called with position " + position);
            }
        });
    }

    /**
     * Save the current Match
     */
    private void save() {
        // Takes the match as the fragments have edited it, not the map received in the intent.
        final Matches currentMatch = mFragmentPagerAdapter.getCurrentMatch();
        if(currentMatch == null || mCurrentSeason == null) return;
        // A team id of 0 means there is no team to save to, so nothing is sent.
        if(AccountManager.sharedInstance().teamId() == 0)
            return;
        if(mNewMatch)
        {
            ProgressManager.sharedInstance().showProgress(this);
            // The callback's resultMatch is expected to hold the inserted row first; its "id"
            // becomes the new match id.
            DatabaseHelper.insertMatch(currentMatch.getmEntityMap(), AccountManager.sharedInstance().teamIdString(),mCurrentSeason.get("idSeason"), DetailedMatchParentActivity.this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultMatch) {
                    if(success) {
                        // A shareLevel of 1 or more sends the team a push of type 7 for this
                        // match. A level of 0 stays private.
                        if(Utilities.parseInt(currentMatch.getAttributeByKey("shareLevel")) >= 1) {
                            // Notify the team about the match
                            DatabaseHelper.sendPushNotificationTeam(getResources().getString(R.string.MatchUpdate), 7, resultMatch.get(0).get("id"), AccountManager.sharedInstance().teamIdString());
                        }
                        // Adds the match as edited (the adapter's copy, not the map received) to
                        // the cached season whose id matches "idSeason", so lists already built
                        // from AccountManager show it without a reload. If no season matches,
                        // nothing is added.
                        for(Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList)
                        {
                            if(season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason")))
                            {
                                currentMatch.setAttributeByKey("idMatches",resultMatch.get(0).get("id"));
                                season.mMatchesList.add(new Matches(currentMatch.getmEntityMap()));
                                break;
                            }
                        }
                        // Also stores the opponent name as a Gegner entity of the season. The
                        // screen closes only after that insert reports back.
                        final Gegner gegnerObject = new Gegner(null);
                        gegnerObject.setAttribute(Gegner.GegnerAttributes.name,currentMatch.getAttributeByKey("gegner"));
                        gegnerObject.insertEntity(mCurrentSeason.get("idSeason"), new Entity.PublicEntityInterface() {
                            @Override
                            public void onInsert(Entity entity) {
                                for(Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList)
                                {
                                    if(season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason")))
                                    {
                                        // A failed insert returns null, which is not cached.
                                        if(entity != null)
                                            season.mGegnerList.add((Gegner)entity);
                                        break;
                                    }
                                }
                                ProgressManager.sharedInstance().dismissProgress();
                                finish();

                            }
                            @Override
                            public void onGet(List<Entity> objects) {}

                            @Override
                            public void onInsertArr(List<Entity> objects) {}
                        });
                    }else {
                        // On failure the error is shown and the screen closes without touching
                        // the cached season lists.
                        ProgressManager.sharedInstance().dismissProgress();
                        ToastErrorCode.makeTextFromErrorCode(DetailedMatchParentActivity.this, "", 700);
                        finish();
                    }
                }
            });
        }
        else {
            ProgressManager.sharedInstance().showProgress(this);
            // Updates need no season id on the server call; the season is only used below to find
            // the cached copy.
            DatabaseHelper.updateMatch(currentMatch.getmEntityMap(), AccountManager.sharedInstance().teamIdString(), DetailedMatchParentActivity.this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultMatch) {
                if(success)
                    {
                        if(Utilities.parseInt(currentMatch.getAttributeByKey("shareLevel")) >= 1) {
                            // Notify the team about the match
                            DatabaseHelper.sendPushNotificationTeam(getResources().getString(R.string.MatchUpdate), 7, currentMatch.getEntityID(), AccountManager.sharedInstance().teamIdString());
                        }
                        for(Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList)
                        {
                            if(season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason")))
                            {
                                for(Matches tempMatch : season.mMatchesList){
                                    // Matches are compared by numeric id. Only the first match
                                    // with that id in the season is updated.
                                    if(tempMatch.getEntityIDInt() == currentMatch.getEntityIDInt())
                                    {
                                        // Replaces the cached match's data with the edited map, so
                                        // other screens see the changes without a reload.
                                        tempMatch.setEntity(currentMatch.getmEntityMap());
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        ProgressManager.sharedInstance().dismissProgress();
                        finish();
                    } else {
                        ProgressManager.sharedInstance().dismissProgress();
                        ToastErrorCode.makeTextFromErrorCode(DetailedMatchParentActivity.this, "", 700);
                    }
                }
            });
        }
    }
}
