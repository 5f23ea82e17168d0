/*
 * Shows the current match as a RecyclerView whose rows are header rows, one field row with
 * draggable player markers placed from stored x/y coordinates, and a list of reserve entries.
 * reloadData copies match data from the DetailedMatchPagerAdapter delegate into the fragment's
 * lists and refreshes the adapter, whose field row rebuilds one PlayerView per formation entry on
 * each bind. For a trainer, the header buttons switch mCurrentMode, which decides whether touching
 * a marker drags it, opens a player picker or records a match action. The floating menu opens a
 * wizard or saves the layout as a custom tactic. Each launched activity returns through
 * onActivityResult, which writes the result with DatabaseHelper and then asks the delegate to
 * reload formations, actions or exchanges.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.MatchExchange;
import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.Matches;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Constants;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the lists shared by the adapter and all listeners; mDelegate has to be set before
 * onViewCreated, because reloadData reads the current match from it right away.
 */
public class DetailedMatchFieldFragment2 extends Fragment {
    /**
     * Every formation entry of the current match, field or reserve; getAlreadySetPlayers reads
     * player ids from it and the add button numbers new entries after its size.
     */
    private List<MatchFormations> mAufstellungList = new ArrayList<>();
    /**
     * Rows below the reserve header. It is the list object handed to FieldListAdapter and is only
     * cleared and refilled, never replaced, so notifyDataSetChanged sees the new content.
     */
    private List<MatchFormations> mReserveList = new ArrayList<>();
    /**
     * Markers currently placed on the field row; rebuilt on every bind of that row and used to
     * start or stop their animation when modes change.
     */
    private List<PlayerView> mPlayerViewList = new ArrayList<>();
    /**
     * Entries drawn on the field. Index order matters: saved tactics and the built-in Constants
     * arrays are applied to it position by position.
     */
    private List<MatchFormations> mFormationList = new ArrayList<>();
    /**
     * Exchanges of the current match, used to flag markers whose player takes part in an exchange.
     */
    private List<MatchExchange> mExchangeList = new ArrayList<>();

    /**
     * Supplies the current match, its lists and the reload calls made after each server update.
     */
    private DetailedMatchPagerAdapter mDelegate;
    private float mScWidth;
    /**
     * Ratio between stored coordinates and screen pixels, 448 divided by the screen width; stays 1
     * until onViewCreated measures the display.
     */
    private double mTransformFactor = 1;
    private int mAnzahlDerFeldspieler;
    /**
     * The tactic chooser dialog, kept so a click in its list can dismiss it.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * Set while a picker or action screen is being launched, so repeated touch events start it
     * only once; cleared in onResume and onActivityResult.
     */
    private boolean mBlockPlayerButtons = false;
    /**
     * Always 0 for a trainer; for others it is the match's disableFormation value. When it is 1,
     * reloadData puts all entries into the reserve rows and the adapter shows a roster header
     * instead of the field rows.
     */
    private int mOnlyKader;
    /**
     * Decides what releasing a marker does; switched by the field header buttons and reset to
     * NO_MODE after each activity result.
     */
    private editingMode mCurrentMode = editingMode.NO_MODE;
    /**
     * Root view from onViewCreated; reloadData does nothing while it is null.
     */
    private View mContentView = null;

    /**
     * Typed as the plain adapter so notifyDataSetChanged can be called from listeners; it holds a
     * FieldListAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * NO_MODE lets a trainer drag markers, SETTINGS turns a tap on a marker into a player picker
     * launch, ACTION turns it into a new match action.
     */
    private enum editingMode {
        NO_MODE,
        SETTINGS,
        ACTION,
        EXCHANGE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all wiring happens in onViewCreated, once the view exists.
        View cardView = inflater.inflate(R.layout.layout_matchfield, container, false);
        return cardView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored before reloadData runs at the end of this method, since reloadData returns early
        // while it is null.
        mContentView = view;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        // Tells the RecyclerView its own size does not change with its content, so item changes do
        // not trigger re-measuring it.
        mRecyclerView.setHasFixedSize(true);
        // The adapter keeps a reference to mReserveList, so later refills of that list show up
        // after notifyDataSetChanged.
        mAdapter = new FieldListAdapter(mReserveList);
        mRecyclerView.setAdapter(mAdapter);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Full display width in pixels; stored coordinates are mapped against this, not against
        // the field view's measured width.
        mScWidth = displayMetrics.widthPixels;
        // Example: on a 1080 px wide screen the factor is 448 / 1080 ≈ 0.4148, so a stored x of
        // 200 maps to floor(200 / 0.4148) = 482 px before the fixed offset is added.
        mTransformFactor = 448.0 / mScWidth;

        final FloatingActionMenu materialDesignFAM = (FloatingActionMenu) mContentView.findViewById(R.id.material_design_android_floating_action_menu);
        FloatingActionButton materialDesignFloatingActionMenuSpielzug = (FloatingActionButton) mContentView.findViewById(R.id.material_design_floating_action_menu_item1);
        FloatingActionButton materialDesignFloatingActionMenuSaveTaktik = (FloatingActionButton) mContentView.findViewById(R.id.material_design_floating_action_menu_item2);

