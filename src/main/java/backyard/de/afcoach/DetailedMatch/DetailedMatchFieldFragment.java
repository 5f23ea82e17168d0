/*
 * Shows one match's lineup as player markers on a field row of a sectioned list, with the reserve
 * players listed below, and lets a trainer edit both. reloadData pulls the match data from the
 * pager adapter delegate and applies recorded substitutions to the field and reserve entries
 * before the adapter renders them. Header buttons switch a shared editing mode that decides what a
 * touch on a marker does: drag and save its position, pick a player for it, or record an action.
 * Picker screens are started with request codes 2, 3 and 4. onActivityResult writes their result
 * through DatabaseHelper and asks the delegate to reload the matching data.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import backyard.de.Entities.MatchExchange;
import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.Matches;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Constants;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A delegate must be set through setDelegate before onCreateView runs, because onCreateView calls
 * reloadData and reloadData reads the current match from the delegate.
 */
public class DetailedMatchFieldFragment extends Fragment {
    /**
     * The sectioned list whose single field row and reserve rows are built by the adapter below.
     */
    private HeaderListView mListViewField;
    /**
     * Created on the first reloadData that has a view. Later reloads only notify it, which
     * rebuilds the field row and the reserve rows.
     */
    private SectionAdapter mSectionAdapter;
    /**
     * Supplies the current match and the field and reserve lists, and offers the load methods that
     * run after each database write.
     */
    private DetailedMatchPagerAdapter mDelegate;
    /**
     * All formation entries of the current match. They give the player ids already placed, and
     * their count numbers a newly added entry's position.
     */
    private List<MatchFormations> mAufstellungList = new ArrayList<>();
    /**
     * Reserve entries shown as rows below the field. They are sorted again after substitutions
     * have been applied to them.
     */
    private List<MatchFormations> mReserveList = new ArrayList<>();
    private int mAnzahlDerFeldspieler ;
    /**
     * Markers currently added to the field row. They are removed and rebuilt on every render of
     * that row, and the mode buttons switch all their animations together.
     */
    private List<PlayerView> mPlayerViewList = new ArrayList<>();
    private float mScWidth;
    /**
     * Entries placed on the field, one marker per entry.
     */
    private List<MatchFormations> mFormationList=new ArrayList<>();
    /**
     * Sorted copy of the match's substitutions, cleared and refilled on every reload.
     */
    private List<MatchExchange> mExchangeList = new ArrayList<>() ;
    /**
     * Read from the match's disableFormation attribute. Above zero, the field section is dropped
     * and only the reserve list is shown, under a squad title.
     */
    private int mOnlyKader;
    /**
     * Ratio between stored coordinates and screen pixels: a stored value divided by it gives
     * pixels, and a pixel margin multiplied by it gives the stored value. It stays 1 until
     * onAttach measures the screen.
     */
    private double mTransformFactor = 1  ;
    /**
     * Kept when the tactic dialog is shown, so the dialog's list click handler can dismiss it.
     */
    private AlertDialog mAlertDialog =null;

    /**
     * Set before a picker or action screen is started, so further touches don't start it again.
     * Cleared on resume, on any activity result, and when creating an action fails.
     */
    private boolean mBlockPlayerButtons = false ;

    /**
     * Decides what a touch on a marker does. It is reset to NO_MODE on every activity result.
     */
    private editingMode mCurrentMode= editingMode.NO_MODE ;

    /**
     * NO_MODE drags markers, SETTINGS opens the player picker for a position, and ACTION records
     * an action for the position's player.
     */
    private enum editingMode {
        NO_MODE,
        SETTINGS,
        ACTION,
        EXCHANGE
    };

    /**
     * Null until onCreateView inflates it. reloadData returns early while it is null, so data
     * can't be bound to a missing list.
     */
    private View mContentView = null;

