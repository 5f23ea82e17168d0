/*
 * Lists the teams passed in by the caller, each followed by its seasons, and lets the user open a
 * team or a season or select a season as the current one. onCreate copies the teamList extra, and
 * each onResume requests the seasons of every team through Season.getEntities. Once every callback
 * has returned, showData flattens teams and seasons into header and child Items. Headers collapse
 * and expand their children by moving Items out of and back into the adapter's list. Choosing Ok
 * on an unarchived season stores its team and season IDs in shared preferences and closes the
 * screen.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Season;
import backyard.de.Entities.Team;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeasonPickerActivity extends AFActivity {

    /**
     * Flattened rows shared by reference with MyListAdapter; collapsing and expanding edit this
     * list directly.
     */
    private List<Item> mAdapterList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Kept so the dialog's button handlers can dismiss it; it is assigned when builder.show()
     * returns.
     */
    private AlertDialog myalertDialog = null;
    /**
     * Rebuilt on every load with the seasons attached to each team, in the order the season
     * callbacks arrive, not the order of the input list.
     */
    private List<Team> mTeamList = new ArrayList<>();

    /**
     * Raw team maps from the intent, kept so each onResume can rebuild the Team objects from
     * scratch.
     */
    ArrayList<HashMap<String, String>> mTeamListFromParent = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_picker);

        // Custom App Bar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new MyListAdapter(mAdapterList);
        mRecyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();

        if (intent.hasExtra("teamList")) {

            // Unchecked cast of the serializable extra. Without the extra the list stays empty and
            // the screen shows no rows.
            mTeamListFromParent.addAll((ArrayList<HashMap<String, String>>) intent.getSerializableExtra("teamList"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so coming back from a detail screen fetches fresh seasons.
        // Because new Team and Item objects are built, any collapsed headers expand again.
        loadData(mTeamListFromParent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void loadData(ArrayList<HashMap<String, String>> teamList) {
        // A one-element array serves as a mutable counter that the anonymous callbacks can change,
        // since they may only capture effectively final locals. It counts outstanding requests:
        // with 3 teams it starts at 3, each onGet lowers it, and the callback that reaches 0 hides
        // the progress indicator and shows the list. This relies on every request calling onGet
        // exactly once.
        final int[] num = new int[1];
        num[0] = teamList.size();
        mTeamList.clear();

        // With an empty team list the counter starts at 0 and no callback ever runs, so the empty
        // list is shown straight away without the progress indicator.
        if (num[0] == 0) {
            showData();
            return;
        }
        ProgressManager.sharedInstance().showProgress(SeasonPickerActivity.this);

        for (HashMap<String,String> teamMap : teamList) {

            // A new Team per map; the variable is final so the callback can attach seasons to it.
            final Team teamObject = new Team(teamMap);

            // load the seasons of this team; the list is shown once all teams have answered

            Season.getEntities(teamObject.getEntityID(), new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity newEntity) {

                }

                @Override
                public void onInsertArr(List<Entity> arrNew) {

                }

                @Override
                public void onGet(List<Entity> seasonList) {
                    // A null result still adds the team, without seasons, and still decrements the
                    // counter, so one failed request cannot keep the list from appearing.
                    if (seasonList != null) {
                        for (Entity s : seasonList) {
                            // Each season gets a back-reference to its team, which the Ok button
                            // later reads to store lastSelectedTeam.
                            Season season = (Season) s;
                            season.mTeam = teamObject;
                            teamObject.mSeasonList.add(season);
                        }

                        mTeamList.add(teamObject);
                        num[0]--;
                        if (num[0] == 0 ) {
                            ProgressManager.sharedInstance().dismissProgress();
                            showData();
                        }
                    } else {
                        mTeamList.add(teamObject);
                        num[0]--;
                        if (num[0] == 0 ) {
                            ProgressManager.sharedInstance().dismissProgress();
                            showData();
                        }
                    }

                }
            });


        }

    }

    private void showData() {

        // Rebuilt from scratch, so no header stays collapsed after a reload.
        mAdapterList.clear();

        for (Team team : mTeamList) {
            // Example: team A with seasons s1 and s2 and team B with none gives the rows H(A),
            // C(s1), C(s2), H(B).
            mAdapterList.add(new Item(MyListAdapter.HEADER, team));

            for ( Season season : team.mSeasonList) {
                mAdapterList.add(new Item(MyListAdapter.CHILD, season));
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Keeps the Item it shows in refferalItem, so the toggle click can find the header's current
     * position with indexOf even after other rows have moved.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public Item refferalItem;


        public TextView header_title;

        public ImageView btn_expand_toggle;

        public ListHeaderViewHolder(View view) {
            super(view);
            header_title = (TextView) view.findViewById(R.id.header_title);
            btn_expand_toggle = (ImageView) view.findViewById(R.id.btn_expand_toggle);


        }
    }



    /**
     * Two view types, HEADER for teams and CHILD for seasons; each row's type comes from
     * Item.type.
     */
    private class MyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Item> contents;

        public static final int HEADER = 0;
        public static final int CHILD = 1;


        public MyListAdapter(List<Item> _contents) {
            contents = _contents;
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
                case HEADER: {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_header, parent, false);
                    return new ListHeaderViewHolder(view);
                }


                case CHILD: {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_simple_card_view, parent, false);
                    return new ListChildViewHolder(view);
                }

                // Only HEADER and CHILD Items are ever created by showData, so this branch is not
                // reached.
                default: {
                    return null;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Item item = contents.get(position);

            switch (item.type) {
                case HEADER: {
                    final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                    itemController.refferalItem = item;

                    itemController.header_title.setText(item.entity.getAttributeByKey2("name"));
                    // A null invisibleChildren means expanded (minus icon); a non-null list holds
                    // the hidden child rows (plus icon).
                    if (item.invisibleChildren == null) {
                        itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                    } else {
                        itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                    }

                    // Tapping the header row itself, rather than its toggle, opens the team's
                    // detail screen with the team's entity map.
                    itemController.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SeasonPickerActivity.this, DetailedTeamActivity2.class);
                            intent.putExtra("currentTeam", item.entity.getmEntityMap());

                            startActivity(intent);

                        }
                    });

                    itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // collapse: move the child rows out of the list; expand: put them back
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
                                // Expand reinserts the stored rows in their old order right after
                                // the header. index - pos - 1 is the number inserted: with the
                                // header at 0 and two children, index ends at 3 and the range is
                                // (1, 2). Setting invisibleChildren back to null marks the header
                                // as expanded.
                                int pos = contents.indexOf(itemController.refferalItem);
                                int index = pos + 1;
                                for (Item i : item.invisibleChildren) {
                                    contents.add(index, i);
                                    index++;
                                }
                                mAdapter.notifyItemRangeInserted(pos + 1, index - pos - 1);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                                item.invisibleChildren = null;
                            }
                        }
                    });
                }
                break;

                case CHILD: {
                    ListChildViewHolder holderNew = (ListChildViewHolder) holder;

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Archived seasons open directly; for the others a dialog offers
                            // viewing the season or selecting it.
                            if (item.entity.getAttributeAsInterger("is_archived") == 1) {
                                Intent intent = new Intent(SeasonPickerActivity.this, DetailedSeasonActivity.class);
                                intent.putExtra("currentSeason", item.entity.getmEntityMap());
                                startActivity(intent);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(SeasonPickerActivity.this, R.style.MyAlertDialogStyle));
                                // The positive button only views the season. The negative Ok
                                // button saves the selection and closes this screen.
                                builder.setMessage(R.string.Auswahl).setPositiveButton(R.string.SaisonAnsehen, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        myalertDialog.dismiss();
                                        Intent intent = new Intent(SeasonPickerActivity.this, DetailedSeasonActivity.class);
                                        intent.putExtra("currentSeason", item.entity.getmEntityMap());
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        myalertDialog.dismiss();
                                        SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
                                        SharedPreferences.Editor edit = prefs.edit();
                                        // The cast holds because CHILD Items are built only from
                                        // seasons, whose mTeam was set in loadData. commit writes
                                        // synchronously, so the IDs are stored before finish runs.
                                        edit.putInt("lastSelectedTeam", Utilities.parseInt(((Season) item.entity).mTeam.getEntityID()));
                                        edit.putInt("lastSelectedSeason", Utilities.parseInt(((Season) item.entity).getEntityID()));
                                        edit.commit();
                                        finish();
                                    }
                                });

                                myalertDialog = builder.show();
                            }


                        }
                    });


                    // Text and background are set after the listener, using the same entity the
                    // click handler reads.
                    holderNew.bind(item.entity);
                }
                break;

            }
        }
    }


    private class ListChildViewHolder extends RecyclerView.ViewHolder {

        private TextView text1;
        private View background;
        public ListChildViewHolder(View view) {
            super(view);
            text1 = (TextView) view.findViewById(R.id.textTitle);
            background = view.findViewById(R.id.card_view_background);
        }

        /**
         * Archived seasons get a yellow background and all others white. Any exception from the
         * attribute reads is caught and ignored, leaving the row with whatever it showed before.
         */
        public void bind(Entity season) {

           try {
               text1.setText(season.getAttributeByKey2("name"));

               if (season.getAttributeAsInterger("is_archived") == 1) {
                   background.setBackgroundColor(getResources().getColor(R.color.YELLOW_COLOR));
               } else {
                   background.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));
               }
           } catch (Exception e) {

           }
        }

    }


    /**
     * One row of the flattened list: type is HEADER or CHILD, entity is the team or the season,
     * and invisibleChildren is used only by headers to hold their collapsed rows.
     */
    public static class Item {
        public int type;
        public Entity entity;

        public List<Item> invisibleChildren;

        public Item() {
        }

        public Item(int type, Entity entity) {
            this.type = type;
            this.entity = entity;
        }

    }


}