        // Only trainers get the floating menu; everyone else has it hidden.
        if (AccountManager.sharedInstance().isTrainer()) {
            materialDesignFloatingActionMenuSpielzug.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the menu without animation before leaving for the next screen.
                        materialDesignFAM.close(false);
                        Intent i = new Intent(getActivity(), MatchFormationWizard.class);
                        i.putExtra("currentMatch", mDelegate.getCurrentMatch());
                        // Request code 10 has no branch of its own in onActivityResult; an OK
                        // result falls into its last branch, which reloads the formation.
                        startActivityForResult(i, 10);
                    }
                }
            );

            materialDesignFloatingActionMenuSaveTaktik.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDesignFAM.close(false);
                        // Saving uses the current x/y of mFormationList, so the tactic holds the
                        // layout as it was last dragged or loaded.
                        showInputDialog();
                    }
                }
            );
        }
        else
            materialDesignFAM.setVisibility(View.GONE);

        // Fills the lists immediately so the first bind already has match data.
        reloadData();
    }

    @Override
    public void onResume() {
        // Clears the launch block whenever the fragment comes back, including when a launched
        // screen was left without a result.
        mBlockPlayerButtons = false;
        super.onResume();
    }

    /**
     * Asks for a title and stores the current field layout as a custom tactic under it.
     */
    private void showInputDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.edittext_dialog, null);
        // Builds the dialog with the app's alert style, like the other dialogs here.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle));
        alertDialogBuilder.setView(promptView);

        final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The title is passed on as typed; an empty title is not rejected here.
                        String enteredTitle = editText.getText().toString();

                        ArrayList<String> xValues = new ArrayList<>();
                        ArrayList<String> yValues = new ArrayList<>();

                        // x and y are collected in parallel lists in mFormationList order, the
                        // same order in which loading a custom tactic reapplies them.
                        for(MatchFormations match : mFormationList) {
                            xValues.add(match.getAttribute(MatchFormations.MatchFormationsAttributes.x));
                            yValues.add(match.getAttribute(MatchFormations.MatchFormationsAttributes.y));
                        }

                        // Both lists hold one value per field entry, so eleven entries give eleven
                        // x and eleven y strings.
                        Utilities.saveCustomTactics(getActivity().getApplicationContext(), enteredTitle, xValues, yValues);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Abbrechen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel drops the typed title; nothing is saved.
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public DetailedMatchPagerAdapter getDelegate() {
        return mDelegate;
    }

    /**
     * Must be set before the view is created: onViewCreated calls reloadData, which reads the
     * current match through the delegate.
     */
    public void setDelegate(DetailedMatchPagerAdapter delegate) {
        mDelegate = delegate;
    }

    /**
     * Returns the live list, not a copy; callers see later refills.
     */
    public List<MatchFormations> getFormationList() {
        return mFormationList;
    }

    /**
     * Returns the live list that also backs the adapter.
     */
    public List<MatchFormations> getReserveList() {
        return mReserveList;
    }

    /**
     * Handles the results of the screens this fragment starts, keyed by request code: 2 for the
     * player picker, 3 for the action editor, 4 for the exchange editor; any other OK result
     * reloads the formation.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Runs for every result, cancelled ones included, so a closed picker unblocks the markers
        // and leaves editing mode.
        mBlockPlayerButtons = false;
        mCurrentMode = editingMode.NO_MODE;

        // The picker returns the edited formation entry as a serialized map under
        // currentFormation.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) { // Aufstellung
            @SuppressWarnings("unchecked")
            HashMap<String, String> dataObj = (HashMap<String, String>) data.getSerializableExtra("currentFormation");

            // Stops the marker animation that the mode buttons started, since mCurrentMode is now
            // NO_MODE.
            for(PlayerView view : mPlayerViewList) {
                view.toggleAnimation(false);
            }

            // Sends the entry to the server and reloads formations only after the callback,
            // whatever its success flag.
            DatabaseHelper.updateAufstellung(dataObj, AccountManager.sharedInstance().teamIdString(), getActivity(),
                new DatabaseHelper.CallbackInterface() {
                    @Override
                    public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                        mDelegate.loadFormation();
                    }
                }
            );
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) { // Aktion
            @SuppressWarnings("unchecked")
            HashMap<String, String> dataObj = (HashMap<String, String>) data.getSerializableExtra("currentAction");

            for(PlayerView view : mPlayerViewList) {
                view.toggleAnimation(false);
            }

            // Only when the action editor marks a new goal is the score updated locally, from the
            // action's infoart and isGegner values, before the server update.
            if(data.hasExtra("newTor")) {
               mDelegate.mCurrentMatchObject.updateScores(Utilities.parseInt(dataObj.get("infoart")), Utilities.parseInt(dataObj.get("isGegner")));
            }

            // Reloads the actions after the server call returns, whatever its success flag.
            DatabaseHelper.updateSpielinfo(dataObj, AccountManager.sharedInstance().teamIdString(), getActivity(),
                new DatabaseHelper.CallbackInterface() {
                    @Override
                    public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                        mDelegate.loadActions();
                    }
                }
            );

        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) { // Auswechslung
            // reload asks only for a fresh action list; no exchange data is sent.
            if(data.hasExtra("reload")) {
                mDelegate.loadActions();
            }
            else {
                @SuppressWarnings("unchecked")
                final
                HashMap<String, String> dataObj = (HashMap<String, String>) data.getSerializableExtra("currentAction");

                // isNew selects an insert tied to the current match id; otherwise the existing
                // exchange is updated.
                if(data.hasExtra("isNew")) {
                    // A progress indicator covers the insert and is dismissed in the callback
                    // before the exchanges are reloaded.
                    ProgressManager.sharedInstance().showProgress(getActivity());

                    DatabaseHelper.insertAuswechlung(dataObj, AccountManager.sharedInstance().teamIdString(),
                        mDelegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(),
                        new DatabaseHelper.CallbackInterface() {
                            @Override
                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                                ProgressManager.sharedInstance().dismissProgress();
                                mDelegate.loadExchanges();
                            }
                        }
                    );
                } else {
                    // Update path: no progress indicator, exchanges reload when the call returns.
                    DatabaseHelper.updateAuswechslungen(dataObj, AccountManager.sharedInstance().teamIdString(), getActivity(),
                        new DatabaseHelper.CallbackInterface() {
                            @Override
                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                                mDelegate.loadExchanges();
                            }
                        }
                    );
                }
            }
        } else if (resultCode == Activity.RESULT_OK) { // Wizard
            // Any other OK result, including the wizard's request 10, reloads the formation.
            mDelegate.loadFormation();
        }
    }

    /**
     * Copies the current match's data into the fragment's lists and refreshes the adapter. The
     * same list objects are cleared and refilled so the adapter keeps pointing at them.
     */
    public void reloadData() {
        // Can be called before the view exists; without a view there is nothing to refresh.
        if(mContentView == null) {
            return ;
        }

        mAnzahlDerFeldspieler = Utilities.parseInt(mDelegate.getCurrentMatch().getAttributeByKey("anzahlFeldspieler"));

        // A trainer always sees the full layout; for others the match's disableFormation flag
        // decides.
        if(AccountManager.sharedInstance().isTrainer())
           mOnlyKader = 0;
        else
           mOnlyKader = Utilities.parseInt(mDelegate.getCurrentMatch().getAttribute(Matches.MatchesAttributes.disableFormation));

        // All four lists are cleared first, so repeated calls do not duplicate entries.
        mExchangeList.clear();
        mAufstellungList.clear();
        mFormationList.clear();
        mReserveList.clear();
        // Exchanges and all formation entries come from the match object itself; the split into
        // field and reserve comes from the delegate.
        mExchangeList.addAll(mDelegate.getCurrentMatch().mMatchExchangeList);
        mAufstellungList.addAll(mDelegate.getCurrentMatch().mMatchFormationsList);

        // Roster-only mode: field entries join the reserve rows and mFormationList stays empty, so
        // no markers are built.
        if(mOnlyKader == 1) {
            mReserveList.addAll(mDelegate.getFormationList());
            mReserveList.addAll(mDelegate.getReserveList());
        } else {
            mFormationList.addAll(mDelegate.getFormationList());
            mReserveList.addAll(mDelegate.getReserveList());
        }

        // Both lists are sorted by their natural order before display.
        Collections.sort(mExchangeList);
        Collections.sort(mReserveList);
        // Row count and types depend on mOnlyKader and the reserve size, so the whole list is
        // redrawn.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Player ids of every formation entry of the match, field and reserve, skipping entries
     * without a player; passed to the picker as the players already placed.
     */
    private ArrayList<String> getAlreadySetPlayers() {
        ArrayList<String> playerList = new ArrayList<>();
        for (MatchFormations formation : mAufstellungList) {
            if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null)
                playerList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
        }
        return playerList;
    }

    /**
     * Lays out rows by fixed positions: settings header and switch for a trainer, field header,
     * field, reserve header, then one row per reserve entry. In roster-only mode a roster header
     * is followed by the reserve rows only.
     */
    private class FieldListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes; onCreateViewHolder and onBindViewHolder both switch on them.
         */
        private static final int TYPE_HEADER_1 = 0;
        private static final int TYPE_FIELD = 1;
        private static final int TYPE_HEADER_2 = 2;
        private static final int TYPE_RESERVE = 3;
        private static final int TYPE_HEADER_1_KADER = 4;
        private static final int TYPE_HEADER_SETTINGS = 5;
        private static final int TYPE_SETTINGS = 6;

        /**
         * Refers to the same list object as mReserveList; the methods below read mReserveList
         * directly.
         */
        List<MatchFormations> contents;

        public FieldListAdapter(List<MatchFormations> contents) {
            this.contents = contents;
        }

        /**
         * Maps a position to a type from fixed slots. Example for a trainer with mOnlyKader 0: 0
         * settings header, 1 settings switch, 2 field header, 3 field, 4 reserve header, 5 and
         * above reserve rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (AccountManager.sharedInstance().isTrainer()) {
                if(position == 0 && mOnlyKader == 0)
                    return TYPE_HEADER_SETTINGS;
                else if(position == 1 && mOnlyKader == 0)
                    return TYPE_SETTINGS;
                else if(position == 2 && mOnlyKader == 0)
                    return TYPE_HEADER_1;
                else if(position == 0 && mOnlyKader != 0)
                    return TYPE_HEADER_1_KADER;
                else if (position == 3 && mOnlyKader == 0)
                    return TYPE_FIELD;
                else if (position >= 1 && mOnlyKader != 0)
                    return TYPE_RESERVE;
                else if (position == 4 && mOnlyKader == 0)
                    return TYPE_HEADER_2;
                else
                    return TYPE_RESERVE;
            } else {
                // Non-trainer layout with the field shown: 0 field header, 1 field, 2 reserve
                // header, 3 and above reserve rows; with mOnlyKader set, 0 is the roster header
                // and the rest are reserve rows.
                if(position == 0 && mOnlyKader == 0)
                    return TYPE_HEADER_1;
                else if(position == 0 && mOnlyKader != 0)
                    return TYPE_HEADER_1_KADER;
                else if (position == 1 && mOnlyKader == 0)
                    return TYPE_FIELD;
                else if (position >= 1 && mOnlyKader != 0)
                    return TYPE_RESERVE;
                else if (position == 2 && mOnlyKader == 0)
                    return TYPE_HEADER_2;
                else
                    return TYPE_RESERVE;
            }
        }

        /**
         * Adds the fixed rows to the reserve count: 1 in roster-only mode, 5 for a trainer, 3
         * otherwise. Example: 7 reserve entries for a trainer give 12 rows.
         */
        @Override
        public int getItemCount() {
            if(mOnlyKader != 0)
                return mReserveList.size() + 1;
            else {
                if (AccountManager.sharedInstance().isTrainer())
                    return mReserveList.size() + 5;
                else
                    return mReserveList.size() + 3;
            }
        }

        /**
         * Inflates one layout per type; the holder is an anonymous subclass because
         * RecyclerView.ViewHolder is abstract, and all binding works on itemView.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View retView = null;

            switch(viewType) {
                case TYPE_HEADER_1:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_field_header, parent, false);
                    break;
                case TYPE_FIELD:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_field, parent, false);
                    break;
                case TYPE_HEADER_2:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reserve_header, parent, false);
                    break;
                case TYPE_RESERVE:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_player, parent, false);
                    break;
                case TYPE_HEADER_SETTINGS:
                    // Both text headers use the platform layout whose root is a TextView, which is
                    // why binding casts the item view straight to TextView.
                    retView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    break;
                case TYPE_SETTINGS:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_switch, parent, false);
                    break;
                case TYPE_HEADER_1_KADER:
                    retView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    break;
            }
            return new RecyclerView.ViewHolder(retView) {
            };
        }

        /**
         * Binds by type. Listeners are created anew on every bind and capture the position and
         * entry of this bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final View view = holder.itemView;

            // Settings header: fixed title in the light text color.
            if (getItemViewType(position) == TYPE_HEADER_SETTINGS) {
                String title = getActivity().getResources().getString(R.string.Settings);
                TextView titleView = (TextView) view;

                titleView.setText(title);
                titleView.setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
            } else if (getItemViewType(position) == TYPE_SETTINGS) {
                String title = getActivity().getResources().getString(R.string.Aufstellungfreigeben);
                TextView titleView = (TextView) view.findViewById(R.id.textTitle);
                titleView.setText(title);

                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                // Checked unless disableFormation parses to 1; the listener writes the inverse
                // back.
                if(Utilities.parseInt(mDelegate.getCurrentMatch().getAttribute(Matches.MatchesAttributes.disableFormation)) == 1)
                    checkBox.setChecked(false);
                else
                    checkBox.setChecked(true);

                // Toggling writes 0 when checked and 1 when unchecked and saves the match right
                // away; mOnlyKader is not recomputed here.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                       if(checked) {
                           mDelegate.getCurrentMatch().setAttribute(Matches.MatchesAttributes.disableFormation, "0");
                       }
                       else {
                           mDelegate.getCurrentMatch().setAttribute(Matches.MatchesAttributes.disableFormation, "1");
                       }
                       mDelegate.getCurrentMatch().save();
                    }
                });
            } else if (getItemViewType(position) == TYPE_HEADER_1) {
                // Field header with three trainer buttons: tactic chooser, settings mode and
                // action mode.
                ImageButton imageButtonSettings = (ImageButton) view.findViewById(R.id.imageButtonSettings);
                ImageButton imageButtonTaktik = (ImageButton) view.findViewById(R.id.imageButtonSettingTaktik);
                ImageButton imageButtonAction = (ImageButton) view.findViewById(R.id.imageButtonSettingAction);

                // Non-trainers see the header without buttons; the listeners below are still
                // attached to the hidden views.
                if(!AccountManager.sharedInstance().isTrainer()) {
                    imageButtonSettings.setVisibility(View.GONE);
                    imageButtonTaktik.setVisibility(View.GONE);
                    imageButtonAction.setVisibility(View.GONE);
                }

                // Shows a chooser with five built-in formations followed by the custom tactics;
                // list positions 0 to 4 are built in, and 5 and above map to custom tactic index
                // position minus 5.
                imageButtonTaktik.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle));
                            final ListView answerList = new ListView(getActivity());

                            LinearLayout layout = new LinearLayout(getActivity());
                            layout.setOrientation(LinearLayout.VERTICAL);

                            // Each row is a map holding its label under name.
                            final List<HashMap<String, String>> mapList = new ArrayList<>();
                            HashMap<String, String> dataMap = new HashMap<>();
                            dataMap.put("name", "3-4-3");
                            mapList.add(dataMap);
                            HashMap<String, String> dataMap2 = new HashMap<>();
                            dataMap2.put("name", "3-5-2");
                            mapList.add(dataMap2);
                            HashMap<String, String> dataMap3 = new HashMap<>();
                            dataMap3.put("name", "4-3-3");
                            mapList.add(dataMap3);
                            HashMap<String, String> dataMap4 = new HashMap<>();
                            dataMap4.put("name", "4-4-2");
                            mapList.add(dataMap4);
                            HashMap<String, String> dataMap5 = new HashMap<>();
                            dataMap5.put("name", "4-5-1");
                            mapList.add(dataMap5);

                            // Custom tactic titles are read from storage and URL-decoded for
                            // display.
                            List<Map<String, Object> > customTactics = Utilities.getCustomTactics(getActivity().getApplicationContext());

                            for(Map<String, Object> tacticMap : customTactics) {
                                try {
                                    HashMap<String, String> tacticRowMap = new HashMap<>();
                                    String decodedTitle = URLDecoder.decode((String)tacticMap.get("title"), "UTF-8");
                                    tacticRowMap.put("name", decodedTitle);
                                    mapList.add(tacticRowMap);
                                } catch (Throwable tr) {
                                    // skip tactics whose title cannot be read
                                }
                            }

                            layout.addView(answerList);
                            builderSingle.setView(layout);

                            answerList.setAdapter(new CustomAlertAdapter(getActivity(), mapList));

                            answerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                                    // Custom tactic: asks whether to load or remove it, and closes
                                    // the chooser at once.
                                    if (position > 4) {
                                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle))
                                            .setTitle(getText(R.string.Hinweis))
                                            .setMessage(getText(R.string.TacticLoadRemove))
                                            .setPositiveButton(getText(R.string.Load), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    List<Map<String, Object> > customTactics = Utilities.getCustomTactics(getActivity().getApplicationContext());
                                                    // The list is read again at click time and indexed
                                                    // by position minus 5, so position 5 is the first
                                                    // custom tactic.
                                                    Map<String, Object> dataMap = customTactics.get(position - 5);

                                                    // Saved as the x and y strings of the formation.
                                                    ArrayList<String> xValues = (ArrayList<String>) dataMap.get("xArr");
                                                    ArrayList<String> yValues = (ArrayList<String>) dataMap.get("yArr");

                                                    // Formation entries beyond the saved points keep
                                                    // their current position.
                                                    for(int i = 0; i < mFormationList.size() && i < xValues.size() && i < yValues.size(); i++) {
                                                        MatchFormations formations = mFormationList.get(i);
                                                        formations.setAttributeByKey("x", xValues.get(i));
                                                        formations.setAttributeByKey("y", yValues.get(i));
                                                        formations.save();
                                                    }

                                                    // Redraws all rows so the field bind rebuilds the
                                                    // markers at their new coordinates.
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            })
                                            .setNegativeButton(getText(R.string.Remove), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    List<Map<String, Object> > customTactics = Utilities.getCustomTactics(getActivity().getApplicationContext());
                                                    Map<String, Object> dataMap = customTactics.get(position - 5);
                                                    // The stored title is encoded; removeCustomTactics encodes the name it gets.
                                                    Utilities.removeCustomTactics(getActivity().getApplicationContext(), URLDecoder.decode((String)dataMap.get("title")));
                                                }
                                            })
                                            .show();

                                        // Closes the chooser behind the load/remove dialog; return
                                        // skips the built-in handling below.
                                        mAlertDialog.dismiss();
                                        return;
                                    }

                                    // Built-in choice: entry i takes index i of the chosen
                                    // Constants arrays, so those arrays need at least as many
                                    // values as mFormationList has entries.
                                    for(int i = 0; i < mFormationList.size(); i++) {
                                        MatchFormations formations = mFormationList.get(i);

                                        // Positions 0 to 4 match the labels 3-4-3, 3-5-2, 4-3-3,
                                        // 4-4-2 and 4-5-1 in list order.
                                        switch(position) {
                                            case 0:
                                                formations.setAttributeByKey("x", Constants.FORMATION_343_x[i]);
                                                formations.setAttributeByKey("y", Constants.FORMATION_343_y[i]);
                                                break;
                                            case 1:
                                                formations.setAttributeByKey("x", Constants.FORMATION_352_x[i]);
                                                formations.setAttributeByKey("y", Constants.FORMATION_352_y[i]);
                                                break;
                                            case 2:
                                                formations.setAttributeByKey("x", Constants.FORMATION_433_x[i]);
                                                formations.setAttributeByKey("y", Constants.FORMATION_433_y[i]);
                                                break;
                                            case 3:
                                                formations.setAttributeByKey("x", Constants.FORMATION_442_x[i]);
                                                formations.setAttributeByKey("y", Constants.FORMATION_442_y[i]);
                                                break;
                                            case 4:
                                                formations.setAttributeByKey("x", Constants.FORMATION_451_x[i]);
                                                formations.setAttributeByKey("y", Constants.FORMATION_451_y[i]);
                                                break;
                                            default:
                                                return;
                                        }

                                        // Each entry is saved on its own right after its
                                        // coordinates change.
                                        formations.save();
                                    }

                                    mAdapter.notifyDataSetChanged();
                                    mAlertDialog.dismiss();
                                }
                            });

                            builderSingle.setTitle(getString(R.string.Waehlen));
                            builderSingle.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // Keeps the shown dialog so the list click handler can dismiss it.
                            mAlertDialog = builderSingle.show();
                        }
                    }
                );

                // Toggles settings mode. Example: from ACTION, one press sets SETTINGS and keeps
                // the markers animating; a second press returns to NO_MODE and stops the
                // animation.
                imageButtonSettings.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Computed before the mode changes: animation runs when entering
                            // SETTINGS and stops when leaving it.
                            final boolean animate = (mCurrentMode != editingMode.SETTINGS);
                            if(mCurrentMode == editingMode.SETTINGS) {
                                mCurrentMode = editingMode.NO_MODE;
                            }
                            else {
                                mCurrentMode = editingMode.SETTINGS;
                            }

                            // Only markers built by the last field bind are affected.
                            for(PlayerView view : mPlayerViewList) {
                                view.toggleAnimation(animate);
                            }
                        }
                    }
                );

                imageButtonAction.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle for action mode; releasing a marker in this mode records
                            // a new action for its player.
                            final boolean animate = (mCurrentMode != editingMode.ACTION);
                            if(mCurrentMode == editingMode.ACTION) {
                                mCurrentMode = editingMode.NO_MODE;
                            }
                            else {
                                mCurrentMode = editingMode.ACTION;
                            }

                            for(PlayerView view : mPlayerViewList) {
                                view.toggleAnimation(animate);
                            }
                        }
                    }
                );

            } else if (getItemViewType(position) == TYPE_HEADER_1_KADER) {
                // Roster-only header: fixed title in the same style as the settings header.
                String title = getActivity().getResources().getString(R.string.Kader);
                TextView titleView = (TextView) view;
                titleView.setText(title);
                titleView.setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
            } else if (getItemViewType(position) == TYPE_FIELD) {
                // Field row: every bind discards the previous markers and builds new ones from
                // mFormationList.
                view.setBackgroundColor(getResources().getColor(R.color.MAIN_GREW_COLOR));

                final RelativeLayout fieldImage = (RelativeLayout) view;
                // Logs the field's measured size once after layout and then removes itself, so it
                // does not fire on later layouts.
                fieldImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.v("W-H", fieldImage.getWidth() + "-" + fieldImage.getHeight());
                        fieldImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                Log.d("mTransformFactor", "mTransformFactor: " + Double.toString(mTransformFactor) + ", fieldImage: " + Integer.toString(fieldImage.getHeight()) + " x " + Integer.toString(fieldImage.getWidth()));

                // Touch listeners are detached and views removed before the list is cleared, so no
                // old marker keeps reacting or saving.
                for(final PlayerView removeView : mPlayerViewList) {
                    removeView.setOnTouchListener(null);
                    fieldImage.removeView(removeView);
                }

                mPlayerViewList.clear();

                // One marker per field entry, in list order.
                for (final MatchFormations lvAufstellung : mFormationList) {
                    final PlayerView imageView2 = new PlayerView(getActivity());
                    imageView2.setBackgroundColor(0x00000000);

                    // Marker size is fixed at 60 by 90 dp; the drop bounds checks below use these
                    // values.
                    final int imageWidth = Utilities.sharedInstance().dpToPx(60);
                    final int imageHeight = Utilities.sharedInstance().dpToPx(90);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

                    int rightMargin = 0;
                    int topMargin = 0;
                    // Guards the divisions below against a zero factor.
                    if (mTransformFactor == 0) mTransformFactor = 1;

                    // Stored coordinates are in the 448-wide reference space set by
                    // mTransformFactor.
                    final double xValue = Utilities.parseDouble(lvAufstellung.getAttributeByKey("x"));
                    final double yValue = Utilities.parseDouble(lvAufstellung.getAttributeByKey("y"));

                    // Example with factor 0.4148: x 200 gives floor(482.1) = 482 and y 300 gives
                    // floor(723.2) = 723 before the offsets.
                    double rightMarginD = Math.floor(xValue / mTransformFactor);
                    double topMarginD = Math.floor(yValue / mTransformFactor);

                    // The 10 dp horizontal shift and the -20 vertical shift are undone when saving
                    // on ACTION_UP, with (leftMargin - dpToPx(10)) and (topMargin + 20). Any change here
                    // must be mirrored there.
                    rightMargin = (int) rightMarginD  + Utilities.sharedInstance().dpToPx(10);
                    topMargin = (int) topMarginD - 20;

                    // The horizontal value goes into leftMargin, so x is measured from the field's
                    // left edge.
                    params.leftMargin = rightMargin;
                    params.topMargin = topMargin;

                    Log.d("mTransformFactor", Integer.toString(rightMargin) + " - " + Integer.toString(topMargin));

                    // Only trainers can move or tap markers; for others they are display only.
                    if (AccountManager.sharedInstance().isTrainer()) {
                        imageView2.setOnTouchListener(new View.OnTouchListener() {
                            // Per-marker drag state: lastX/lastY track the previous raw pointer
                            // position, originX/originY the margins at touch down for reverting a
                            // bad drop.
                            int lastX, lastY;
                            int originX, originY;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The params object is changed in place and written back with
                                // setLayoutParams to move the marker.
                                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                                // Keeps the RecyclerView from taking over the gesture as a scroll
                                // while a marker is touched.
                                v.getParent().requestDisallowInterceptTouchEvent(true);

                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        if (mCurrentMode == editingMode.NO_MODE) {
                                            RelativeLayout.LayoutParams paramDown = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                            Log.d("ACTION_DOWN", Integer.toString(paramDown.leftMargin) + " - " + Integer.toString(paramDown.topMargin));
                                            // Remembers where the marker started so an
                                            // out-of-field drop can put it back.
                                            originX = paramDown.leftMargin;
                                            originY = paramDown.topMargin;
                                            // Raw coordinates are screen based, so they do not
                                            // shift as the marker itself moves.
                                            lastX = (int) event.getRawX();
                                            lastY = (int) event.getRawY();
                                            v.setLayoutParams(layoutParams);
                                        }
                                        break;
                                    }

                                    case MotionEvent.ACTION_MOVE: {
                                        if (mCurrentMode == editingMode.NO_MODE) {
                                            // Moves by the pointer delta since the last event.
                                            // Example: raw y going from 500 to 512 adds 12 px to
                                            // topMargin.
                                            int offsetY = (int) event.getRawY() - lastY;
                                            int offsetX = (int) event.getRawX() - lastX;
                                            layoutParams.topMargin += offsetY;
                                            lastY = (int) event.getRawY();
                                            layoutParams.leftMargin += offsetX;
                                            lastX = (int) event.getRawX();
                                            v.setLayoutParams(layoutParams);
                                            break;
                                        }
                                        // outside of drag mode a move is handled like a release
                                    }

                                    case MotionEvent.ACTION_UP: {
                                        if (mCurrentMode == editingMode.NO_MODE) {
                                            int offsetX = (int) event.getRawX() - lastX;
                                            int offsetY = (int) event.getRawY() - lastY;

                                            // Hands touch interception back to the list once the
                                            // drag ends.
                                            v.getParent().requestDisallowInterceptTouchEvent(false);

                                            // den imageView nicht aus den Feld rauschieb0rn
                                            if ((layoutParams.leftMargin + offsetX + imageWidth) >= fieldImage.getWidth()) {
                                                // Right edge: if the marker's right side would reach
                                                // the field width, it snaps back to where the drag
                                                // began.
                                                layoutParams.topMargin = originY;
                                                layoutParams.leftMargin = originX;
                                                v.setLayoutParams(layoutParams);
                                                break;
                                            }

                                            // den imageView nicht aus den Feld rauschieb0rn
                                            if ((layoutParams.topMargin + offsetY + imageHeight) >= fieldImage.getHeight()) {
                                                // Bottom edge: the same revert when the marker's
                                                // bottom would reach the field height.
                                                layoutParams.topMargin = originY;
                                                layoutParams.leftMargin = originX;
                                                v.setLayoutParams(layoutParams);
                                                break;
                                            }

                                            // den imageView nicht aus den Feld rauschieb0rn
                                            if ((layoutParams.leftMargin + offsetX) >= 0 && (layoutParams.topMargin + offsetY) >= 0) {
                                                // Accepted only if both margins stay non-negative;
                                                // otherwise it reverts. Only an accepted drop
                                                // reaches the save below.
                                                layoutParams.topMargin += offsetY;
                                                layoutParams.leftMargin += offsetX;
                                                v.setLayoutParams(layoutParams);
                                            } else {
                                                layoutParams.topMargin = originY;
                                                layoutParams.leftMargin = originX;
                                                v.setLayoutParams(layoutParams);
                                                break;
                                            }

                                            RelativeLayout.LayoutParams paramMove = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                            // Converts the dropped position back into stored
                                            // coordinates.
                                            int x2 = (int) Math.floor(mTransformFactor * (paramMove.leftMargin - Utilities.sharedInstance().dpToPx(10)));
                                            int y2 = (int) Math.floor(mTransformFactor * (paramMove.topMargin + 20));

                                            // Example with factor 0.4148 where dpToPx(10) is 27:
                                            // leftMargin 509 gives floor(0.4148 * 482) = 199,
                                            // topMargin 703 gives floor(0.4148 * 723) = 299.
                                            lvAufstellung.setAttributeByKey("x", Integer.toString(x2));
                                            lvAufstellung.setAttributeByKey("y", Integer.toString(y2));
                                            // Saved immediately on each accepted drop.
                                            lvAufstellung.save();

                                            Log.d("Field Size", Double.toString(fieldImage.getWidth() * mTransformFactor) + " - " + Double.toString(fieldImage.getHeight() * mTransformFactor));
                                            Log.d("Field Size REAL", Double.toString(fieldImage.getWidth()) + " - " + Double.toString(fieldImage.getHeight()));
                                            Log.d("lvAufstellung", Integer.toString(x2) + " - " + Integer.toString(y2));
                                            Log.d("ACTION_UP", Integer.toString(paramMove.leftMargin) + " - " + Integer.toString(paramMove.topMargin));
                                        } else if (mCurrentMode == editingMode.SETTINGS) {
                                            // In SETTINGS mode the release opens the player picker
                                            // for this entry; the block stops later events of the
                                            // same gesture, which reach here too, from opening it
                                            // again.
                                            if (!mBlockPlayerButtons) {
                                                for (PlayerView view : mPlayerViewList) {
                                                    view.toggleAnimation(false);
                                                }

                                                // Set before starting the activity; cleared again in
                                                // onActivityResult or onResume.
                                                mBlockPlayerButtons = true;
                                                Intent i = new Intent(getActivity(), FormationPlayerPickerActivity.class);
                                                i.putExtra("currentFormation", lvAufstellung.getmEntityMap());
                                                // A marker on the field cannot be removed from the
                                                // picker; reserve rows pass true.
                                                i.putExtra("ableToRemove", false);
                                                // Passes the player ids already placed anywhere in
                                                // the match.
                                                i.putStringArrayListExtra("alreadyFormations", getAlreadySetPlayers());
                                                startActivityForResult(i, 2);
                                            }
                                        } else if (mCurrentMode == editingMode.ACTION) {
                                            if (!mBlockPlayerButtons) {
                                                // Actions are only recorded for entries that have a
                                                // player.
                                                if(lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                                                    for (PlayerView view : mPlayerViewList) {
                                                        view.toggleAnimation(false);
                                                    }

                                                    mBlockPlayerButtons = true;
                                                    // A fresh action map from DatabaseHelper, tied to
                                                    // this marker's player before it is inserted on the
                                                    // server.
                                                    final HashMap<String, String> newAction = DatabaseHelper.getNewAction();
                                                    newAction.put("VirtualPlayer_idVirtualPlayer", lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));

                                                    // The action is inserted first so the editor opens
                                                    // with a server id; its result comes back as request
                                                    // 3.
                                                    DatabaseHelper.insertSpielinfo(newAction, AccountManager.sharedInstance().teamIdString(), mDelegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(),
                                                        new DatabaseHelper.CallbackInterface() {
                                                            @Override
                                                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                                                                // The action editor opens only after the server has
                                                                // returned the new action's id. On failure or an
                                                                // empty result, the buttons are unblocked again.
                                                                if (success && results.size() > 0) {
                                                                    Map<String, String> insertedAction = results.get(0);
                                                                    // The server id is read from the id field of the
                                                                    // first result row.
                                                                    newAction.put("idMatchAction", insertedAction.get("id"));

                                                                    Intent i = new Intent(getActivity(), ActionActivity.class);
                                                                    i.putExtra("isNew", true);

                                                                    i.putExtra("currentAction", newAction);
                                                                    startActivityForResult(i, 3);
                                                                } else {
                                                                    mBlockPlayerButtons = false;
                                                                }
                                                            }
                                                        }
                                                    );
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                // Every event is consumed so the marker keeps receiving the whole
                                // gesture.
                                return true;
                            }
                        });
                    }
                    // Placed with margins relative to the field layout's top-left corner.
                    fieldImage.addView(imageView2, params);
                    imageView2.setCurrentAufstellungsObj(lvAufstellung.getmEntityMap());
                    boolean isAuswechslung = false;

                    // A marker is flagged when its player is either side of any exchange that
                    // names both players.
                    for(MatchExchange exchange : mExchangeList) {
                        if(exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer1") != null &&
                           exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                            String firstPlayerId = exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer1");
                            String secondPlayerId = exchange.getAttributeByKey("VirtualPlayer_idVirtualPlayer");

                            // Ids are compared as parsed integers, not as strings.
                            if(lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null &&
                               (Utilities.parseInt(lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer")) == Utilities.parseInt(firstPlayerId) ||
                               Utilities.parseInt(lvAufstellung.getAttributeByKey("VirtualPlayer_idVirtualPlayer")) == Utilities.parseInt(secondPlayerId))) {
                                isAuswechslung = true;
                            }
                        }
                    }

                    // The exchange flag is set before loadData is called.
                    imageView2.mIsAuswechslung = isAuswechslung;
                    imageView2.loadData();
                    // Registered so the mode buttons and the next field bind can reach it.
                    mPlayerViewList.add(imageView2);
                }
            } else if (getItemViewType(position) == TYPE_RESERVE) {
                // Turns the adapter position into a reserve index by removing the fixed rows: 1 in
                // roster-only mode, 3 for a non-trainer with the field, 5 for a trainer. Example:
                // trainer position 7 gives index 2.
                final int finalPosition = position - (((mOnlyKader != 0) || !AccountManager.sharedInstance().isTrainer()) ? ((mOnlyKader == 0 && !AccountManager.sharedInstance().isTrainer()) ? 3 : 1) : 5);
                final MatchFormations formation = mReserveList.get(finalPosition);

                if(formation == null)
                    return ;

                TextView title = (TextView) view.findViewById(R.id.title);
                TextView postion = (TextView) view.findViewById(R.id.postion);
                TextView nickname = (TextView) view.findViewById(R.id.spitzname);
                SmartImageView imageView1 = (SmartImageView) view.findViewById(R.id.thumbnail);
                // The entry only holds the player id; name, photo and position come from the
                // account's player object.
                VirtualPlayer player = AccountManager.sharedInstance().getVirtualPlayerObject(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));

                if (player != null) {
                    // With a missing or empty foto value the placeholder drawable is shown
                    // instead.
                    if (player.getAttributeByKey("foto") != null && !String.valueOf(player.getAttributeByKey("foto")).isEmpty()) {
                        // Builds the full image URL from the stored foto value.
                        String url = HttpClient.sharedInstance(getActivity()).logoUrlForSaisonImage(player.getAttributeByKey("foto"));

                        WebImageCache imageCache = new WebImageCache(getActivity());
                        // The image cache is cleared and the placeholder is shown before the
                        // URL is set, so the placeholder appears until the real image loads.
                        imageCache.clear();

                        Bitmap placeholder = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.placeholder2);
                        imageView1.setImageBitmap(placeholder);
                        imageView1.setImageUrl(url);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.placeholder2);
                        imageView1.setImageDrawable(drawable);
                    }

                    title.setText(Utilities.getUserName(player.getmEntityMap()));
                    // standard_position is parsed to an int and turned into display text.
                    String postionString = Utilities.sharedInstance().getPositionString(Utilities.parseInt(player.getAttributeByKey("standard_position")), getActivity());
                    postion.setText("Position: " + postionString);
                }

                // The nummer value is read from the entry itself, so it shows even without a
                // player object.
                nickname.setText(getString(R.string.Nummer) + ": " + formation.getAttributeByKey("nummer"));

                // Trainers can tap a reserve row to reassign or remove its entry in the picker.
                if (AccountManager.sharedInstance().isTrainer()) {
                    view.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looks the entry up again at click time by the index captured at
                                // bind.
                                MatchFormations formation = mReserveList.get(finalPosition);
                                mBlockPlayerButtons = true;
                                Intent i = new Intent(getActivity(), FormationPlayerPickerActivity.class);
                                i.putExtra("currentFormation", formation.getmEntityMap());
                                // Reserve entries may be removed, unlike field markers.
                                i.putExtra("ableToRemove", true);
                                i.putStringArrayListExtra("alreadyFormations", getAlreadySetPlayers());
                                startActivityForResult(i, 2);
                            }
                        }
                    );
                }
            } else if (getItemViewType(position) == TYPE_HEADER_2) {
                // Reserve header buttons: add a new formation entry and start an exchange.
                ImageButton addFormation = (ImageButton) view.findViewById(R.id.imageButtonAdd);
                ImageButton ausWechslung = (ImageButton) view.findViewById(R.id.imageButtonAuswechslung);

                if(!AccountManager.sharedInstance().isTrainer()) {
                    addFormation.setVisibility(View.GONE);
                    ausWechslung.setVisibility(View.GONE);
                }

                addFormation.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // only add a new formation entry once players have been set
                            ArrayList<String> formationList = getAlreadySetPlayers();
                            // Example: with no players assigned yet the button does nothing; with
                            // any assigned, a new entry is created on the server first.
                            if(formationList.size() > 0) {
                                final HashMap<String, String> newFormation = DatabaseHelper.getNewFormation();
                                DatabaseHelper.insertAufstellung(newFormation, AccountManager.sharedInstance().teamIdString(), mDelegate.getCurrentMatch().getmEntityMap(), getActivity(),
                                    new DatabaseHelper.CallbackInterface() {
                                        @Override
                                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                                            // Nothing opens when the insert fails or returns no
                                            // rows.
                                            if (success && results.size() > 0) {
                                                Map<String, String> insertedFormation = results.get(0);
                                                // Takes the server id from the first result row.
                                                newFormation.put("idMatchFormations", insertedFormation.get("id"));
                                                // The new entry is numbered after the existing ones:
                                                // with 12 entries in mAufstellungList it gets
                                                // position 13.
                                                newFormation.put("position", Integer.toString((mAufstellungList.size() + 1)));

                                                // Opens the picker for the new entry; on OK its
                                                // result goes through request 2 and the formation
                                                // reloads.
                                                Intent i = new Intent(getActivity(), FormationPlayerPickerActivity.class);
                                                i.putExtra("ableToRemove", false);
                                                i.putStringArrayListExtra("alreadyFormations", getAlreadySetPlayers());
                                                i.putExtra("currentFormation", newFormation);
                                                startActivityForResult(i, 2);
                                            }
                                        }
                                    }
                                );
                            }
                        }
                    }
                );

                ausWechslung.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects the player ids on the field and in the reserve; entries
                            // without a player are left out.
                            ArrayList<String> playerList = new ArrayList<>();
                            for (MatchFormations formation : mFormationList) {
                                if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null)
                                    playerList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
                            }

                            ArrayList<String> reserveList = new ArrayList<>();
                            for (MatchFormations formation : mReserveList) {
                                if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null)
                                    reserveList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
                            }

                            // An exchange needs at least one player on each side; otherwise the
                            // button does nothing.
                            if(reserveList.size() == 0 || playerList.size() == 0) {
                                return ;
                            }

                            final HashMap<String, String> newExchange = DatabaseHelper.getNewExchange();
                            Intent i = new Intent(getActivity(), ExchangeActivity.class);
                            // The exchange starts at the stopwatch's current minute.
                            newExchange.put("spielminute", Integer.toString(AFStopwatch.sharedInstance().mCurrentSpielminute));

                            i.putStringArrayListExtra("spielerList", playerList);
                            i.putStringArrayListExtra("reserveList", reserveList);

                            i.putExtra("currentAction", newExchange);
                            i.putExtra("isNew", true);
                            // Marked new so onActivityResult inserts it rather than updating it.
                            startActivityForResult(i, 4);
                        }
                    }
                );
            }
        }
    }
}
