/*
 * Runs the app's main screen: a five-page swipe pager of team fragments (overview, matches,
 * trainings, surveys, Gegner), a navigation drawer, and a season header above the pager. onCreate
 * registers with the global bus, builds the drawer and pager, then calls loadData. loadData picks
 * the current team and season from AccountManager and the remembered ids in "MyPreferences", then
 * refreshes the header, the menu, the drawer and every fragment. The "loadDataFinished" bus event,
 * onRestart and a season choice all run loadData again. The fragment fields, mCurrentSeason,
 * mSeasonList and the AccountManager singleton are the state these paths share.
 */
package backyard.de.afcoach;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import backyard.de.Account.AccountActivity;
import backyard.de.Account.ExpirationActivity;
import backyard.de.Entities.Season;
import backyard.de.Utilities.AFDrawerBuilder;
import backyard.de.Utilities.AFMaterialViewPager;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.NotificationPublisher;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.Social.NachrichtenParentActivity;
import backyard.de.afcoach.Social.NewsfeedActivity;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.github.florent37.materialviewpager.sample.fragment.RecyclerViewFragment;
import com.loopj.android.image.SmartImageView;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import de.halfbit.tinybus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnItemClickListener so that a click in a season list can pick the current season
 * through onItemClick.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The pager gives access to the toolbar, the inner ViewPager, the title strip and the header
     * design listener.
     */
    private AFMaterialViewPager mViewPager = null;
    private FragmentStatePagerAdapter mFragmentStatePagerAdapter = null;

    /**
     * Set only inside the adapter's getItem, so each stays null until the pager has built that
     * page, and every caller either null-checks it or catches the exception.
     */
    private WeekOverFragment mOverViewFragment;
    private TrainingsFragment mTrainingsFragment;
    private MatchesFragment mMatchesFragment;
    private SurveyFragment mSurveyFragment;
    private GegnerFragment mGegnerFragment;

    private AlertDialog myalertDialog = null;

    private AFDrawerBuilder mDrawerBuilder;

    /**
     * Null when the current team has no seasons or no team is chosen; it is passed to
     * StrafenActivity and decides which options menu a trainer gets.
     */
    public Season mCurrentSeason = null;
    /**
     * Refilled from the team object on each loadData; onItemClick uses a click position as a
     * direct index into it.
     */
    private List<Season> mSeasonList = new ArrayList<Season>();

    /**
     * A copy of AccountManager's team list, refreshed on each loadData; when it is non-empty, a
     * header click opens the season picker instead of season creation.
     */
    private ArrayList<HashMap<String, String>> mTeamList = new ArrayList<HashMap<String, String>>();
  @Override
	protected void onRestart()
	{
		super.onRestart();
		// Reloads when the user comes back from another activity, so a team or season changed
		// there shows up here.
		loadData();
	}

   @Override
   protected void onResume()
   {
      super.onResume();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
   }

   @Override
   protected void onDestroy()
   {
	  super.onDestroy();
   }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers before anything can post, so onEvent receives "loadDataFinished".
        mGlobalBus.register(this);
        setTitle("");

        // The pager must be found first, because the drawer builder and the action bar both use
        // its toolbar.
        mViewPager = (AFMaterialViewPager) findViewById(R.id.materialViewPager);
        mDrawerBuilder = new AFDrawerBuilder(this, mGlobalBus);

        setSupportActionBar(mViewPager.getToolbar());

        buildDrawer();
        setupViewPager();
        // Runs last because it writes into the header view, drawer and fragments set up by the
        // calls above.
        loadData();
    }
    
    private void setupViewPager() {
        // Detaches any earlier adapter before a new one is attached.
        this.mViewPager.getViewPager().setAdapter(null);

        // Each getItem call builds a new fragment and stores it in its field, so reloadFragments
        // and the menu actions reach the instance that is on screen.
        mFragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        mOverViewFragment = WeekOverFragment.newInstance();
                        return mOverViewFragment;
                    case 1:
                        mMatchesFragment = MatchesFragment.newInstance();
                        return mMatchesFragment;
                    case 2:
                        mTrainingsFragment = TrainingsFragment.newInstance();
                        return mTrainingsFragment;
                    case 3:
                        mSurveyFragment = SurveyFragment.newInstance();
                        return mSurveyFragment;
                    case 4:
                        mGegnerFragment = GegnerFragment.newInstance();
                        return mGegnerFragment;
                    default:
                        // Fallback for a position outside 0–4; getCount keeps positions inside
                        // that range.
                        return RecyclerViewFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // Fixed at five pages, positions 0–4, matching the cases in getItem and
                // getHeaderDesign.
                return 5;
            }


            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Overview";
                    case 1:
                        return getString(R.string.Spiele);
                    case 2:
                        return getString(R.string.Trainings);
                    case 3:
                        return getString(R.string.Survey);
                    case 4:
                        return getString(R.string.Gegner);
                    case 5:
                        return "Team";
                    case 6:
                        return getString(R.string.Strafen);
                }
                return "";
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which runs
                // getItem again and replaces the fragment fields.
                return POSITION_NONE;
            }
        };

        this.mViewPager.getViewPager().setAdapter(mFragmentStatePagerAdapter);

        this.mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                switch (page) {
                    case 0:
                        try {
                            mOverViewFragment.loadData();
                        } catch (Exception e) {

                        }
                        return  HeaderDesign.fromColorResAndDrawable(
                            R.color.LIGHT_MAIN_CONTROL_COLOR,
                            new ColorDrawable(getResources().getColor(R.color.MAIN_CONTROL_COLOR)));
                    case 1:
                        try {
                            mMatchesFragment.loadData();
                        } catch (Exception e) {

                        }
                        return  HeaderDesign.fromColorResAndDrawable(
                            R.color.LIGHT_MAIN_CONTROL_COLOR,
                            new ColorDrawable(getResources().getColor(R.color.MAIN_CONTROL_COLOR)));
                    case 2:
                        try {
                            mTrainingsFragment.loadData();
                        } catch (Exception e) {

                        }
                        return  HeaderDesign.fromColorResAndDrawable(
                            R.color.LIGHT_MAIN_CONTROL_COLOR,
                            new ColorDrawable(getResources().getColor(R.color.MAIN_CONTROL_COLOR)));
                    case 3:
                        try {
                            mSurveyFragment.loadData();
                        } catch (Exception e) {

                        }
                        return  HeaderDesign.fromColorResAndDrawable(
                            R.color.LIGHT_MAIN_CONTROL_COLOR,
                            new ColorDrawable(getResources().getColor(R.color.MAIN_CONTROL_COLOR)));
                    case 4:
                        try {
                            mGegnerFragment.loadData();
                        } catch (Exception e) {

                        }
                        return  HeaderDesign.fromColorResAndDrawable(
                                R.color.LIGHT_MAIN_CONTROL_COLOR,
                                new ColorDrawable(getResources().getColor(R.color.MAIN_CONTROL_COLOR)));
                }
                // Only reached for a page outside 0–4.
                return HeaderDesign.fromColorResAndUrl(
                        R.color.red,
                        "http://www.tothemobile.com/wp-content/uploads/2014/07/original.jpg");
            }

        });
        // The limit equals the page count (5), so all pages are created early and kept alive,
        // which fills every fragment field and stops them being destroyed while swiping.
        this.mViewPager.getViewPager().setOffscreenPageLimit(this.mViewPager.getViewPager().getAdapter().getCount());
        this.mViewPager.getPagerTitleStrip().setViewPager(this.mViewPager.getViewPager());

        // The header view may be missing from the layout, so the click handler is only attached
        // when it exists.
        View l = findViewById(R.id.saisonHeaderView);
        if (l != null) {
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With teams, the season picker gets the whole team list as an extra; without
                    // teams, season creation opens only for users with club permissions.
                    if(mTeamList.isEmpty() == false) {
                        mViewPager.notifyHeaderChanged();
                        Intent intent = new Intent(MainActivity.this,SeasonPickerActivity.class);
                        intent.putExtra("teamList", mTeamList);
                        MainActivity.this.startActivity(intent);

                    }
                    else
                    {
                        if(AccountManager.sharedInstance().hasNoClubPermissions() == false) {
                            Intent intent = new Intent(MainActivity.this, DetailedSeasonActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                }
            });
        }
	}
    
    private void buildDrawer()
    {
        // Maps drawer identifiers to actions: 0 clears the team and posts "LoadData", and the
        // others open their activities.
        mDrawerBuilder.buildDrawer(MainActivity.this, mViewPager.getToolbar(), new AFDrawerBuilder.AFDrawerBuilderInterface()
        {
            @Override
            public void onDrawerClicked(long identfier)
            {
                Intent i = null;

                // i stays null for identifier 0 and for unknown identifiers, so no activity starts
                // for them.
                if (identfier == 6)
                {
                    i = new Intent(MainActivity.this, NewsfeedActivity.class);

                }
                else if (identfier == 7)
                {
                    i = new Intent(MainActivity.this, NachrichtenParentActivity.class);

                }
                else if (identfier == 0)
                {
                    // Clearing the team dictionary before posting "LoadData" forces the team to be
                    // resolved again.
                    AccountManager.sharedInstance().setTeamDic(null);
                    MainActivity.this.mGlobalBus.post("LoadData");
                }
                else if (identfier == 1)
                {
                    i = new Intent(MainActivity.this, AccountActivity.class);
                }
                else if (identfier == 2)
                {
                    i = new Intent(MainActivity.this, NotificationActivity.class);
                }
                else if (identfier == 4)
                {
                    i = new Intent(MainActivity.this, StrafenActivity.class);
                    // The season may be null here if loadData found no season.
                    i.putExtra("currentSeason", mCurrentSeason);
                }
                else if (identfier == 3)
                {
                    i = new Intent(MainActivity.this, TeamActivity.class);
                }
                else if (identfier == 5)
                {
                    i = new Intent(MainActivity.this, ExerciseActivity.class);
                }
                else if (identfier == 8)
                {
                    i = new Intent(MainActivity.this, SettingsActivity.class);
                }

                if (i != null)
                {
                    MainActivity.this.startActivity(i);
                    // Gives the opened screen a modal-style open animation.
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }
            }
        });
    }

    @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 203 carries a crop result, which only the overview fragment handles; it is
		// ignored if that page was never built.
		if (requestCode == 203)
		{
			if (mOverViewFragment != null)
				mOverViewFragment.handleCrop(resultCode, data);
		}
		else {

            // Every other result goes to AccountManager's login handling first, before the checks
            // below.
            AccountManager.sharedInstance().LoginActivityResult(resultCode);

            // Request code 5000 with data starts the account check, which opens either the account
            // screen or login.
            if (requestCode == 5000 && data != null) {
                checkAccount();

            }

            // Result code 5000 with data refreshes the drawer's profile header with the signed-in
            // name and username.
            if (resultCode == 5000 && data != null) {
                IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem()
                        .withName(AccountManager.sharedInstance().getUserFullname())
                        .withEmail(AccountManager.sharedInstance().getUsername())
                        .withIcon(getResources().getDrawable(R.drawable.ball_image)).withIdentifier(100);

                mDrawerBuilder.updateHeader(profile);
                mDrawerBuilder.updateDrawer();

                // When the expiration check is true, the expiration screen opens after a 5000 ms
                // delay; the Timer runs the task on its own background thread.
                if (AccountManager.sharedInstance().expirationCheck(this) == true) {
                    final Context context = this;

                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        public void run() {
                            Intent intent = new Intent(context, ExpirationActivity.class);
                            MainActivity.this.startActivity(intent);

                        }
                    }, 5000);
                }
            }
        }
	}
	
	@Override
	public void onBackPressed()
	{
		// An open drawer takes the back press first, and the activity only handles it when the
		// drawer did not.
		if (mDrawerBuilder.onBackPressed() == false)
			super.onBackPressed();
	}
	
    /**
     * TinyBus delivers posted String events here; only "loadDataFinished" is handled, and other
     * strings are ignored.
     */
    @Subscribe
    public void onEvent(String event)
    {
        if ("loadDataFinished".equals(event))
        {
            try
            {
                // Rebuilds every page, since getItemPosition returns POSITION_NONE; a failure is
                // ignored so that loadData still runs.
                this.mFragmentStatePagerAdapter.notifyDataSetChanged();
            }
			catch (Exception e)
			{
				
			}
            loadData();
        }
    }


    /**
     * Chooses the team by stored id. For example, with lastSelectedTeam 12 and teams "7" and "12",
     * team 12 is used; if 12 is missing, team 7 is used and 7 is stored.
     */
    private void loadData()
    {
        // Both lists are cleared before refilling, so repeated calls never add duplicates.
        mSeasonList.clear();
        mTeamList.clear();
        mTeamList.addAll(AccountManager.sharedInstance().mTeamList);

        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        int lastSelectedTeamId = prefs.getInt("lastSelectedTeam",-1);

        HashMap<String,String> currentTeam = null;
        boolean found = false;
        for (HashMap<String,String> team : mTeamList) {
            if(Utilities.parseInt(team.get("idTeam")) == lastSelectedTeamId)
            {
                found = true;
                currentTeam = team;
                break;
            }
        }

        // The fallback runs only when the stored id matched no team and at least one team exists;
        // with no teams, currentTeam stays null.
        if(found == false && mTeamList.size() > 0)
        {
            currentTeam = mTeamList.get(0);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("lastSelectedTeam", Utilities.parseInt(currentTeam.get("idTeam")));
            // commit writes synchronously, so the next read of "lastSelectedTeam" sees the new id.
            editor.commit();
        }

        if(currentTeam != null)
        {
            // When setTeamDic returns true, this pass stops without touching seasons or fragments;
            // after 500 ms the team is cleared, "LoadData" is posted and the season is reset, and
            // later loadData calls refresh the screen.
            if(AccountManager.sharedInstance().setTeamDic(currentTeam))
            {
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        t.cancel();
                        AccountManager.sharedInstance().setTeamDic(null);
                        mGlobalBus.post("LoadData");
                        mCurrentSeason = null;

                    }
                }, 500);
            }
            else
            {
                // Same choice as for teams: the stored "lastSelectedSeason" wins if present,
                // otherwise the first season is used and stored.
                if(AccountManager.sharedInstance().mTeamObject != null
                   && AccountManager.sharedInstance().mTeamObject.mSeasonList != null) {
                    mSeasonList.addAll(AccountManager.sharedInstance().mTeamObject.mSeasonList);

                    prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                    int idSeason = prefs.getInt("lastSelectedSeason", -1);

                    found = false;
                    for (Season season : mSeasonList) {
                        if (Utilities.parseInt(season.getEntityID()) == idSeason) {
                            found = true;
                            mCurrentSeason = season;
                            break;
                        }
                    }

                    if (found == false && mSeasonList.size() > 0) {
                        mCurrentSeason = mSeasonList.get(0);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("lastSelectedSeason", Utilities.parseInt(mCurrentSeason.getEntityID()));
                        editor.commit();
                    }
                }
                else
                {
                    // No team object or no season list leaves no current season, which gives the
                    // header its empty state and trainers the no-season menu.
                    mCurrentSeason = null;
                }

                // Runs after mSeasonList and mCurrentSeason are set, because the header and menu
                // read them.
                reloadFragments();
            }

        }
        else if(AccountManager.sharedInstance().hasNoClubPermissions() == true)
        {
            // With no team and no club permissions, only the header is updated, to show its empty
            // state and reload button.
            loadHeaderData();
        }

        // Runs on every path, so the drawer always reflects the current account and team.
        mDrawerBuilder.updateDrawer();
    }

    /**
     * Refreshes everything that depends on the chosen team and season: header, options menu,
     * drawer profile and each built fragment.
     */
    private void reloadFragments()
    {


        loadHeaderData();

        // Rebuilds the options menu, because onCreateOptionsMenu depends on the team object and
        // mCurrentSeason.
        this.invalidateOptionsMenu();

        IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem()
                .withName(AccountManager.sharedInstance().getUserFullname())
                .withEmail(AccountManager.sharedInstance().getUsername())
                .withIcon(getResources().getDrawable(R.drawable.ball_image)).withIdentifier(100);

        mDrawerBuilder.updateHeader(profile);


        // Each fragment loads in its own try, so one failure is only logged and does not stop the
        // others from refreshing.
        try {
               if(mOverViewFragment != null)
               mOverViewFragment.loadData();
        } catch (Exception e) {
            Log.d("MainActivity","mOverViewFragment Exception");
        }

        try {
            if(mMatchesFragment != null)
            mMatchesFragment.loadData();
        } catch (Exception e) {
            Log.d("MainActivity","mMatchesFragment Exception");

        }

        try {
            if(mTrainingsFragment != null)
            mTrainingsFragment.loadData();
        } catch (Exception e) {
            Log.d("MainActivity","mTrainingsFragment Exception");

        }

        try {
            if(mSurveyFragment != null)
                mSurveyFragment.loadData();
        } catch (Exception e) {
            Log.d("MainActivity","mSurveyFragment Exception");

        }

        try {
            if(mGegnerFragment != null)
                mGegnerFragment.loadData();
        } catch (Exception e) {
            Log.d("MainActivity","mGegnerFragment Exception");

        }
    }

    private void openAccount(boolean shouldOpen)
    {
        // true opens the account screen; false lets AccountManager start the login flow.
        if (shouldOpen)
        {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
        } else
        {
            AccountManager.sharedInstance().openLoginActivity();
        }
    }

    private void checkAccount()
    {
        // The callback's flag decides between the account screen and login through openAccount.
        AccountManager.checkAccount(new AccountManager.AccountManagerInterface() {
            @Override
            public void onSuccess(boolean shouldOpen)
            {
                MainActivity.this.openAccount(shouldOpen);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (myalertDialog != null)
            myalertDialog.dismiss();

        // The position is used directly as an index into mSeasonList, so the list that was clicked
        // must be in the same order.
        Season season = mSeasonList.get(position);

        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastSelectedSeason", Utilities.parseInt(season.getEntityID()));
        editor.commit();
        // Resetting the season makes loadData resolve it again from the id stored just above.
        mCurrentSeason = null;
        loadData();
    }

    private void loadHeaderData()
    {

        // The header shows team and season only when seasons exist, a season is chosen and teamId
        // is non-zero; otherwise it shows the no-season texts and a reload button.
        View v = findViewById(R.id.saisonHeaderView);

        TextView mSaisonHeaderTextView = (TextView)v.findViewById(R.id.headerViewTextView);
        TextView mSaisonHeaderTextViewDetailed = (TextView)v.findViewById(R.id.headerViewDetailedText);

        SmartImageView mHeaderImageView = (SmartImageView)v.findViewById(R.id.headerViewImage);
        RelativeLayout l = (RelativeLayout)v.findViewById(R.id.headerView);

        AccountManager.sharedInstance().getUserIdString();


        final Button b = (Button)v.findViewById(R.id.reloadButton);

        if(mSeasonList.isEmpty() == false && mCurrentSeason != null && AccountManager.sharedInstance().teamId() != 0) {
            mHeaderImageView.setVisibility(View.VISIBLE);
            // The reload button is hidden while real team data is shown.
            b.setVisibility(View.GONE);

            final HashMap<String,String> team = AccountManager.sharedInstance().getTeamDic();

            mHeaderImageView.setVisibility(View.VISIBLE);

            // A non-empty logo name becomes a URL through HttpClient; a missing or empty one falls
            // back to the placeholder drawable.
            if(team.get("logo") != null && team.get("logo").isEmpty() == false)
            {
                String url = HttpClient.sharedInstance(this).logoUrlForSaisonImage(team.get("logo"));
                mHeaderImageView.setImageUrl(url);
            }
            else{
                Drawable d = getResources().getDrawable(R.drawable.placeholder1);

                mHeaderImageView.setImageDrawable(d);
            }

            // The main line shows the season's "name" attribute and the detail line shows the
            // team's name.
            mSaisonHeaderTextView.setText(mCurrentSeason.getAttributeByKey("name"));
            mSaisonHeaderTextViewDetailed.setText(team.get("name"));
        }
        else
        {
            mHeaderImageView.setVisibility(View.INVISIBLE);

            mSaisonHeaderTextView.setText(getString(R.string.noch_keine_saison_erstellt));
            mSaisonHeaderTextViewDetailed.setText(getString(R.string.keinePermission));

            b.setVisibility(View.VISIBLE);
            // Reload works like drawer item 0: it clears the team and posts "LoadData".
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.sharedInstance().setTeamDic(null);
                    mGlobalBus.post("LoadData");
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mMenuInflater = null;

        boolean result = true;

        // Non-trainers, or users without club permissions, get the player menu only when they are
        // not a fan, not a trainer and have a team object; otherwise no menu is shown.
        if(!AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasNoClubPermissions())
        {
            if(AccountManager.sharedInstance().isFan() || AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().mTeamObject == null)
            {
                result = false;
            }
            else
            {
                mMenuInflater = new MenuInflater(this.getApplication());
                mMenuInflater.inflate(R.menu.menu_player, menu);
            }
        }
        else
        {
            // Trainers with club permissions get a menu by state. For example, a team with no
            // current season gives menu_no_season, and no team object gives menu_add_no_team.
            if(AccountManager.sharedInstance().mTeamObject != null && mCurrentSeason != null) {
                mMenuInflater = new MenuInflater(this.getApplication());
                mMenuInflater.inflate(R.menu.menu_add, menu);
            }
            else if(AccountManager.sharedInstance().mTeamObject != null && mCurrentSeason == null) {
                mMenuInflater = new MenuInflater(this.getApplication());
                mMenuInflater.inflate(R.menu.menu_no_season, menu);
            }
            else if(AccountManager.sharedInstance().mTeamObject == null)
            {
                mMenuInflater = new MenuInflater(this.getApplication());
                mMenuInflater.inflate(R.menu.menu_add_no_team, menu);
            }
        }

        // Every title, whichever menu was inflated, is colored in full by a ForegroundColorSpan
        // that covers 0 to its length.
        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);

            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.DARK_TEXT_COLOR)), 0, s.length(), 0);
            item.setTitle(s);
        }

        // false tells Android not to show the menu.
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu item selection
        switch (item.getItemId())
        {
            // Add actions run only when the target fragment exists and a team dictionary is set;
            // the item still returns true when nothing happens, so it counts as handled.
            case R.id.menu_8:
                if(mGegnerFragment != null)
                {
                    if(AccountManager.sharedInstance().getTeamDic() != null)
                    mGegnerFragment.addNewGegner();
                }
                return true;
            case R.id.menu_7:
                // Creating a season or team needs club permissions; otherwise the tap does
                // nothing.
                if(AccountManager.sharedInstance().hasNoClubPermissions() == false)
                {
                    Intent intent = new Intent(this, DetailedSeasonActivity.class);
                    this.startActivity(intent);
                }

                return true;
            case R.id.menu_6:
                if(AccountManager.sharedInstance().hasNoClubPermissions() == false)
                {
                    Intent intent = new Intent(this, DetailedTeamActivity2.class);
                    this.startActivity(intent);
                }
                return true;
            case R.id.menu_5:
                if(this.mSurveyFragment != null)
                {
                    if(AccountManager.sharedInstance().getTeamDic() != null)
                     this.mSurveyFragment.addNewSurvy();
                }
                return true;
            case R.id.menu_3:
                if(this.mTrainingsFragment != null)
                {
                    if(AccountManager.sharedInstance().getTeamDic() != null)
                     this.mTrainingsFragment.addNewTraining();
                }
                return true;
            case R.id.menu_2:
                if(this.mMatchesFragment != null)
                {
                    if(AccountManager.sharedInstance().getTeamDic() != null)
                    this.mMatchesFragment.addNewMatch();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	 // Scheduling notification
    private void scheduleNotification(Notification notification, int delay)
    {

		// Builds a broadcast for NotificationPublisher that carries the notification and the fixed
		// id 1.
		Intent notificationIntent = new Intent(this, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		// A fixed request code of 0 with FLAG_UPDATE_CURRENT means a later call updates the extras
		// of the same pending intent rather than adding a second alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The delay is in milliseconds on the elapsed-realtime clock. For example, a delay of 5000
		// fires five seconds from now, and ELAPSED_REALTIME_WAKEUP wakes the device if it is
		// asleep.
		long futureInMillis = SystemClock.elapsedRealtime() + delay;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	}
	// Creating notification
	private Notification getNotification(String content)
	{
		// Builds a notification with a fixed title, the given text and the launcher icon.
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle("Scheduled Notification");
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.ic_launcher);
		return builder.build();
	}


}
