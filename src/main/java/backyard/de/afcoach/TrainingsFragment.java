/*
 * Shows the trainings of the main activity's current season as a collapsible list grouped by
 * month, topped by a statistics row, and opens detail screens from it. The flow is loadData, which
 * takes the season and fetches its trainings when none are held, then showData, which builds Item
 * rows into mAdapterList. mAdapterList is the list the adapter displays, so every rebuild is
 * followed by a notify call. For users who are not trainers, the season's training checks are
 * synced into mChecksArr after each build, and training cells are rebound with them.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Season;
import backyard.de.Entities.Trainings;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Statistics;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.Holder.TrainingsCellHolder;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TrainingsFragment extends Fragment  {

    public static TrainingsFragment newInstance() {
        TrainingsFragment fragment = new TrainingsFragment();
        return fragment;
    }

    /**
     * Checks from the last sync, replaced whole by the sync callback and handed to every training
     * cell on bind. It is cleared before each sync, so cells bound while a sync is pending see no
     * checks.
     */
    public List<HashMap<String,String>> mChecksArr = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * The adapter keeps this same list object, so it must be cleared and refilled in place, never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private List<Item> mAdapterList = new ArrayList<>();
    /**
     * Set only by loadData; while null, addNewTraining creates a season instead of a training.
     */
    private Season mCurrentSeason = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter is created here with the still-empty list; rows appear once loadData or
        // showData fills mAdapterList.
        mAdapter = new TrainingsListAdapter(mAdapterList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        // Adds the decoration from the material view pager header library to the list.
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Opens the training editor when a season is loaded, passing the season's entity map.
     * Otherwise it first creates a season and opens the season editor for it.
     */
    public void addNewTraining() {
        if (mCurrentSeason != null) {
            Intent intent = new Intent(getActivity(), DetailedTrainingActivity.class);
            intent.putExtra("currentSeason", mCurrentSeason.getmEntityMap());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
        } else {
            // The new season's map is filled in place with the id the database returns, then used
            // both for the Season object and for the intent extra.
            final HashMap newSeason = DatabaseHelper.getNewSaison();
            DatabaseHelper.insertSeason(newSeason, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                    // An insert that fails or returns no rows does nothing at all: no season is
                    // added and no screen opens.
                    if (success && results.size() > 0) {
                        HashMap<String, String> result = results.get(0);
                        newSeason.put("idSeason", result.get("id"));

                        Season season = new Season(newSeason);
                        // The season is added to the shared team object before the activity check,
                        // so it is recorded even if this fragment has already been detached.
                        AccountManager.sharedInstance().mTeamObject.mSeasonList.add(season);

                        // The callback runs after the insert completes, when the fragment may no
                        // longer be attached to an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), DetailedSeasonActivity.class);
                        intent.putExtra("currentSeason", newSeason);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                    }
                }
            });
        }
    }

    /**
     * Returns early when the main activity has no current season. It shows trainings the season
     * already holds, or else clears them and fetches them for the season and its team. It casts
     * the host activity to MainActivity, so this fragment must live in one.
     */
    public void loadData() {
        if (((MainActivity) getActivity()).mCurrentSeason == null) {
            return;
        }

        mCurrentSeason = ((MainActivity) getActivity()).mCurrentSeason;
        if (mCurrentSeason != null && mCurrentSeason.mTrainingsList != null && mCurrentSeason.mTrainingsList.size() > 0) {
           showData(mCurrentSeason);
        } else if (mCurrentSeason != null) {

            // An empty list is cleared again here, which leaves the training list empty while the
            // fetch is pending.
            if (mCurrentSeason.mTrainingsList == null) {
                mCurrentSeason.mTrainingsList = new ArrayList<>();
            } else {
                mCurrentSeason.mTrainingsList.clear();
            }
            // The rows are emptied before the fetch, so the list shows nothing until the callback
            // calls showData.
            mAdapterList.clear();

            DatabaseHelper.getTrainings(getActivity(), mCurrentSeason.getEntityID(), mCurrentSeason.mTeam.getEntityID(), new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                    // A failed or empty fetch leaves the list empty; showData is never called and
                    // no statistics row appears.
                    if (success && results != null && results.size() > 0) {
                        for (HashMap<String, String> result : results) {
                            Trainings trainings = new Trainings(result);
                            mCurrentSeason.mTrainingsList.add(trainings);
                        }

                        showData(mCurrentSeason);
                    }
                }
            });
        }

        // In the fetch branch this runs before the results arrive, so it shows the cleared list;
        // showData notifies again when the data comes in.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the season's trainings in place by their natural order, then builds one statistics row
     * and one header per month. Each header starts collapsed and holds its trainings in
     * invisibleChildren. Example: sorted trainings in January, January and February give titles
     * [January, February] and groups [[t1, t2], [t3]], so the rows are Statistik, January (2
     * hidden), February (1 hidden).
     */
    private void showData(Season season) {
        mAdapterList.clear();
        Collections.sort(season.mTrainingsList);

        ArrayList<List<Trainings>> filterArr = new ArrayList<>();
        List<String> parentTitles = new ArrayList<>();

        // Group the sorted trainings by month name; a new group starts whenever the month changes
        List<Trainings> searchList = new ArrayList<>();
        // lastMonth holds the previous training's month name; its initial value only matters for
        // the first comparison. Each training's "datum" attribute is parsed as a double before it
        // is turned into a month name.
        String lastMonth = "Test";
        for (Trainings trainings : season.mTrainingsList) {
            if (lastMonth.compareTo(Utilities.sharedInstance().getMonthName(Double.parseDouble(trainings.getAttributeByKey("datum")))) != 0) {
                lastMonth = Utilities.sharedInstance().getMonthName(Double.parseDouble(trainings.getAttributeByKey("datum")));
                parentTitles.add(lastMonth);
                if (!searchList.isEmpty()) {
                    // A copy is stored because searchList is cleared and reused for the next
                    // group.
                    filterArr.add(new ArrayList(searchList));
                }
                searchList.clear();
                searchList.add(trainings);
            } else {
                searchList.add(trainings);
            }
        }

        // The last group is never closed inside the loop, so it is added here; this one is not
        // copied, since searchList is not reused afterwards.
        if (!searchList.isEmpty()) {
            filterArr.add(searchList);
        }

       if (filterArr.size() > 0) {
            Item item = new Item(2, getString(R.string.Statistik));
            mAdapterList.add(item);
        }

        // A title is added exactly when a group is started, so parentTitles and filterArr have the
        // same length, and index a in one matches index a in the other.
        for (int a = 0; a < parentTitles.size(); a++) {
            Item item = new Item(0, parentTitles.get(a));
            // A non-null invisibleChildren marks the header as collapsed: its children live there
            // rather than in mAdapterList until the header is expanded.
            item.invisibleChildren = new ArrayList<>();

            for (int i = 0; i < filterArr.get(a).size(); i++) {
                Trainings training = filterArr.get(a).get(i);
                item.invisibleChildren.add(new Item(1, training));
            }
            mAdapterList.add(item);
        }

        mAdapter.notifyDataSetChanged();

        // Trainers skip the checks sync; their cells are bound with mChecksArr as it stands.
        if (!(AccountManager.sharedInstance().isTrainer())) {
            syncTrainingChecks();
        }

    }

    /**
     * Asks the current season to sync training checks and, in the callback, replaces mChecksArr
     * with the result. The rows are then removed and re-added, each step followed by a full
     * notify, so every visible training cell is rebound with the new checks. It needs
     * mCurrentSeason to be set, which showData ensures.
     */
    private void syncTrainingChecks() {
        mChecksArr.clear();

        mCurrentSeason.syncTrainingChecks(new Season.SeasonInterface() {
            @Override
            public void onCheckSynced(List<HashMap<String, String>> checks) {
                mChecksArr.clear();
                mChecksArr.addAll(checks);
                List<Item> items = new ArrayList<>();
                items.addAll(mAdapterList);
                mAdapterList.clear();
                mAdapter.notifyDataSetChanged();

                mAdapterList.addAll(items);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Renders mAdapterList. The view type is the Item's type, so Item types must be one of these
     * three constants.
     */
    public class TrainingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int HEADER = 0;
        public static final int CHILD = 1;
        public static final int BUTTON = 2;

        List<Item> contents;

        public TrainingsListAdapter(List<Item> contents) {
            this.contents = contents;
        }

        @Override
        public int getItemViewType(int position) {
            return contents.get(position).type;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case HEADER:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                    return new ListHeaderViewHolder(view);
                // The statistics row reuses the header layout and holder; onBindViewHolder hides
                // its toggle and gives it a different text colour.
                case BUTTON:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                    return new ListHeaderViewHolder(view);
                case CHILD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_training, parent, false);
                    return new TrainingsCellHolder(view);
                // Any other view type gets no holder, so items must only use the three known
                // types.
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final Item item = contents.get(position);
            switch (item.type) {
                case HEADER:
                    final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                    // The holder remembers its Item so the toggle can find the header's current
                    // index later. The bound position can be stale after other headers expand or
                    // collapse.
                    itemController.refferalItem = item;
                    itemController.header_title.setText(item.text);
                    itemController.header_title.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                    itemController.btn_expand_toggle.setVisibility(View.VISIBLE);

                    // A null invisibleChildren means expanded, which shows the minus icon; a list
                    // means collapsed, which shows the plus icon.
                    if (item.invisibleChildren == null) {
                        itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                    } else {
                        itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                    }

                    itemController.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collapse: moves every CHILD row directly after the header into
                            // invisibleChildren, stopping at the next header, the statistics row
                            // or the end. The removed range is then reported in one call.
                            if (item.invisibleChildren == null) {
                                item.invisibleChildren = new ArrayList<Item>();
                                int count = 0;
                                int pos = contents.indexOf(itemController.refferalItem);
                                while (contents.size() > pos + 1 && contents.get(pos + 1).type == CHILD) {
                                    item.invisibleChildren.add(contents.remove(pos + 1));
                                    count++;
                                }
                                mAdapter.notifyItemRangeRemoved(pos + 1, count);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                            } else {
                                // Expand: inserts the stored children in their saved order right
                                // after the header. Example: header at index 3 with three children
                                // fills indexes 4 to 6, so index ends at 7 and the inserted count
                                // is 7 - 3 - 1 = 3.
                                int pos = contents.indexOf(itemController.refferalItem);
                                int index = pos + 1;
                                for (Item i : item.invisibleChildren) {
                                    contents.add(index, i);
                                    index++;
                                }
                                mAdapter.notifyItemRangeInserted(pos + 1, index - pos - 1);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                                // Nulling the list marks the header as expanded and drops the
                                // stored children, since they are now in contents.
                                item.invisibleChildren = null;
                            }
                        }
                    });
                    break;
                case CHILD:
                    TrainingsCellHolder trainingsCellHolder = (TrainingsCellHolder) holder;
                    trainingsCellHolder.bind(contents.get(position).training, mChecksArr, new TrainingsCellHolder.TrainingsCellHolderInterface() {
                        @Override
                        public void onCellButtonPressed() {
                            // A button press in a cell triggers a new sync, which refreshes
                            // mChecksArr and rebinds every row.
                            syncTrainingChecks();
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), DetailedTrainingActivity.class);
                            // The item bound to this row is used, so it stays right even when the
                            // list has shifted without a rebind. headerId
                            // is removed from the map before it is passed to the detail screen.
                            HashMap<String,String> training = item.training.getmEntityMap();
                            training.remove("headerId");
                            intent.putExtra("currentTraining", training);
                            // Needs mCurrentSeason, which is set whenever training rows exist,
                            // because they come only from showData.
                            intent.putExtra("currentSeason", mCurrentSeason.getmEntityMap());
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                        }
                    });

                    break;
                case BUTTON:
                    ListHeaderViewHolder buttonController = (ListHeaderViewHolder) holder;
                    buttonController.refferalItem = item;
                    buttonController.header_title.setText(item.text);
                    buttonController.header_title.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                    buttonController.btn_expand_toggle.setVisibility(View.GONE);

                    buttonController.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds the statistics data for the current season, selected by its
                            // integer id, and opens the result screen with it.
                            ArrayList<HashMap<String, Object>> items = Statistics.getTrainingsForSaisonForMonth(0, getActivity(), mCurrentSeason.getEntityIDInt());
                            Intent intent = new Intent(getActivity(), StatisticResultActivity.class);
                            intent.putExtra("data", items);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One list row. type is HEADER, CHILD or BUTTON from the adapter. text is used by header and
     * statistics rows, training only by child rows, and invisibleChildren only by headers.
     */
    private static class Item {
        public int type;
        public String text;
        public Trainings training;
        public List<Item> invisibleChildren;

        public Item() {
        }

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public Item(int type, Trainings training) {
            this.type = type;
            this.training = training;
        }
    }

    /**
     * Holder shared by month headers and the statistics row. refferalItem is set on every bind, so
     * the toggle listener always acts on the Item currently shown.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public ImageView btn_expand_toggle;
        public CardView cardView;

        public Item refferalItem;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = (TextView) itemView.findViewById(R.id.header_title);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
