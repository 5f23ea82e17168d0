/*
 * Builds the app's navigation drawer with an account header on top, then reshapes the menu to fit
 * the current user's role. The constructor builds the header, which holds an empty placeholder
 * profile with identifier 100 and a "Manage Account" entry. buildDrawer must then be called before
 * updateDrawer, because it creates the drawer that updateDrawer changes without a null check. Item
 * clicks are passed to the caller as the identifier constants below, while header clicks either
 * open the account screen or clear the team and post "LoadData" on the given bus.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Account.AccountActivity;
import backyard.de.afcoach.R;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import de.halfbit.tinybus.Bus;

/**
 * Build the navigation drawer for the app
 *
 */
public class AFDrawerBuilder
{
    /**
     * Callback from buildDrawer that receives the clicked item's identifier, one of the tag
     * constants below for the menu items defined here.
     */
    public interface AFDrawerBuilderInterface
    {
        void onDrawerClicked(long identifier);
    }

    /**
     * Identifiers given to the menu items through withIdentifier and handed back unchanged to
     * onDrawerClicked; they must stay distinct from each other and from the header placeholder's
     * 100.
     */
    public static final int REFRESH_TAG = 0;
    public static final int ACCOUNT_TAG = 1;
    public static final int NOTIFICATION_TAG = 2;
    public static final int TEAM_TAG = 3;
    public static final int STRAFEN_TAG = 4;
    public static final int ACTIVITY_TAG = 5;
    public static final int NEWSFEED_TAG = 6;
    public static final int CHAT_TAG = 7;
    public static final int SETTINGS_TAG = 8;

    /**
     * Stays null until buildDrawer runs.
     */
    private Drawer mDrawer;
    /**
     * Built once in the constructor, then attached by buildDrawer and changed later by
     * updateHeader.
     */
    private AccountHeader mHeaderResult = null;

    // Menu entries
    private PrimaryDrawerItem mRefreshItem = new PrimaryDrawerItem().withName(R.string.dataRefresh).withIcon(GoogleMaterial.Icon.gmd_refresh).withIdentifier(REFRESH_TAG).withSelectable(false);
    /**
     * The items are fields so updateDrawer can remove and re-add the same instances on every call,
     * while dividers are created fresh each time; withSelectable(false) keeps a click from leaving
     * an item highlighted.
     */
    private PrimaryDrawerItem mAccountItem = new PrimaryDrawerItem().withName(R.string.action_account).withIcon(GoogleMaterial.Icon.gmd_supervisor_account).withIdentifier(ACCOUNT_TAG).withSelectable(false);
    private PrimaryDrawerItem mNotificationItem = new PrimaryDrawerItem().withName("Notifications").withIcon(GoogleMaterial.Icon.gmd_notifications).withIdentifier(NOTIFICATION_TAG).withSelectable(false);
    private PrimaryDrawerItem mTeamItem = new PrimaryDrawerItem().withName(R.string.Team).withIcon(GoogleMaterial.Icon.gmd_supervisor_account).withIdentifier(TEAM_TAG).withSelectable(false);
    private PrimaryDrawerItem mStrafenItem = new PrimaryDrawerItem().withName(R.string.Strafen).withIcon(GoogleMaterial.Icon.gmd_lock).withIdentifier(STRAFEN_TAG).withSelectable(false);
    private PrimaryDrawerItem mActivityLibraryItem = new PrimaryDrawerItem().withName(R.string.ActivityLibrary).withIcon(GoogleMaterial.Icon.gmd_timer).withIdentifier(ACTIVITY_TAG).withSelectable(false);
    private PrimaryDrawerItem mNewsfeedItem = new PrimaryDrawerItem().withName("Newsfeed").withIcon(GoogleMaterial.Icon.gmd_book).withIdentifier(NEWSFEED_TAG).withSelectable(false);
    private PrimaryDrawerItem mChatItem = new PrimaryDrawerItem().withName(R.string.Chat).withIcon(GoogleMaterial.Icon.gmd_comment).withIdentifier(CHAT_TAG).withSelectable(false);
    /**
     * The only secondary-style item, and the last entry in every menu layout below.
     */
    private SecondaryDrawerItem mSettingsItem = new SecondaryDrawerItem().withName(R.string.action_settings).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier( SETTINGS_TAG ).withSelectable(false);