    public DetailedMatchFieldFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activiy) {
        super.onAttach(activiy);
        // Measures the screen width in pixels to derive the coordinate scale.
        Display display = activiy.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        mScWidth   = outMetrics.widthPixels;
        // Example: on a 1080-pixel-wide screen the factor is 448 / 1080 ≈ 0.415, so a stored x of
        // 200 becomes floor(200 / 0.415) = 482 pixels before the 10 dp shift.
        mTransformFactor = 448/ (double)mScWidth ;
    }

    @Override
    public void onResume() {
        // Lets marker touches start a screen again after the user returns to this fragment.
        mBlockPlayerButtons = false ;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mContentView = inflater.inflate(R.layout.fragment_detailedmatchfield2, container, false);

        // Workaround: removing always problem-making view
        if (mListViewField != null) {
            // Strips the ids from a list view still held from an earlier view before a new one is
            // looked up.
            mListViewField.setId(View.NO_ID);
            mListViewField.getListView().setId(View.NO_ID);
            mListViewField = null;
        }

        mListViewField = (HeaderListView)mContentView.findViewById(R.id.listViewMatchFied);
        // Views with NO_ID are skipped by the framework's id-keyed saving and restoring of view
        // state, so neither this list nor its inner ListView takes part in it.
        mListViewField.setId(View.NO_ID);
        mListViewField.getListView().setId(View.NO_ID);
        mListViewField.setFitsSystemWindows(true);
        mListViewField.setClickable(false);

        // Fills the lists and binds or refreshes the adapter, now that mContentView is set.
        reloadData();

        return mContentView ;
    }

    public DetailedMatchPagerAdapter getDelegate() {
        return mDelegate;
    }

    public void setDelegate(DetailedMatchPagerAdapter delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Returns the held list itself, so callers see the player swaps applied by reloadData.
     */
    public List<MatchFormations> getFormationList() {
        return mFormationList;
    }

    public List<MatchFormations> getReserveList() {
        return mReserveList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, unblocks the markers and returns them to drag mode.
        mBlockPlayerButtons = false ;
        mCurrentMode = editingMode.NO_MODE ;

        // Code 2 comes from the player picker. The chosen formation is written, then the delegate
        // reloads the lineup. The callback ignores the result flag and reloads in every case.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            HashMap<String, String> formation = (HashMap<String, String>) data.getSerializableExtra("currentFormation");
            for (PlayerView playerView: mPlayerViewList) {
                // Stops the marker animations started by the mode buttons.
                playerView.toggleAnimation(false);
            }


            DatabaseHelper.updateAufstellung(formation, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> responseList) {
                    mDelegate.loadFormation();
                }
            });

        } else if ( requestCode == 3 && resultCode == Activity.RESULT_OK && data != null ) {
            //Action aktualisieren wenn Tor auch den Spielstand
            HashMap<String, String> currentAction = (HashMap<String, String>) data.getSerializableExtra("currentAction");

            // Code 3 comes from ActionActivity. The action is saved, then the delegate reloads the
            // action list.
            for (PlayerView playerView: mPlayerViewList) {
                playerView.toggleAnimation(false);
            }

            // Only a goal carries this extra. The score is updated locally from the action's
            // infoart and isGegner values before the action is written.
            if (data.hasExtra( "newTor" )) {
                mDelegate.mCurrentMatchObject.updateScores(Utilities.parseInt(currentAction.get("infoart")), Utilities.parseInt(currentAction.get("isGegner")));
            }

            DatabaseHelper.updateSpielinfo(currentAction, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> responseList) {
                    mDelegate.loadActions();
                }
            });

        } else if ( requestCode == 4 && resultCode == Activity.RESULT_OK && data != null ) {

            // Code 4 comes from ExchangeActivity. Its substitution is saved, then the delegate
            // reloads the exchanges. Unlike codes 2 and 3, marker animations are not touched here.
            HashMap<String, String> currentAction = (HashMap<String, String>)data.getSerializableExtra("currentAction");

            DatabaseHelper.updateAuswechslungen(currentAction, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> responseList) {
                    mDelegate.loadExchanges();
                }
            });
        }
    }

    /**
     * Takes the current match data from the delegate, applies each recorded substitution to the
     * field and reserve entries, and then creates or refreshes the adapter. It does nothing before
     * onCreateView has run.
     */
    public void reloadData() {
        //Nach dem Laden Anzahl Spieler
        if (mContentView == null) return  ;

        mAufstellungList = mDelegate.getCurrentMatch().mMatchFormationsList ;

        mFormationList = mDelegate.getFormationList() ;
        mReserveList = mDelegate.getReserveList() ;

        mAnzahlDerFeldspieler = Utilities.parseInt(mDelegate.getCurrentMatch().getAttributeByKey("anzahlFeldspieler")) ;
        // Switches the adapter between the two-section field layout and the one-section squad
        // list.
        mOnlyKader = Utilities.parseInt(mDelegate.getCurrentMatch().getAttribute(Matches.MatchesAttributes.disableFormation));
        // The substitutions are copied and sorted by MatchExchange's natural order, because each
        // swap below works on entries already changed by the swaps before it.
        mExchangeList.clear();
        mExchangeList.addAll(mDelegate.getCurrentMatch().mMatchExchangeList) ;
        Collections.sort(mExchangeList);

        // Only exchanges with both player ids set take part. spielerAus comes from
        // VirtualPlayer_idVirtualPlayer1 and spielerEin from VirtualPlayer_idVirtualPlayer.
        for (MatchExchange exchange: mExchangeList)  {
            if (exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer1") != null) {
                if (exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {

                    String spielerAus = exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer1");
                    String spielerEin = exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer");

                    // Wechsel Positionen für ausegwechselten Spieler
                    for (MatchFormations formations: mFormationList) {
                        if (formations.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                            boolean found = false ;
                            // Finds the field entry holding spielerEin and the reserve entry
                            // holding spielerAus, then swaps their numbers and player ids.
                            // Example: a field entry has player 7 with number 10, a reserve entry
                            // has player 12 with number 5, and the exchange has spielerEin 7 and
                            // spielerAus 12. Afterwards the field entry holds player 12 with
                            // number 5, and the reserve entry holds player 7 with number 10.
                            if (Utilities.parseInt(formations.getAttributeByKey("VirtualPlayer_idVirtualPlayer")) == Utilities.parseInt(spielerEin)) {
                                for (MatchFormations reserveformations : mReserveList) {
                                    if (reserveformations.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                        if (Utilities.parseInt(reserveformations.getAttributeByKey("VirtualPlayer_idVirtualPlayer")) == Utilities.parseInt(spielerAus)) {
                                            String nummer = formations.getAttributeByKey("nummer");
                                            formations.setAttributeByKey("nummer", reserveformations.getAttributeByKey("nummer"));
                                            reserveformations.setAttributeByKey("nummer", nummer);
                                            formations.setAttributeByKey("VirtualPlayer_idVirtualPlayer", spielerAus);
                                            reserveformations.setAttributeByKey("VirtualPlayer_idVirtualPlayer", spielerEin);

                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Stops at the first field entry that was swapped. If no reserve entry
                            // matches, the scan of field entries goes on.
                            if ( found ) break ;
                        }
                    }
                }
            }
        }

        // Sorted again after the swaps, so the reserve rows follow MatchFormations' natural order.
        Collections.sort((List<MatchFormations>)mReserveList) ;

        // The adapter is bound only once. Later reloads just notify it, which redraws the field
        // row and the reserve rows.
        if(mSectionAdapter == null) {
            createApdater();
        } else {
            mSectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the player id of every formation entry of the match, skipping empty positions.
     * Pickers receive this list as alreadyFormations.
     */
    private ArrayList<String> getAlreadySetPlayers() {
        ArrayList<String> result = new ArrayList<>();

        for (MatchFormations va: mAufstellungList) {
            if (va.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                result.add(va.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
            }
        }

        return result ;
    }

    /**
     * Builds the section adapter. With mOnlyKader at zero, section 0 holds one row containing the
     * whole field and section 1 lists the reserves. Otherwise a single section lists the reserves.
     */
    private void createApdater() {
        mSectionAdapter = new SectionAdapter() {

            @Override
            public int numberOfSections() {
                if (mOnlyKader > 0) {
                    return 1 ;
                } else {
                    return 2;
                }
            }

            @Override
            public int numberOfRows(int section) {
                // Section 0 is the single field row only when the field is shown. Any other
                // section, including section 0 in kader-only mode, has one row per reserve entry.
                if (section == 0  && mOnlyKader == 0  ) {
                    return 1 ;
                } else {
                    return mReserveList.size();
                }
            }

            @Override
            public Object getRowItem(int section, int row) {
                // Rows carry no item object. getRowView reads mFormationList and mReserveList
                // directly.
                return null;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            @Override
            public int getSectionHeaderViewTypeCount() {
                // Three header kinds exist: the field header with mode buttons, the squad title,
                // and the reserve header.
                return 3;
            }

            @Override
            public View getRowView(int section, int row, View convertView, ViewGroup parent) {
                // A recycled view is reused only if its kind matches the row. The field layout has
                // no text1 and the two-line item has one, so when "has no text1" differs from "is
                // the field row", a fresh view is inflated.
                if (convertView == null || (convertView.findViewById(android.R.id.text1) == null) != (section == 0 && mOnlyKader == 0)) {
                    if (section == 0 && mOnlyKader == 0) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_field, null);
                    } else {
                        convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
                    }
                }

                // Setup your row View
                if (section == 0 && mOnlyKader == 0) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.MAIN_GREW_COLOR));

                    // Wenn was geändert wurde, löschen wir alles und bauen alles neu
                    final RelativeLayout fieldImage = (RelativeLayout)convertView ;
                    // Each render removes the previous markers and builds new ones from
                    // mFormationList. That is why notifyDataSetChanged is enough to show moved or
                    // reassigned positions.
                    for (PlayerView view:mPlayerViewList) {
                        fieldImage.removeView(view);
                    }
                    mPlayerViewList.clear();

                    for (MatchFormations lvAufstellung: mFormationList) {
                        final PlayerView pv = new PlayerView(getActivity()) ;
                        pv.setBackgroundColor(Color.TRANSPARENT);
                        // Markers are 60 by 90 dp. The same sizes bound a drag in the ACTION_UP
                        // check below.
                        final int width = Utilities.sharedInstance().dpToPx(60) ;
                        final int height = Utilities.sharedInstance().dpToPx(90) ;
                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);

                        // Guards the divisions below against a zero factor.
                        if(mTransformFactor == 0) mTransformFactor = 1 ;

                        // Stored x is scaled to pixels and shifted 10 dp to the right. Stored y is
                        // scaled and then lifted 20 pixels. Example with factor 448/1080: stored
                        // (200, 300) gives leftMargin 482 plus 10 dp, and topMargin 723 minus 20 =
                        // 703.
                        layout.leftMargin = (int)Math.floor(Utilities.parseInt(lvAufstellung.getAttributeByKey("x")) / mTransformFactor) + Utilities.sharedInstance().dpToPx(10) ;
                        layout.topMargin = (int)Math.floor(Utilities.parseInt(lvAufstellung.getAttributeByKey("y")) / mTransformFactor ) ;

                        layout.topMargin -= 20 ;

                        Log.d("mTransformFactor",Integer.toString(layout.leftMargin) + " - " + Integer.toString(layout.topMargin));

                        // Only trainers get a touch listener, so only they can drag or tap markers
                        // here.
                        if (AccountManager.sharedInstance().isTrainer()) {
                            pv.setOnTouchListener(new View.OnTouchListener() {
                                // Last raw touch position. It is updated on every move, so each
                                // offset covers only the distance since the previous event.
                                int prevX;
                                int prevY;


                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                    // Stops the list from taking over the gesture while a marker
                                    // is being touched.
                                    v.getParent().requestDisallowInterceptTouchEvent(true);

                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // Save current place so we can move it correctly

                                            if (mCurrentMode == editingMode.NO_MODE) {
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                Log.d("ACTION_DOWN", Integer.toString(lp.leftMargin) + " - " + Integer.toString(lp.topMargin));

                                                // Records the start of a drag. Outside drag mode
                                                // nothing is recorded, because taps are handled on
                                                // the later events.
                                                prevX = (int) event.getRawX();
                                                prevY = (int) event.getRawY();
                                                v.setLayoutParams(layoutParams);
                                            }
                                            break;
                                        // In drag mode each move shifts the margins by the
                                        // distance since the previous event. In the other modes a
                                        // move falls through to the ACTION_UP handling below.
                                        case MotionEvent.ACTION_MOVE:
                                            if (mCurrentMode == editingMode.NO_MODE) {
                                                // Moving the view
                                                int offsetY = (int) event.getRawY() - prevY;
                                                int offsetX = (int) event.getRawX() - prevX;

                                                layoutParams.topMargin += offsetY;
                                                layoutParams.leftMargin += offsetX;

                                                prevY = (int) event.getRawY();
                                                prevX = (int) event.getRawX();
                                                v.setLayoutParams(layoutParams);
                                                break;
                                            }
                                            // outside of NO_MODE a move is handled like ACTION_UP
                                        case MotionEvent.ACTION_UP:
                                            // In drag mode the last offset is applied only if the
                                            // marker stays fully inside the field. Otherwise the
                                            // UP is ignored and no position is saved.
                                            if (mCurrentMode == editingMode.NO_MODE) {
                                                // Moving the view
                                                int offsetY = (int) event.getRawY() - prevY;
                                                int offsetX = (int) event.getRawX() - prevX;

                                                // Checks the right edge against the field width,
                                                // using the marker width from above.
                                                if (layoutParams.leftMargin + offsetX + width >= fieldImage.getWidth()) {
                                                    break;
                                                }

                                                if (layoutParams.topMargin + offsetY + height >= fieldImage.getHeight()) {
                                                    break;
                                                }

                                                if ((layoutParams.leftMargin + offsetX < 0) || (layoutParams.topMargin + offsetY < 0)) {
                                                    break;
                                                }

                                                v.getParent().requestDisallowInterceptTouchEvent(false);

                                                layoutParams.topMargin += offsetY;
                                                layoutParams.leftMargin += offsetX;
                                                // Return new layout to its original view

                                                v.setLayoutParams(layoutParams);

                                                // Reverses the placement in getRowView: the 10 dp
                                                // shift and the 20-pixel lift are removed, then the
                                                // result is multiplied by the factor. Example with
                                                // 448/1080: a leftMargin of 482 plus 10 dp gives
                                                // floor(482 × 0.4148) = 199, so flooring in both
                                                // directions can lose one unit.
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();

                                                // Einträge sichern
                                                int x = (int)Math.floor((lp.leftMargin - Utilities.sharedInstance().dpToPx(10)) * mTransformFactor) ;
                                                int y = (int)Math.floor((lp.topMargin + 20) * mTransformFactor) ;

                                                lvAufstellung.setAttributeByKey("x",Integer.toString(x));
                                                lvAufstellung.setAttributeByKey("y",Integer.toString(y)) ;
                                                // Persists the new position right away. No result
                                                // screen is involved.
                                                lvAufstellung.save();

                                                Log.d("Field Size", Double.toString(fieldImage.getWidth() * mTransformFactor) + " - " + Double.toString(fieldImage.getHeight() * mTransformFactor)  );
                                                Log.d("lvAufstellung", Integer.toString(x) + " - " + Integer.toString(y));
                                                Log.d("ACTION_UP", Integer.toString(lp.leftMargin) + " - " + Integer.toString(lp.topMargin));
                                            } else if (mCurrentMode == editingMode.SETTINGS) {
                                                // Open the player picker for this position
                                                if (!mBlockPlayerButtons) {
                                                    // Blocking matters here because a further move or UP
                                                    // in the same gesture falls through to this branch
                                                    // and would otherwise open a second picker.
                                                    for (PlayerView playerView : mPlayerViewList) {
                                                        playerView.toggleAnimation(false);
                                                    }
                                                    mBlockPlayerButtons = true;
                                                    Intent intent = new Intent(getActivity(), FormationPlayerPickerActivity.class);
                                                    intent.putExtra("currentFormation", lvAufstellung.getmEntityMap());
                                                    // A field position can only be reassigned from here.
                                                    // The reserve rows open the same picker with removal
                                                    // allowed.
                                                    intent.putExtra("ableToRemove", false);
                                                    intent.putStringArrayListExtra("alreadyFormations", getAlreadySetPlayers());
                                                    startActivityForResult(intent, 2);
                                                }
                                            } else if (mCurrentMode == editingMode.ACTION) {
                                                if (!mBlockPlayerButtons) {
                                                    // Empty positions don't start an action.
                                                    if (lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                                        // Anlegen Action und dann Action Activity
                                                        for (PlayerView playerView : mPlayerViewList) {
                                                            playerView.toggleAnimation(false);
                                                        }

                                                        mBlockPlayerButtons = true;

                                                        final HashMap<String, String> newAction = DatabaseHelper.getNewAction();
                                                        newAction.put("VirtualPlayer_idVirtualPlayer", lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));

                                                        // The action row is inserted first, so its id from
                                                        // the response can travel to ActionActivity in
                                                        // currentAction. If the insert fails or the response
                                                        // is empty, the markers are unblocked and no screen
                                                        // opens.
                                                        DatabaseHelper.insertSpielinfo(newAction, AccountManager.sharedInstance().teamIdString(), mDelegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(), new DatabaseHelper.CallbackInterface() {
                                                            @Override
                                                            public void onDownloadFinished(Boolean result, List<HashMap<String, String>> responseList) {
                                                                if (result && responseList.size() > 0) {
                                                                    HashMap<String, String> ac = responseList.get(0);
                                                                    newAction.put("idMatchAction", ac.get("id"));
                                                                    Intent intent = new Intent(getActivity(), ActionActivity.class);
                                                                    intent.putExtra("isNew", true);
                                                                    intent.putExtra("currentAction", newAction);
                                                                    startActivityForResult(intent, 3);
                                                                } else {
                                                                    mBlockPlayerButtons = false;
                                                                }

                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                            break ;
                                    }

                                    // Every event is consumed, so the marker never passes touches
                                    // on to its parent.
                                    return true;
                                }
                            });

                        }

                        fieldImage.addView(pv, layout);
                        // Hands the marker its entry's attribute map.
                        pv.setCurrentAufstellungsObj(lvAufstellung.getmEntityMap());

                        //Gibt es hier was regarding eines Komplettwecchsels

                        boolean isExchangePlayer = false;

                        // Flags the marker when its player is on either side of any exchange. The
                        // flag is set before loadData is called.
                        for (MatchExchange exchange: mExchangeList) {
                            if (exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer1") != null) {
                                if (exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                    String spielerAus = exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer1");
                                    String spielerEin = exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer");

                                    if (lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                        if ((Utilities.parseInt(lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer")) == Utilities.parseInt(spielerAus)) ||
                                                (Utilities.parseInt(lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer")) == Utilities.parseInt(spielerEin))) {
                                            isExchangePlayer = true;
                                        }
                                    }
                                }
                            }
                        }

                        pv.mIsAuswechslung = isExchangePlayer ;
                        pv.loadData() ;

                        mPlayerViewList.add(pv);
                    }
                } else {
                    // In a reserve section the row index maps straight into mReserveList.
                    final MatchFormations matchformations = mReserveList.get(row);

                    convertView.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));

                    String spielerName = null ;

                    // Prefers the account's name for the player id. It falls back to the entry's
                    // own spielername when there is no id or no name for it.
                    if (matchformations.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                        spielerName = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(matchformations.getAttributeByKey("VirtualPlayer_idVirtualPlayer")));
                    }
                    if (spielerName == null) {
                        spielerName = matchformations.getAttributeByKey("spielername");
                    }

                    ((TextView) convertView.findViewById(android.R.id.text1)).setText(spielerName);
                    ((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.Nummer) + ": " + matchformations.getAttributeByKey("nummer"));
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                    ((TextView) convertView.findViewById(android.R.id.text2)).setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                }
                return convertView;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

                // Section 1 is the reserve section only when the field is shown. In kader-only
                // mode the single section is 0, so its rows open nothing here.
                if (section == 1 && AccountManager.sharedInstance().isTrainer()) {
                    //Spieler zuweisen
                    final MatchFormations formations = mReserveList.get(row) ;

                    // Unlike the marker path, this picker may remove the player from the entry.
                    mBlockPlayerButtons = true ;
                    Intent intent = new Intent(getActivity(), FormationPlayerPickerActivity.class);

                    intent.putExtra("currentFormation", formations.getmEntityMap());
                    intent.putExtra("ableToRemove",true);
                    intent.putStringArrayListExtra("alreadyFormations",getAlreadySetPlayers());

                    startActivityForResult(intent,2);
                }
            }

            @Override
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
                // Setup your section View
                if (section == 0  && mOnlyKader == 0 ) {
                    // A new header view is inflated on every call, and the passed convertView is
                    // not reused.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_field_header,null);
                } else if ( section == 0  && mOnlyKader > 0 )  { // Nur Kader
                    convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1,null);
                } else {

                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_reserve_header,null);
                }

                // Setup your section View
                if (section == 0  && mOnlyKader == 0 ) {
                    ImageButton imageButtonSettings = (ImageButton) convertView.findViewById(R.id.imageButtonSettings);
                    ImageButton imageButtonSetTaktik = (ImageButton) convertView.findViewById(R.id.imageButtonSettingTaktik);
                    ImageButton imageButtonSetAction = (ImageButton) convertView.findViewById(R.id.imageButtonSettingAction);


                    // The buttons are hidden for non-trainers, while their listeners are still
                    // attached below.
                    if (!AccountManager.sharedInstance().isTrainer()) {
                        imageButtonSettings.setVisibility(View.GONE);
                        imageButtonSetTaktik.setVisibility(View.GONE);
                        imageButtonSetAction.setVisibility(View.GONE);
                    }

                    imageButtonSetTaktik.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offers five preset shapes. The tapped list position picks which pair
                            // of coordinate arrays from Constants is copied onto the field
                            // entries.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle));
                            final ListView alertListView = new ListView(getActivity());

                            LinearLayout ll = new LinearLayout(getActivity());
                            ll.setOrientation(LinearLayout.VERTICAL);

                            List<HashMap<String, String>> formationList = new ArrayList<>();
                            HashMap<String, String> item343 = new HashMap<>();
                            item343.put("name", "3-4-3");
                            formationList.add(item343);
                            HashMap<String, String> item352 = new HashMap<>();
                            item352.put("name", "3-5-2");
                            formationList.add(item352);
                            HashMap<String, String> item433 = new HashMap<>();
                            item433.put("name", "4-3-3");
                            formationList.add(item433);
                            HashMap<String, String> item442 = new HashMap<>();
                            item442.put("name", "4-4-2");
                            formationList.add(item442);
                            HashMap<String, String> item451 = new HashMap<>();
                            item451.put("name", "4-5-1");
                            formationList.add(item451);

                            ll.addView(alertListView);
                            alertDialog.setView(ll);

                            alertListView.setAdapter(new CustomAlertAdapter(getActivity(), formationList));

                            alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Entry i takes element i of the chosen arrays, so each array
                                    // needs at least as many elements as mFormationList has
                                    // entries.
                                    for (int i = 0; i < mFormationList.size(); i++) {
                                        //Pos updaten
                                        MatchFormations formation = mFormationList.get(i);
                                        switch (position) {
                                            case 0:

                                                formation.setAttributeByKey("x", Constants.FORMATION_343_x[i]);
                                                formation.setAttributeByKey("y", Constants.FORMATION_343_y[i]);

                                                break;
                                            case 1:
                                                formation.setAttributeByKey("x", Constants.FORMATION_352_x[i]);
                                                formation.setAttributeByKey("y", Constants.FORMATION_352_y[i]);

                                                break;
                                            case 2:

                                                formation.setAttributeByKey("x", Constants.FORMATION_433_x[i]);
                                                formation.setAttributeByKey("y", Constants.FORMATION_433_y[i]);

                                                break;
                                            case 3:
                                                formation.setAttributeByKey("x", Constants.FORMATION_442_x[i]);
                                                formation.setAttributeByKey("y", Constants.FORMATION_442_y[i]);

                                                break;
                                            case 4:

                                                formation.setAttributeByKey("x", Constants.FORMATION_451_x[i]);
                                                formation.setAttributeByKey("y", Constants.FORMATION_451_y[i]);

                                                break;
                                            default:
                                                break;
                                        }
                                        // Each entry is saved, even for a position outside 0 to 4,
                                        // in which case its coordinates are unchanged.
                                        formation.save();
                                    }

                                    // Redraws the field row with the new positions. The dialog is
                                    // then closed through the reference kept when it was shown.
                                    mSectionAdapter.notifyDataSetChanged();
                                    mAlertDialog.dismiss();
                                }
                            });

                            alertDialog.setTitle(getString(R.string.Waehlen));
                            alertDialog.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // Stores the shown dialog so the list's click handler can dismiss it.
                            mAlertDialog = alertDialog.show();
                        }
                    });


                    imageButtonSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // toggle is true only when the mode was NO_MODE, so animations start
                            // when leaving drag mode and stop in every other case. Example:
                            // pressed while in ACTION, the mode becomes SETTINGS but the
                            // animations are switched off.
                            boolean toggle = (mCurrentMode == editingMode.NO_MODE) ;

                            if (mCurrentMode == editingMode.SETTINGS) {
                                mCurrentMode = editingMode.NO_MODE ;
                            } else {
                                mCurrentMode = editingMode.SETTINGS;
                            }

                            for (PlayerView playerView: mPlayerViewList) {
                                playerView.toggleAnimation(toggle);
                            }

                        }
                    });

                    imageButtonSetAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Works like the settings button, with ACTION in place of SETTINGS.
                            boolean toggle = (mCurrentMode == editingMode.NO_MODE);

                            if (mCurrentMode == editingMode.ACTION) {
                                mCurrentMode = editingMode.NO_MODE ;
                            } else {
                                mCurrentMode = editingMode.ACTION;
                            }

                            for (PlayerView playerView: mPlayerViewList) {
                                playerView.toggleAnimation(toggle);
                            }
                        }
                    });

                } else if ( section == 0 && mOnlyKader > 0 ) {
                    // The kader-only header is just a title line.
                    String title = getActivity().getResources().getString(R.string.Kader);
                    ((TextView) convertView).setText(title);
                    ((TextView) convertView).setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                } else {
                    ImageButton imageButtonAdd = (ImageButton) convertView.findViewById(R.id.imageButtonAdd);
                    ImageButton imageButtonAuswechslung = (ImageButton) convertView.findViewById(R.id.imageButtonAuswechslung);

                    // Non-trainers see neither the add nor the exchange button.
                    if (!AccountManager.sharedInstance().isTrainer()) {
                        imageButtonAdd.setVisibility(View.GONE);
                        imageButtonAuswechslung.setVisibility(View.GONE);
                    }

                    imageButtonAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adding a reserve entry requires at least one player already placed
                            // in the match.
                            if (getAlreadySetPlayers().size() > 0) {
                                final HashMap<String, String> newFormation = DatabaseHelper.getNewFormation();

                                // The entry row is inserted first. Its id from the response and a
                                // position one past the current entry count are set before the
                                // picker opens with code 2. For example, 11 entries give position
                                // 12. onActivityResult then writes the chosen player.
                                DatabaseHelper.insertAufstellung(newFormation, AccountManager.sharedInstance().teamIdString(), mDelegate.getCurrentMatch().getmEntityMap(), getActivity(), new DatabaseHelper.CallbackInterface() {
                                    @Override
                                    public void onDownloadFinished(Boolean result, List<HashMap<String, String>> responseList) {
                                        if (result && responseList.size() > 0) {
                                            HashMap<String, String> fo = responseList.get(0);

                                            newFormation.put("idMatchFormations", fo.get("id"));
                                            newFormation.put("position", Integer.toString(mAufstellungList.size() + 1));

                                            Intent intent = new Intent(getActivity(), FormationPlayerPickerActivity.class);

                                            intent.putExtra("ableToRemove", false);
                                            intent.putStringArrayListExtra("alreadyFormations", getAlreadySetPlayers());
                                            intent.putExtra("currentFormation", newFormation);

                                            startActivityForResult(intent, 2);
                                        }
                                    }
                                });
                            }
                        }
                    });


                    // An exchange needs at least one player id on the field and one in the
                    // reserves. Both id lists are passed to ExchangeActivity as the available
                    // choices.
                    imageButtonAuswechslung.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            ArrayList<String> spielerList = new ArrayList<>();
                            ArrayList<String> reserveList = new ArrayList<>();

                            for (MatchFormations formations: mFormationList) {
                                if (formations.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                    spielerList.add(formations.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
                                }
                            }

                            for (MatchFormations formations: mReserveList) {
                                if (formations.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                    reserveList.add(formations.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
                                }
                            }

                            if (reserveList.size() != 0 && spielerList.size() != 0 ) {
                                final HashMap<String, String> newFormation = DatabaseHelper.getNewExchange();

                                // As with actions, the exchange row is inserted first so its id
                                // can travel in currentAction. Result code 4 then saves the chosen
                                // players. If the insert fails, nothing opens.
                                DatabaseHelper.insertAuswechlung(newFormation, AccountManager.sharedInstance().teamIdString(), mDelegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(), new DatabaseHelper.CallbackInterface() {
                                    @Override
                                    public void onDownloadFinished(Boolean result, List<HashMap<String, String>> responseList) {
                                        if (result && responseList.size() > 0) {
                                            HashMap<String, String> fo = responseList.get(0);
                                            newFormation.put("idMatchExchange", fo.get("id"));
                                            Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                                            intent.putStringArrayListExtra("spielerList", spielerList);
                                            intent.putStringArrayListExtra("reserveList", reserveList);
                                            intent.putExtra("currentAction", newFormation);
                                            startActivityForResult(intent, 4);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // Every header gets the same background at 80% opacity, overriding the colour of
                // whichever layout was inflated.
                convertView.setBackgroundColor(getResources().getColor(R.color.MAIN_GREW_COLOR));

                convertView.setAlpha(0.8f);

                return convertView;
            }
        };

        // Binds the adapter to the list. This happens only here, on the first reload with a view.
        mListViewField.setAdapter(mSectionAdapter);
    }
}
