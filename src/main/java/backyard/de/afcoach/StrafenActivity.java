/*
 * Shows a penalty search screen for one season. onCreate wires the buttons, reads the season
 * passed as the "currentSeason" intent extra and calls loadData, which decides whether the catalog
 * button and the filter table are used. Taps on the state and player rows write into mFilterMap,
 * and the search button sends that map together with the season's entity map to
 * StrafenListActivity. The toolbar's new action either picks a player, inserts a penalty for the
 * current season and opens its detail screen, or, when there is no season, creates a season first
 * and opens that instead.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Season;
import backyard.de.Entities.Strafen;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.Strafen.DetailedStrafeActivity;
import backyard.de.afcoach.Strafen.StrafenListActivity;
import backyard.de.afcoach.Strafen.StrafenkatalogActivity;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrafenActivity extends AFActivity {

    /**
     * Filter values sent to the list screen: "StrafenFilter" holds the chosen state index as a
     * string ("0" or "1"), and "PlayerFilter" holds a player's idVirtualPlayer. A missing
     * "PlayerFilter" key means all players.
     */
    private HashMap<String,String> mFilterMap = new HashMap();
    private NestedScrollView mScrollView;
    private Button mButtonStrafenkatalog;
    /**
     * Stays null when the starting intent has no "currentSeason" extra, and most actions on this
     * screen check it before doing anything.
     */
    private Season mCurrentSeason = null;
    /**
     * Holds the dialog shown most recently, so that an item-click listener, which gets no dialog
     * reference, can dismiss it. Both pickers overwrite this field when they show their dialog.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_strafen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //SearchButton Listener
        Button buttonSearch = (Button) findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchWithFilter(mFilterMap);
            }
        });

        mButtonStrafenkatalog = (Button) findViewById(R.id.buttonStrafenkatalog);
        mButtonStrafenkatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StrafenActivity.this, StrafenkatalogActivity.class);
                startActivity(intent);
                StrafenActivity.this.overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
            }
        });

        Intent newIntent = getIntent();
        // The extra is read as a Serializable and cast, so the sender must put a Season object
        // under this key, not a map.
        if (newIntent.hasExtra("currentSeason")) {
            this.mCurrentSeason = (Season) newIntent.getSerializableExtra("currentSeason");
        }

        mScrollView = (NestedScrollView) findViewById(R.id.scrollstrafen);
        // Registers the scroll view with the MaterialViewPager helper so that the library can
        // follow its scrolling.
        MaterialViewPagerHelper.registerScrollView(this, mScrollView);

        // Runs after the season is read, because loadData decides what to show from
        // mCurrentSeason.
        this.loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The new-entry menu is inflated only for trainers or for users with penalty permissions,
        // and then only if hasNoClubPermissions is false. True is returned in every case.
        if(AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions() ) {
            if(!AccountManager.sharedInstance().hasNoClubPermissions()) {
                MenuInflater inflater;
                inflater = new MenuInflater(getApplication());
                inflater.inflate(R.menu.menu_new, menu);
            }
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This item can only be selected when the menu above was inflated.
            case R.id.action_new:
                this.addNewStrafe();
                return true;
            // This is the toolbar's up arrow, enabled in onCreate; it simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Without a season, the catalog button is hidden and loadViewData is never reached, so the
     * filter rows get no click listeners. With a season, the button's visibility follows whether a
     * team dictionary is loaded.
     */
    public void loadData(){

        if(this.mCurrentSeason == null){
            this.mButtonStrafenkatalog.setVisibility(View.GONE);
            return;
        }

        if (AccountManager.sharedInstance().getTeamDic() == null ) {
            this.mButtonStrafenkatalog.setVisibility(View.GONE);
        }else{
            this.mButtonStrafenkatalog.setVisibility(View.VISIBLE);
        }

        this.loadViewData();
    }


    /**
     * Sets the default filter (state 0, all players) and attaches the row listeners. The whole
     * filter table is hidden when there is no season.
     */
    private void loadViewData(){

        TableLayout detailedFilterTable = (TableLayout) findViewById(R.id.detailedFilterTable);
        if( this.mCurrentSeason  != null){
            detailedFilterTable.setVisibility(View.VISIBLE);

            // Sets the state filter to the first entry, so a search made without touching the row
            // still sends "StrafenFilter".
            mFilterMap.put("StrafenFilter", Integer.toString(0));
            TextView textViewStrafenRow = findViewById(R.id.textViewStrafenRow);
            String strafenString = this.getStrafenStringFromIndex(0);
            textViewStrafenRow.setText(strafenString);

            TextView textViewPlayerRow = findViewById(R.id.textViewPlayerRow);
            // Only the label is set here; mFilterMap is not changed for the player key.
            textViewPlayerRow.setText(getString(R.string.Alle));

            TableRow tableRowStrafen = (TableRow) findViewById(R.id.StrafenRow);
            tableRowStrafen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(StrafenActivity.this, R.style.MyAlertDialogStyle));
                    ListView modeList = new ListView(StrafenActivity.this);
                    LinearLayout layout = new LinearLayout(StrafenActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // The list order fixes the indexes: position 0 is pending and position 1 is
                    // done, which matches getStrafenStringFromIndex.
                    List<HashMap<String,String>> modusList = new ArrayList();

                    HashMap<String,String> offenMap = new HashMap<String,String>();
                    offenMap.put("name",getString(R.string.Ausstehend));
                    modusList.add(offenMap);

                    HashMap<String,String> erledigtenMap = new HashMap<String,String>();
                    erledigtenMap.put("name",getString(R.string.Erledigt));
                    modusList.add(erledigtenMap);

                    layout.addView(modeList);
                    builder.setView(layout);

                    CustomAlertAdapter loadTermin = new CustomAlertAdapter(StrafenActivity.this, modusList);
                    modeList.setAdapter(loadTermin);

                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Stores the tapped position as the filter value. For example, tapping
                            // the second row stores "1" and shows the done label.
                            mFilterMap.put("StrafenFilter", Integer.toString(i));
                            TextView textViewStrafenRow = findViewById(R.id.textViewStrafenRow);
                            String strafenString = getStrafenStringFromIndex(i);
                            textViewStrafenRow.setText(strafenString);

                            // builder.show() below assigns mAlertDialog before any row can be
                            // tapped, so here it refers to this dialog.
                            mAlertDialog.dismiss();

                        }
                    });

                    builder.setTitle(getString(R.string.Waehlen));

                    builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    mAlertDialog = builder.show();
                }
            });

            TableRow tableRowPlayer = (TableRow) findViewById(R.id.playerRow);
            tableRowPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker hands back a player map or null. Null removes the player filter
                    // and restores the all-players label.
                    Utilities.openPlayerPicker(StrafenActivity.this, new Utilities.UtilitiesCallbackInterface() {
                        @Override
                        public void onSuccess(HashMap<String,String> dic) {
                            TextView textViewPlayerRow = findViewById(R.id.textViewPlayerRow);
                            if (dic != null) {
                                mFilterMap.put("PlayerFilter", dic.get("idVirtualPlayer"));
                                textViewPlayerRow.setText(Utilities.getUserName(dic));
                            } else {
                                mFilterMap.remove("PlayerFilter");
                                textViewPlayerRow.setText(getString(R.string.Alle));
                            }
                        }
                    });
                }
            });
        }else{
            detailedFilterTable.setVisibility(View.GONE);
        }
    }

    /**
     * Any index other than 0 maps to the done label, so an unexpected value such as 5 reads as
     * done instead of failing.
     */
    private String getStrafenStringFromIndex (int index){
        String state;
        if (index == 0 ) {
            state = getString(R.string.Ausstehend);
        } else {
            state = getString(R.string.Erledigt);
        }

        return state;
    }

    private void searchWithFilter(HashMap<String, String> filterMap) {

        // Returns silently unless a team, a club dictionary and a season are all present.
        if (AccountManager.sharedInstance().getTeam() == null || AccountManager.sharedInstance().getClubDic() == null || this.mCurrentSeason == null) {
            return;
        }

        Intent intent = new Intent(this, StrafenListActivity.class);
        intent.putExtra("strafenFilter", filterMap);
        // The list screen receives the season as its entity map, not as the Season object this
        // screen received.
        intent.putExtra("currentSeason", this.mCurrentSeason.getmEntityMap());
        startActivity(intent);
        this.overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

    }

    /**
     * With a season, a penalty is created through the player picker. Without one, a new season is
     * inserted for the current team; if the insert succeeds with at least one returned row, the
     * first row's "id" is copied into the map as "idSeason" and the season detail screen opens. No
     * penalty is created in that branch.
     */
    public void addNewStrafe() {

        if(this.mCurrentSeason != null) {
            this.openPlayerPicker();
        } else {
            HashMap<String, String> newSeason = DatabaseHelper.getNewSaison();
            DatabaseHelper.insertSeason(newSeason, AccountManager.sharedInstance().teamIdString(), this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> arr) {
                    if(result && arr.size() > 0 ) {
                        HashMap<String, String> dic = arr.get(0);
                        newSeason.put("idSeason", dic.get("id"));

                        Intent intent = new Intent(StrafenActivity.this, DetailedSeasonActivity.class);
                        intent.putExtra("currentSeason", newSeason);
                        startActivity(intent);
                        StrafenActivity.this.overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

                    }
                }
            });
        }
    }


    /**
     * Lists the team's player names and turns the tapped position back into a player id. It then
     * inserts a penalty linked to that player for the current season, and opens the penalty's
     * detail screen once the insert reports a non-null entity.
     */
    private void openPlayerPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
        ListView modeList = new ListView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);


        layout.addView(modeList);
        builder.setView(layout);

        CustomAlertAdapter loadTermin = new CustomAlertAdapter(this, AccountManager.sharedInstance().getPlayerNames());
        modeList.setAdapter(loadTermin);

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position indexes the same player list that getPlayerNames supplied, so both
                // lists must be in the same order.
                final String playerID = AccountManager.sharedInstance().getPlayerIdFromPosition(i);

                // An id that parses to 0 ends the handler early, so no penalty is created and the
                // dialog stays open.
                if(Utilities.parseInt(playerID) == 0 ){
                    return;
                }else{

                    Strafen strafe = new Strafen(null);
                    strafe.setAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer, playerID);
                    // mCurrentSeason is non-null here, because addNewStrafe opens this picker only
                    // when a season is set.
                    strafe.insertEntity(AccountManager.sharedInstance().teamIdString(), mCurrentSeason.getAttributeByKey("idSeason"), new Entity.PublicEntityInterface() {
                        @Override
                        public void onGet(List<Entity> arr) {

                        }

                        @Override
                        public void onInsert(Entity ent) {

                            // A null entity leaves the user on this screen with no message.
                            if(ent != null) {

                                Strafen strafEntity = (Strafen) ent;

                                Intent intent = new Intent(StrafenActivity.this, DetailedStrafeActivity.class);
                                intent.putExtra("currentStrafe", (Strafen) strafEntity);
                                startActivity(intent);
                                StrafenActivity.this.overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        }

                        @Override
                        public void onInsertArr(List<Entity> arr) {

                        }
                    });


                }

                // Dismisses the dialog right after the insert starts, without waiting for
                // onInsert.
                mAlertDialog.dismiss();

            }
        });

        builder.setTitle(getString(R.string.Waehlen));

        builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        mAlertDialog = builder.show();

    }


}