    /**
     * Creates a new instance of the drawer
     *
     * @param parentActivity The host activity of the drawer
     * @param globalBus      Eventbus for general communication (not only drawer)
     */
    public AFDrawerBuilder(final Activity parentActivity, final Bus globalBus)
    {
        // Create dummy header
        IProfile profile = new ProfileDrawerItem().withName("").withEmail("").withIdentifier(100);

        // Create account header
        mHeaderResult = new AccountHeaderBuilder()
                .withActivity(parentActivity)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(new ColorDrawable(parentActivity.getResources().getColor(R.color.MAIN_CONTROL_COLOR)))
                .addProfiles(profile,
                        new ProfileSettingDrawerItem().withName("Manage Account").withIcon(GoogleMaterial.Icon.gmd_settings)
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener()
                {
                    // Handles a tap on a header profile or on the profile setting entry.
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current)
                    {
                        // A tapped header entry other than the placeholder (identifier 100) that
                        // is also a drawer item opens the account screen; tapping the placeholder
                        // instead clears the team and asks for a reload.
                        if (profile instanceof IDrawerItem && profile.getIdentifier() != 100)
                        {
                            Intent accountIntent = new Intent(parentActivity, AccountActivity.class);
                            parentActivity.startActivity( accountIntent );
                        }
                        else
                        {
                            // Clear team and reload data
                            AccountManager.sharedInstance().setTeamDic(null);
                            // "LoadData" is the event the app state machine's ready state answers
                            // by reloading club data, provided this bus reaches that machine.
                            globalBus.post( "LoadData" );
                        }
                        // Returning false tells the library the event was not consumed, so its
                        // default header handling still runs.
                        return false;
                    }
                })
                .build();
    }

    /**
     * Builds the drawer. Additional parameter listener for callbacks.
     *
     * @param parentActivity The host activity of the drawer
     * @param mToolbar       Toolbar that will be used for the drawer
     * @param listener       Listener for click listener
     */
    public void buildDrawer(final Activity parentActivity, Toolbar mToolbar, final AFDrawerBuilderInterface listener)
    {
        // Starts with a minimal menu of refresh, account, divider and settings, because the user's
        // role may not be known yet; updateDrawer replaces these items later.
        mDrawer = new DrawerBuilder()
                .withActivity(parentActivity)
                .withToolbar(mToolbar)
                .withHasStableIds(true)
                .withItemAnimator(new AlphaCrossFadeAnimator())
                .withAccountHeader(mHeaderResult)
                .addDrawerItems(
                        mRefreshItem,
                        mAccountItem,
                        new DividerDrawerItem(),
                        mSettingsItem
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                {
                    // Forwards item clicks to the caller, who decides what each identifier does.
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                    {
                        // Guards against a click that carries no item, so the listener always
                        // receives a real identifier.
                        if (iDrawerItem != null)
                        {
                            listener.onDrawerClicked(iDrawerItem.getIdentifier());
                        }
                        // False leaves the click to the library's default handling, such as
                        // closing the drawer.
                        return false;
                    }
                })
                .build();
    }


    /**
     * Change information in header of drawer (e.g. Accountname)
     *
     * @param profile Info that should be displayed in header of drawer
     */
    public void updateHeader(IProfile profile)
    {
        // The library matches the profile by identifier, so to fill the empty header a caller
        // passes a profile with the placeholder's identifier 100.
        mHeaderResult.updateProfile(profile);
    }

    /**
     * Close the drawer if it is open
     *
     * @return true if the drawer was closed, false otherwise
     */
    public boolean onBackPressed()
    {
        // The null check lets a back press before buildDrawer fall through to the caller.
        if (mDrawer != null && mDrawer.isDrawerOpen())
        {
            mDrawer.closeDrawer();
            // True tells the caller the back press was used to close the drawer and should go no
            // further.
            return true;
        }
        return false;
    }

    /**
     * Update drawer menu
     */
    public void updateDrawer()
    {
        // Everything is cleared first so repeated calls never duplicate entries; any path below
        // that adds nothing leaves the menu empty.
        mDrawer.removeAllItems();

        // Without club read permission even refresh and settings are hidden.
        if(AccountManager.sharedInstance().hasNoClubPermissions())
        {
            // User has no permissions to read club data
            // Don't display any menu entries
            return;
        }

        // Choose menu of the drawer depending on user role
        if (AccountManager.sharedInstance().isTrainer())
        {
            // A trainer gets the full menu, the only one with the activity library.
            mDrawer.addItems(
                    mRefreshItem,
                    mAccountItem,
                    mNotificationItem,
                    new DividerDrawerItem(),
                    mTeamItem,
                    mStrafenItem,
                    mActivityLibraryItem,
                    new DividerDrawerItem(),
                    mNewsfeedItem,
                    mChatItem,
                    new DividerDrawerItem(),
                    mSettingsItem
            );
        }
        else if (AccountManager.sharedInstance().isSpieler() && AccountManager.sharedInstance().hasPenaltiesPermissions())
        {

            // A player with penalties permission gets the penalties entry but not the activity
            // library.
            mDrawer.addItems(
                    mRefreshItem,
                    mAccountItem,
                    mNotificationItem,
                    new DividerDrawerItem(),
                    mTeamItem,
                    mStrafenItem,
                    new DividerDrawerItem(),
                    mNewsfeedItem,
                    mChatItem,
                    new DividerDrawerItem(),
                    mSettingsItem
            );
        }
        else if (AccountManager.sharedInstance().isSpieler())
        {
            // A player without penalties permission sees the team entry only, with newsfeed and
            // chat below.
            mDrawer.addItems(
                    mRefreshItem,
                    mAccountItem,
                    mNotificationItem,
                    new DividerDrawerItem(),
                    mTeamItem,
                    new DividerDrawerItem(),
                    mNewsfeedItem,
                    mChatItem,
                    new DividerDrawerItem(),
                    mSettingsItem
            );
        }
        else if (AccountManager.sharedInstance().isFan())
        {
            // A fan gets no notifications, penalties or chat; a user matching none of these roles
            // ends with an empty menu.
            mDrawer.addItems(
                    mRefreshItem,
                    mAccountItem,
                    new DividerDrawerItem(),
                    mTeamItem,
                    new DividerDrawerItem(),
                    mNewsfeedItem,
                    new DividerDrawerItem(),
                    mSettingsItem
            );
        }

    }
}
