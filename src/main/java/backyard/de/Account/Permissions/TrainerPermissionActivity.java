/*
 * Hosts three permission pages, team players, club trainers and team trainers, in a ViewPager
 * linked to MaterialTabs. onCreate sets up the toolbar with an up arrow and then calls
 * createTabBar, which binds the adapter and tabs and registers tab listeners that onDestroy
 * removes again. The adapter creates one instance of each fragment in its constructor and returns
 * them by position, each with a "current_page" argument.
 */
package backyard.de.Account.Permissions;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.SystemBarTintManager;
import backyard.de.afcoach.AFActivity;
import backyard.de.afcoach.R;

import io.karim.MaterialTabs;

public class TrainerPermissionActivity extends AFActivity {
    private ViewPager mViewPager;

    private MaterialTabs mMaterialTabs;
    private PermissionTapPagerAdapter mFragmentPagerAdapter;
    private ClubPermissionFragment clubFragment;
    private TeamPermissionFragment teamFragment;
    private PlayerPermissionFragment playerFragment;

    private static final String TAG = TrainerPermissionActivity.class.getSimpleName();
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_detailedmatchparent);

        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.tool_bar);
        this.setSupportActionBar(mToolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) this.findViewById(R.id.my_view_pager);
        mMaterialTabs = (MaterialTabs) this.findViewById(R.id.material_tabs);

        createTabBar();
    }

    @Override
    protected void onDestroy() {



        super.onDestroy();

        // Clears the listeners registered in createTabBar so the tabs stop holding callbacks into
        // this activity.
        mMaterialTabs.setOnTabReselectedListener(null);
        mMaterialTabs.setOnTabSelectedListener(null);
    }

    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        int i = paramMenuItem.getItemId();
        if (i == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    private void createTabBar() {


        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);





        mFragmentPagerAdapter = new PermissionTapPagerAdapter(getSupportFragmentManager());

        // The adapter is set on the pager before setViewPager links the tabs to it.
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mMaterialTabs.setViewPager(mViewPager);
        // Converts 4 dp to pixels using the screen density; at density 2.0 this gives 8 px between
        // pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
                .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mViewPager.setCurrentItem(0);


        mMaterialTabs.setOnTabSelectedListener(new MaterialTabs.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                Log.i(TAG, "onTabSelected called with position " + position);
                // Selecting a tab moves the pager to the same index, since tab and page positions
                // are the same.
                mViewPager.setCurrentItem(position);
            }
        });
        mMaterialTabs.setOnTabReselectedListener(new MaterialTabs.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                Log.i(TAG, "onTabReselected called with position " + position);
            }
        });


    }

    /**
     * Returns true without inflating any menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    private class PermissionTapPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the cases in getItem and getPageTitle; a position outside 0 to 2 gets null
         * from getItem and an empty title.
         */
        final int PAGE_COUNT = 3;


        public PermissionTapPagerAdapter(FragmentManager fm) {
            super(fm);


            // The fragments are created once here, so each position always returns the same
            // instance, and the activity fields keep references to them.
            clubFragment = new ClubPermissionFragment();
            teamFragment = new TeamPermissionFragment();

            playerFragment = new PlayerPermissionFragment();

        }



        @Override
        public Fragment getItem(int position) {
            // Each call builds a new Bundle; "current_page" is position+1, so position 2 gives 3
            // to the team fragment. TeamPermissionFragment as shown never reads its arguments.
            Bundle data = new Bundle();
            switch (position) {
                case 0:
                    data.putInt("current_page", position+1);
                    playerFragment.setArguments(data);
                    return playerFragment;
                case 1:
                    data.putInt("current_page", position+1);
                    clubFragment.setArguments(data);
                    return clubFragment;
                case 2:
                    data.putInt("current_page", position+1);
                    teamFragment.setArguments(data);
                    return teamFragment;
            }
            return null;
        }

        /**
         * Titles come from the application context, in the same order as getItem: players, club
         * trainers, team trainers.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AFApplication.getContext().getResources().getText(R.string.Teamspieler);
                case 1:
                    return AFApplication.getContext().getResources().getText(R.string.Vereinstrainer);
                case 2:
                    return AFApplication.getContext().getResources().getText(R.string.Teamtrainer);
            }
            return "";
        }

        @Override
        public int getCount() {
            return this.PAGE_COUNT;
        }
    }

}
