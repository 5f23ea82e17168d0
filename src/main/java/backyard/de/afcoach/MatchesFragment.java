/*
 * Lists the current season's matches as month sections in a RecyclerView, with a statistics row on
 * top, and lets the user add a match through a dialog. loadData reads the season from the host
 * MainActivity, groups its sorted matches by month name and fills mAdapterList, which the inner
 * adapter shares by reference, so every change to it must be followed by a notify call. Section
 * headers start collapsed and move their match rows in and out of that same list when tapped.
 * addNewMatch inserts the match, and optionally an opponent, through DatabaseHelper; it creates a
 * season instead when none is loaded. Match rows and dialog results open the match detail screen.
 * For non-trainers, check data is synced after each load and after any cell button press.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Gegner;
import backyard.de.Entities.Matches;
import backyard.de.Entities.Season;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Statistics;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.DetailedMatch.DetailedMatchParentActivity;
import backyard.de.afcoach.Holder.MatchCellHolder;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MatchesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MatchesFragment extends Fragment {

    private static final String ARG_PARENT = "arg_parent";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Rows in display order: an optional statistics row, then month headers, each followed by its
     * match rows only while that section is expanded.
     */
    private List<Item> mAdapterList = new ArrayList<Item>();
    /**
     * Check rows from the last season sync; the same list instance is handed to every match cell
     * on bind, so refilling it and rebinding updates all cells.
     */
    public List<HashMap<String, String>> mChecksArr = new ArrayList<HashMap<String, String>>();
    /**
     * Stays null until loadData finds a season on MainActivity; addNewMatch uses it to choose
     * between adding a match and creating a season.
     */
    private Season mCurrentSeason = null;

    public MatchesFragment() {
        // Required empty public constructor
    }

    public static MatchesFragment newInstance() {
        return new MatchesFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setHasFixedSize(true);
        // The adapter wraps mAdapterList itself rather than a copy, which is why loadData and the
        // toggles can edit the list and only notify.
        this.mAdapter = new MatchesListAdapter(this.mAdapterList);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.mRecyclerView.setHasFixedSize(true);
        // Leaves room at the top of the list for the material view pager header.
        this.mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        this.mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * With a season loaded, asks for an opponent name and inserts a new match; otherwise it
     * creates a default season and opens its detail screen instead.
     */
    public void addNewMatch() {
        if (this.mCurrentSeason != null) {

            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.edittext_dialog2, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle));
            builder.setView(promptsView);
            TextView textViewTitle = (TextView) promptsView.findViewById(R.id.textView);
            textViewTitle.setText(getResources().getText(R.string.Gegner));
            final EditText editText = promptsView.findViewById(R.id.edittext);
            final CheckBox checkBoxAddGegner = promptsView.findViewById(R.id.checkBoxAddGegner);

            editText.setInputType(InputType.TYPE_CLASS_TEXT);

            builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String textNummer;
                    // An empty field falls back to the fixed name "Neuer Gegner", so the match
                    // always gets an opponent text.
                    if (editText.getText().toString().isEmpty()) {
                        textNummer = "Neuer Gegner";
                    } else {
                        textNummer = editText.getText().toString();
                    }
                    // The checkbox is read now because the insert callback runs later.
                    final Boolean addGegner = checkBoxAddGegner.isChecked();
                    final HashMap<String, String> newMatch = DatabaseHelper.getNewMatch();
                    newMatch.put("gegner", textNummer);
                    // The progress indicator shown here is dismissed on every path through the
                    // insert callback, including failure.
                    ProgressManager.sharedInstance().showProgress(getActivity());
                    DatabaseHelper.insertMatch(newMatch, AccountManager.sharedInstance().teamIdString(), mCurrentSeason.getEntityID(), getActivity(), new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> stringHashMapArr) {
                            // On failure or an empty result only the progress is dismissed;
                            // nothing is cached and no screen opens.
                            if (success && stringHashMapArr.size() > 0) {
                                HashMap<String, String> hashMap = stringHashMapArr.get(0);
                                // The server id from the first returned row's "id" key is stored
                                // under "idMatches" before the Matches object is built, so the
                                // cached object and the detail screen both carry it.
                                newMatch.put("idMatches", hashMap.get("id"));
                                Matches newMatchObj = new Matches(newMatch);
                                mCurrentSeason.mMatchesList.add(newMatchObj);
                                if (addGegner) {
                                    Gegner gegner = new Gegner(null);
                                    gegner.setAttribute(Gegner.GegnerAttributes.name, textNummer);
                                    // Only after the opponent insert reports back does the detail
                                    // screen open, whether or not an entity came back.
                                    gegner.insertEntity(mCurrentSeason.getEntityID(), new Entity.PublicEntityInterface() {
                                        @Override
                                        public void onInsert(@Nullable Entity entity) {
                                            // Finds the cached season in the team object by
                                            // integer id, not by reference, and stops at the first
                                            // match.
                                            for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                                                if (season.getEntityIDInt() == mCurrentSeason.getEntityIDInt()) {
                                                    // A failed insert returns null, which is not cached.
                                                    if (entity != null)
                                                        season.mGegnerList.add((Gegner)entity);
                                                    break;
                                                }
                                            }
                                            ProgressManager.sharedInstance().dismissProgress();
                                            Intent i3 = new Intent(getActivity(), DetailedMatchParentActivity.class);
                                            i3.putExtra("currentSeason", mCurrentSeason.getmEntityMap());
                                            i3.putExtra("currentMatch", newMatch);
                                            startActivity(i3);
                                            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                                        }

                                        // A single insert reports through onInsert, so these two
                                        // callbacks have nothing to do here.
                                        @Override
                                        public void onInsertArr(@Nullable List<Entity> entityArrayList) {

                                        }

                                        @Override
                                        public void onGet(@Nullable List<Entity> entityArrayList) {

                                        }
                                    });
                                } else {
                                    ProgressManager.sharedInstance().dismissProgress();
                                    Intent i3 = new Intent(getActivity(), DetailedMatchParentActivity.class);
                                    i3.putExtra("currentSeason", mCurrentSeason.getmEntityMap());
                                    i3.putExtra("currentMatch", newMatch);
                                    startActivity(i3);
                                    getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                                }
                            } else {
                                ProgressManager.sharedInstance().dismissProgress();
                            }
                        }
                    });
                }
            }).setNegativeButton(getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // No dialog and no progress indicator on this path; a failed or empty insert does
            // nothing at all.
            final HashMap<String, String> newSeason = DatabaseHelper.getNewSaison();
            DatabaseHelper.insertSeason(newSeason, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> stringHashMapArr) {
                    if (success && stringHashMapArr.size() > 0) {
                        HashMap<String, String> hashMap = stringHashMapArr.get(0);
                        // As with matches, the returned id is stored under "idSeason" before
                        // building the Season so the detail screen receives it.
                        newSeason.put("idSeason", hashMap.get("id"));
                        Season newSeasonObj = new Season(newSeason);
                        AccountManager.sharedInstance().mTeamObject.mSeasonList.add(newSeasonObj);
                        Intent i3 = new Intent(getActivity(), DetailedSeasonActivity.class);
                        i3.putExtra("currentSeason", newSeason);
                        startActivity(i3);
                        getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the month sections from the host activity's current season, then refreshes checks
     * for non-trainers.
     */
    public void loadData() {
        if (getActivity() == null) {
            return;
        }
        // Returning here keeps the previous mCurrentSeason and list untouched, and skips the
        // notify and check sync.
        if (((MainActivity) getActivity()).mCurrentSeason == null) {
            return;
        }
        // The cast requires this fragment to be hosted by MainActivity.
        this.mCurrentSeason = ((MainActivity) getActivity()).mCurrentSeason;

        if (this.mCurrentSeason != null && this.mCurrentSeason.mMatchesList != null) {
            mAdapterList.clear();
            // Sorting uses the Matches ordering; the grouping below only merges consecutive
            // matches, so a month that reappears after another (March, April, March) gives three
            // headers.
            Collections.sort(this.mCurrentSeason.mMatchesList);

            List<List<Matches>> matchSorted = new ArrayList<List<Matches>>();
            List<Matches> tempArr = new ArrayList<Matches>();
            List<String> describeArr = new ArrayList<String>();

            // Placeholder so the first match starts a new group, as long as its month name differs
            // from it.
            String lastItem = "Test";
            Matches m;
            Iterator<Matches> it = this.mCurrentSeason.mMatchesList.iterator();
            for (; it.hasNext(); ) {
                m = it.next();
                // "spielbeginn" is parsed as a double before the month name is looked up; a
                // non-numeric value throws here.
                if (lastItem.compareTo(Utilities.sharedInstance().getMonthName(Double.parseDouble(m.getAttributeByKey("spielbeginn")))) != 0) {
                    lastItem = Utilities.sharedInstance().getMonthName(Double.parseDouble(m.getAttributeByKey("spielbeginn")));
                    describeArr.add(lastItem);
                    // The finished group is copied because tempArr is cleared and reused for the
                    // next month.
                    if (!tempArr.isEmpty()) {
                        matchSorted.add(new ArrayList<Matches>(tempArr));
                    }
                    tempArr.clear();
                    tempArr.add(m);
                } else{
                    tempArr.add(m);
                }
            }
            // Flushes the last group, which no later month change would close.
            if (!tempArr.isEmpty()) {
                matchSorted.add(new ArrayList<Matches>(tempArr));
            }

            // The statistics row is added only when the season has at least one match.
            if (matchSorted.size() > 0) {
                Item item1 = new Item(2, getString(R.string.Statistik));
                mAdapterList.add(item1);
            }

            // describeArr and matchSorted line up by index: matches in Jan, Jan, Feb give names
            // [Jan, Feb] and groups [[m1, m2], [m3]], so two headers holding two and one child
            // rows.
            for (int i = 0; i < describeArr.size(); i++) {
                Item item = new Item(0, describeArr.get(i));
                // Children go into invisibleChildren rather than mAdapterList, so every section
                // starts collapsed with a plus icon.
                item.invisibleChildren = new ArrayList<>();
                for (int j = 0; j < matchSorted.get(i).size(); j++) {
                    m = matchSorted.get(i).get(j);
                    item.invisibleChildren.add(new Item(1, m));
                }
                mAdapterList.add(item);
            }
        }

        // Called even when the season has no match list, in which case the old rows stay as they
        // were.
        this.mAdapter.notifyDataSetChanged();

        if (!AccountManager.sharedInstance().isTrainer()) {
            syncMatchChecks();
        }
    }

    /**
     * Asks the season for fresh check data and rebinds all rows once it arrives; called after each
     * load for non-trainers and after any match cell button press.
     */
    private void syncMatchChecks() {
        this.mChecksArr.clear();
        this.mCurrentSeason.syncMatchChecks(new Season.SeasonInterface() {
            @Override
            public void onCheckSynced(@Nullable List<HashMap<String, String>> arrChecks) {
                // Cleared again in the callback since another sync may have filled the list in
                // between.
                mChecksArr.clear();
                mChecksArr.addAll(arrChecks);
                // Emptying and refilling the row list with a notify after each step forces every
                // visible holder to rebind with the new check rows.
                List<Item> tempArr = new ArrayList<>();
                tempArr.addAll(mAdapterList);
                mAdapterList.clear();
                mAdapter.notifyDataSetChanged();
                mAdapterList.addAll(tempArr);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds Item rows by their type: month headers that expand and collapse, match cells, and the
     * statistics row.
     */
    public class MatchesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int HEADER = 0;
        public static final int CHILD = 1;
        public static final int BUTTON = 2;

        List<Item> contents;

        public MatchesListAdapter(List<Item> contents) {
            this.contents = contents;
        }

        /**
         * Item.type is used directly as view type, so loadData's values 0, 1 and 2 must match
         * HEADER, CHILD and BUTTON.
         */
        @Override
        public int getItemViewType(int position) {
            return contents.get(position).type;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                case HEADER:
                    View listHeader = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_header, viewGroup, false);
                    return new ListHeaderViewHolder(listHeader);
                case CHILD:
                    View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item_match_new, viewGroup, false);
                    return new MatchCellHolder(listItem);
                // The statistics row reuses the header layout; bind hides its toggle and makes the
                // card clickable.
                case BUTTON:
                    View listButton = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_header, viewGroup, false);
                    return new ListHeaderViewHolder(listButton);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Item item = contents.get(position);
            final int viewType = item.type;

            switch (viewType) {
                case HEADER:
                    final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                    itemController.refferalItem = item;
                    itemController.header_title.setText(item.text);
                    // A null invisibleChildren marks an expanded section, shown with a minus icon.
                    if (item.invisibleChildren == null) {
                        itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                    } else {
                        itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                    }
                    itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.invisibleChildren == null) {
                                item.invisibleChildren = new ArrayList<Item>();
                                int count = 0;
                                // The header's position is looked up at click time, since earlier
                                // toggles shift rows; Item defines no equals, so indexOf matches
                                // this exact object.
                                int pos = contents.indexOf(itemController.refferalItem);
                                // Collapsing moves every consecutive CHILD row after the header
                                // into invisibleChildren, stopping at the next header or the list
                                // end.
                                while (contents.size() > pos + 1 && contents.get(pos + 1).type == CHILD) {
                                    item.invisibleChildren.add(contents.remove(pos + 1));
                                    count++;
                                }
                                mAdapter.notifyItemRangeRemoved(pos + 1, count);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                            } else {
                                int pos = contents.indexOf(itemController.refferalItem);
                                int index = pos + 1;
                                for (Item i : item.invisibleChildren) {
                                    contents.add(index, i);
                                    index++;
                                }
                                // With the header at 1 and two hidden rows, they go to 2 and 3,
                                // index ends at 4, and the range is 4 - 1 - 1 = 2 rows from 2.
                                mAdapter.notifyItemRangeInserted(pos + 1, index - pos - 1);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                                // Setting null marks the section expanded; the next tap collapses
                                // it again.
                                item.invisibleChildren = null;
                            }
                        }
                    });
                    break;
                case CHILD:
                    final MatchCellHolder myController = (MatchCellHolder) holder;
                    // A cell button press triggers a full check sync, which rebinds every row.
                    myController.bind(contents.get(position).match, mChecksArr, new MatchCellHolder.MatchCellHolderInterface() {
                        @Override
                        public void onCellButtonPressed() {
                            syncMatchChecks();
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i3 = new Intent(getActivity(), DetailedMatchParentActivity.class);
                            i3.putExtra("currentSeason", mCurrentSeason.getmEntityMap());
                            // the bound item, since positions shift when sections collapse or expand
                            i3.putExtra("currentMatch", item.match.getmEntityMap());
                            startActivity(i3);
                            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                        }
                    });
                    break;
                case BUTTON:
                    final ListHeaderViewHolder itemController2 = (ListHeaderViewHolder) holder;
                    itemController2.refferalItem = item;
                    itemController2.header_title.setText(item.text);
                    itemController2.header_title.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                    itemController2.btn_expand_toggle.setVisibility(View.GONE);
                    itemController2.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the statistics for the current season by its integer id and
                            // passes the result as the "data" extra.
                            ArrayList<HashMap<String, Object>> arr = Statistics.getSpieleinsaetzeProSaisonWithSpielart(-1, getActivity(), mCurrentSeason.getEntityIDInt());
                            Intent i3 = new Intent(getActivity(), StatisticResultActivity.class);
                            i3.putExtra("data", arr);
                            getActivity().startActivity(i3);
                            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Holds the views of a header or statistics row; one class serves both since they share a
     * layout.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public ImageView btn_expand_toggle;
        /**
         * The Item last bound to this holder, used by the toggle to find the header's current
         * position.
         */
        public Item refferalItem;
        public CardView cardView;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = (TextView) itemView.findViewById(R.id.header_title);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * One list row: type is HEADER, CHILD or BUTTON; text is set for headers and the statistics
     * row, match for child rows.
     */
    public static class Item {
        public int type;
        public String text;
        public Matches match;
        /**
         * Non-null while the section is collapsed, holding its hidden child rows; null while they
         * are in the list.
         */
        public List<Item> invisibleChildren;

        public Item() {
        }

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public Item(int type, Matches match) {
            this.type = type;
            this.match = match;
        }
    }
}
