/*
 * Shows the penalty search screen inside a host MainActivity. onViewCreated wires only the search
 * and catalog buttons and the scroll view; the season arrives later, when loadData copies
 * MainActivity's mCurrentSeason and sets up the filter rows. Row taps fill mFilterMap, and the
 * search button sends it with the season's entity map to StrafenListActivity. The public
 * addNewStrafe either inserts a penalty for a picked player and opens it, or creates a new season
 * and opens that. mAlertDialog lets the list listeners close the dialog that opened them.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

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

public class StrafenFragment extends Fragment  {

    /**
     * "StrafenFilter" holds the state index as "0" or "1", and "PlayerFilter" holds an
     * idVirtualPlayer. When "PlayerFilter" is absent, the search covers all players.
     */
    private HashMap<String,String> mFilterMap = new HashMap();
    private NestedScrollView mScrollView;
    private View mRootView;
    private Button mButtonStrafenkatalog;
    /**
     * Null until loadData finds a season on the host activity, and every action below checks or
     * uses it.
     */
    private Season mCurrentSeason = null;
    /**
     * Assigned by whichever picker showed its dialog last, so item-click listeners without a
     * dialog reference can dismiss it.
     */
    private AlertDialog mAlertDialog;

    /**
     * Creates the fragment with no arguments; its season stays unset until loadData runs.
     */
    public static StrafenFragment newInstance() {
        return new StrafenFragment();
    }

    /**
     * Only calls the base class, so nothing is reloaded on resume and the host has to call
     * loadData.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_strafen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedIstanceState) {
        super.onViewCreated(view, savedIstanceState);
        // Kept so that loadData and the listeners can look up views later. loadData uses this view
        // and mButtonStrafenkatalog, so it must not be called before this point.
        this.mRootView = view;

        //SearchButton Listener
        Button buttonSearch = (Button) view.findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWithFilter(mFilterMap);
            }
        });

        mButtonStrafenkatalog = (Button) this.mRootView.findViewById(R.id.buttonStrafenkatalog);
        mButtonStrafenkatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StrafenFragment.this.getActivity(), StrafenkatalogActivity.class);
                StrafenFragment.this.getActivity().startActivity(intent);
                StrafenFragment.this.getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
            }
        });

        mScrollView = (NestedScrollView) this.mRootView.findViewById(R.id.scrollstrafen);
        // Uses the host activity for the MaterialViewPager helper so that the library can follow
        // this scroll view.
        MaterialViewPagerHelper.registerScrollView(this.getActivity(), mScrollView);

    }

    /**
     * The host must be a MainActivity, because its mCurrentSeason is read by casting
     * getActivity(). If that season is null, the button is hidden and this fragment's
     * mCurrentSeason keeps whatever value an earlier call set.
     */
    public void loadData(){

        if(((MainActivity)this.getActivity()).mCurrentSeason == null){
            this.mButtonStrafenkatalog.setVisibility(View.GONE);
            return;
        }

        // Copies the host's season, so later searches and inserts use the season that was current
        // at this call.
        this.mCurrentSeason = ((MainActivity)this.getActivity()).mCurrentSeason;

        if (AccountManager.sharedInstance().getTeamDic() == null ) {
            this.mButtonStrafenkatalog.setVisibility(View.GONE);
        }else{
            this.mButtonStrafenkatalog.setVisibility(View.VISIBLE);
        }

        this.loadViewData();
    }


    /**
     * Resets the state filter to "0" and the player label on every call. A stored "PlayerFilter"
     * is cleared as well.
     */
    private void loadViewData(){

        TableLayout detailedFilterTable = (TableLayout) this.mRootView.findViewById(R.id.detailedFilterTable);
        if( this.mCurrentSeason  != null){
            detailedFilterTable.setVisibility(View.VISIBLE);

            mFilterMap.put("StrafenFilter", Integer.toString(0));
            TextView textViewStrafenRow = mRootView.findViewById(R.id.textViewStrafenRow);
            String strafenString = this.getStrafenStringFromIndex(0);
            textViewStrafenRow.setText(strafenString);

            mFilterMap.remove("PlayerFilter");
            TextView textViewPlayerRow = mRootView.findViewById(R.id.textViewPlayerRow);
            textViewPlayerRow.setText(getString(R.string.Alle));

            // The listeners are set again on each call, and each new one replaces the row's
            // previous listener.
            TableRow tableRowStrafen = (TableRow) this.mRootView.findViewById(R.id.StrafenRow);
            tableRowStrafen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle));
                    ListView modeList = new ListView(getActivity());
                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // Position 0 is pending and position 1 is done, the same mapping that
                    // getStrafenStringFromIndex uses.
                    List<HashMap<String,String>> modusList = new ArrayList();

                    HashMap<String,String> offenMap = new HashMap<String,String>();
                    offenMap.put("name",getString(R.string.Ausstehend));
                    modusList.add(offenMap);

                    HashMap<String,String> erledigtenMap = new HashMap<String,String>();
                    erledigtenMap.put("name",getString(R.string.Erledigt));
                    modusList.add(erledigtenMap);

                    layout.addView(modeList);
                    builder.setView(layout);

                    CustomAlertAdapter loadTermin = new CustomAlertAdapter(getActivity(), modusList);
                    modeList.setAdapter(loadTermin);

                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // For example, tapping the first row stores "0" and shows the pending
                            // label.
                            mFilterMap.put("StrafenFilter", Integer.toString(i));
                            TextView textViewStrafenRow = mRootView.findViewById(R.id.textViewStrafenRow);
                            String strafenString = getStrafenStringFromIndex(i);
                            textViewStrafenRow.setText(strafenString);

                            // mAlertDialog was assigned by builder.show() below before any item
                            // could be tapped.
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

            TableRow tableRowPlayer = (TableRow) this.mRootView.findViewById(R.id.playerRow);
            tableRowPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null result clears the player filter and shows the all-players label
                    // again; otherwise the picked player's id becomes the filter.
                    Utilities.openPlayerPicker(getActivity(), new Utilities.UtilitiesCallbackInterface() {
                        @Override
                        public void onSuccess(HashMap<String,String> dic) {
                            TextView textViewPlayerRow = mRootView.findViewById(R.id.textViewPlayerRow);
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
     * Only index 0 gives the pending label; every other value, including negative ones, gives the
     * done label.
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

        // Returns silently unless a team, a club dictionary and a season loaded by loadData are
        // all present.
        if (AccountManager.sharedInstance().getTeam() == null || AccountManager.sharedInstance().getClubDic() == null || this.mCurrentSeason == null) {
            return;
        }

        Intent intent = new Intent(this.getActivity(), StrafenListActivity.class);
        intent.putExtra("strafenFilter", filterMap);
        // The season is passed as its entity map, together with the current filter map.
        intent.putExtra("currentSeason", this.mCurrentSeason.getmEntityMap());
        this.getActivity().startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

    }

    /**
     * With a season, this opens the player picker to create a penalty. Without one, it inserts a
     * new season for the current team and, if at least one row comes back, opens that season's
     * detail screen instead.
     */
    public void addNewStrafe() {

        if(this.mCurrentSeason != null) {
            this.openPlayerPicker();
        } else {
            HashMap<String, String> newSeason = DatabaseHelper.getNewSaison();
            // insertSeason receives the host activity as its context.
            DatabaseHelper.insertSeason(newSeason, AccountManager.sharedInstance().teamIdString(), this.getActivity(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> arr) {
                    if(result && arr.size() > 0 ) {
                        HashMap<String, String> dic = arr.get(0);
                        // The returned "id" is stored as "idSeason" on the locally built map,
                        // which is then passed as the season extra.
                        newSeason.put("idSeason", dic.get("id"));

                        Intent intent = new Intent(StrafenFragment.this.getActivity(), DetailedSeasonActivity.class);
                        intent.putExtra("currentSeason", newSeason);
                        startActivity(intent);
                        StrafenFragment.this.getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

                    }
                }
            });
        }
    }


    /**
     * Shows the team's player names. A tapped position is turned back into a player id, a penalty
     * for that player and the current season is inserted, and its detail screen opens when the
     * insert reports a non-null entity.
     */
    private void openPlayerPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.MyAlertDialogStyle));
        ListView modeList = new ListView(this.getActivity());
        LinearLayout layout = new LinearLayout(this.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);


        layout.addView(modeList);
        builder.setView(layout);

        CustomAlertAdapter loadTermin = new CustomAlertAdapter(this.getActivity(), AccountManager.sharedInstance().getPlayerNames());
        modeList.setAdapter(loadTermin);

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position must match the order of getPlayerNames, because the id is looked up
                // by that same index.
                final String playerID = AccountManager.sharedInstance().getPlayerIdFromPosition(i);

                // An id that parses to 0 stops here, so nothing is inserted and the dialog stays
                // open.
                if(Utilities.parseInt(playerID) == 0 ){
                    return;
                }else{

                    Strafen strafe = new Strafen(null);
                    strafe.setAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer, playerID);
                    // The season id comes from mCurrentSeason; addNewStrafe opens this picker only
                    // when that season is set.
                    strafe.insertEntity(AccountManager.sharedInstance().teamIdString(), mCurrentSeason.getAttributeByKey("idSeason"), new Entity.PublicEntityInterface() {
                        @Override
                        public void onGet(List<Entity> arr) {

                        }

                        @Override
                        public void onInsert(Entity ent) {

                            // When the entity is null, no screen opens and no message is shown.
                            if(ent != null) {

                                Strafen strafEntity = (Strafen) ent;

                                Intent intent = new Intent(StrafenFragment.this.getActivity(), DetailedStrafeActivity.class);
                                intent.putExtra("currentStrafe", (Strafen) strafEntity);
                                // The intent is started through the fragment, and the transition
                                // is then overridden on the host activity.
                                startActivity(intent);
                                StrafenFragment.this.getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        }

                        @Override
                        public void onInsertArr(List<Entity> arr) {

                        }
                    });


                }

                // Runs right after the insert starts, without waiting for onInsert.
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
