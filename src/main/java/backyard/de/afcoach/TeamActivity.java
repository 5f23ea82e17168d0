/*
 * Shows the players of the team held by AccountManager in a RecyclerView and rebuilds the rows
 * each time the screen resumes. loadData clears and refills mAdapterList, the same list instance
 * the adapter was given, then calls notifyDataSetChanged; two SharedPreferences flags choose
 * between position groups under DummyEntity headers and a flat list, and whether unavailable
 * players are hidden. Tapping a player row, or the menu's new action, clears the AFApplication
 * activity params and opens DetailedPlayerActivity. A tap stores the tapped player under
 * "currentPlayer"; the menu action leaves no player param.
 */
package backyard.de.afcoach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.DummyEntity;
import backyard.de.Entities.Entity;
import backyard.de.Entities.Team;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import java.util.ArrayList;
import java.util.List;

public class TeamActivity extends AFActivity {


    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * Handed to TeamListAdapter by reference, so loadData changes it in place and never reassigns
     * it.
     */
    private List<Entity> mAdapterList = new ArrayList<Entity>();
    /**
     * Null until loadData finds a team object; addNewPlayer does nothing while it is null.
     */
    private Team mCurrentTeam = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team);
        Toolbar mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // The up arrow this enables arrives as android.R.id.home, which onOptionsItemSelected
        // handles by finishing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setHasFixedSize(true);

        // specify an adapter
        mAdapter = new TeamActivity.TeamListAdapter(mAdapterList);
        // The adapter starts with an empty list. Rows appear only after onResume calls loadData,
        // which runs after onCreate, so mAdapter already exists when loadData notifies it.
        mRecyclerView.setAdapter(mAdapter);


    }

    @Override
    protected void onResume() {
        // Reloading here picks up whatever team object AccountManager holds each time the screen
        // comes back to the foreground, for example after the detail screen closes.
        super.onResume();
        //Refresh your stuff here
        loadData();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.


        if (AccountManager.sharedInstance().isTrainer() && !AccountManager.sharedInstance().hasNoClubPermissions()) {
            MenuInflater menuInflater = new MenuInflater(getApplication());
            menuInflater.inflate(R.menu.menu_new, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:

                finish();
                return true;
            case R.id.action_new:
                addNewPlayer();
                return true;
        }

        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the player detail screen with no player param (a row tap leaves one set, so the params
     * are cleared first), which the detail screen receives as a new player. Does nothing until
     * loadData has found a team.
     */
    public void addNewPlayer() {

        if (mCurrentTeam != null) {
            ((AFApplication) getApplicationContext()).removeAllActivityParams();
            Intent i = new Intent(TeamActivity.this, DetailedPlayerActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
        }
    }

    public void loadData() {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        mAdapterList.clear();
        mCurrentTeam = AccountManager.sharedInstance().mTeamObject;
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The default false shows every player. true hides players whose isAvailable is false.
        boolean onlyAvailable = prefs.getBoolean("showOnlyAvailablePlayer", false);



        if (mCurrentTeam != null) {
            SharedPreferences prefs2 = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            // The default true selects the grouped layout with a header per position.
            boolean sortByPosition = prefs2.getBoolean("sortPlayer", true);

            // With a team but no player list, the rows stay cleared.
            if (AccountManager.sharedInstance().mTeamObject.mPlayerList != null) {
                // The sort runs before either branch reads mPlayerList, so both the groups and the
                // flat list follow its order.
                AccountManager.sharedInstance().mTeamObject.sortTeamPlayerList();
                if (sortByPosition) {

                    // group players under a header per position 1..50
                    for (int i = 1; i <= 50; i++) {

                        // Collects one position's players. A header is added only when this is
                        // non-empty, so positions without players get no header. Example: players
                        // at positions 3, 3 and 7 give header 3, player, player, header 7, player.
                        List<VirtualPlayer> temp1 = new ArrayList();


                        for (VirtualPlayer current : AccountManager.sharedInstance().mTeamObject.mPlayerList) {

                            // Only positions 0 to 50 are collected, so a player with any other
                            // standard_position shows in no group when sorting by position.
                            if (current.getAttributeAsInterger("standard_position") == i) {
                                if(!onlyAvailable || (onlyAvailable && current.isAvailable())) {
                                    temp1.add(current);
                                }

                            }


                        }
                        if (!temp1.isEmpty()) {
                            mAdapterList.add(new DummyEntity(Utilities.sharedInstance().getPositionString(i,TeamActivity.this)));
                            mAdapterList.addAll(temp1);
                        }
                    }
                    // The position 0 group is built after the loop, so its header and players
                    // always end the list.
                    List<VirtualPlayer> temp1 = new ArrayList();


                    // The position 0 group applies the same onlyAvailable filter as the others.
                    for (VirtualPlayer current : AccountManager.sharedInstance().mTeamObject.mPlayerList) {

                        if (current.getAttributeAsInterger("standard_position") == 0 && (!onlyAvailable || current.isAvailable())) {

                            temp1.add(current);


                        }

                    }
                    if (!temp1.isEmpty()) {
                        mAdapterList.add(new DummyEntity(Utilities.sharedInstance().getPositionString(0,TeamActivity.this)));
                        mAdapterList.addAll(temp1);
                    }

                } else {
                    for (VirtualPlayer current : AccountManager.sharedInstance().mTeamObject.mPlayerList) {
                        // The empty branch skips unavailable players when the filter is on. Every
                        // other player is added in the sorted order.
                        if(onlyAvailable && !current.isAvailable()){

                        }else{
                            mAdapterList.add(current);
                        }

                    }

                }


            }
            // Runs whether or not a player list exists, so rows from an earlier load are removed
            // from the view too.
            mAdapter.notifyDataSetChanged();

        } else {
            mCurrentTeam = null;
            // Notifying after the clear removes rows that an earlier load showed.
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Serves two row kinds from the shared list: headers for DummyEntity entries and player cards
     * for VirtualPlayer entries.
     */
    private class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_HEADER = 0;
        static final int TYPE_PLAYER = 1;
        List<Entity> contents;

        public TeamListAdapter(List<Entity> contents) {
            this.contents = contents;
        }

        @Override
        public int getItemViewType(int position) {
            // Any entity that is neither type falls through to TYPE_PLAYER.
            Entity row = contents.get(position);

            if (row instanceof VirtualPlayer) {
                return TYPE_PLAYER;
            } else

            if (row instanceof DummyEntity) {
                return TYPE_HEADER;
            }
            return  TYPE_PLAYER;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            switch (viewType){
                case TYPE_HEADER: {
                    View v = LayoutInflater.from(
                            viewGroup.getContext()).inflate(
                            R.layout.list_header, viewGroup, false);


                    // ViewHolder is abstract, so an empty anonymous subclass wraps the view. Child
                    // views are looked up again on every bind.
                    return new RecyclerView.ViewHolder(v) {
                    };
                }
                case TYPE_PLAYER: {
                    View v = LayoutInflater.from(
                            viewGroup.getContext()).inflate(
                            R.layout.list_item_player, viewGroup, false);


                    return new RecyclerView.ViewHolder(v) {
                    };
                }

                // getItemViewType only returns TYPE_HEADER or TYPE_PLAYER, so this branch is
                // reached only if that method changes.
                default:{
                    View v = LayoutInflater.from(
                            viewGroup.getContext()).inflate(
                            R.layout.list_item_player, viewGroup, false);


                    return new RecyclerView.ViewHolder(v) {
                    };
                }

            }




        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            View v = viewHolder.itemView;
            // The type is worked out again from contents rather than read from the holder.
            int viewTyp = getItemViewType(position);
            switch (viewTyp) {
                case TYPE_HEADER: {
                    DummyEntity dummy = (DummyEntity)contents.get(position);
                    TextView txtTitle = v.findViewById(R.id.header_title);
                    txtTitle.setTextColor(TeamActivity.this.getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                    ImageView btnToggle = v.findViewById(R.id.btn_expand_toggle);
                    btnToggle.setVisibility(View.GONE);

                    txtTitle.setText(dummy.getTitle());
                    CardView card = (CardView) v.findViewById(R.id.card_view);
                    // 0x00000000 is fully transparent ARGB, so the header card shows no background
                    // of its own.
                    card.setCardBackgroundColor(0x00000000);
                    card.setBackgroundColor(0x00000000);
                    break;
                }
                case TYPE_PLAYER: {
                    TextView nameView = (TextView) v.findViewById(R.id.title);
                    TextView positionView = (TextView) v.findViewById(R.id.postion);
                    TextView spitznameView = (TextView) v.findViewById(R.id.spitzname);
                    SmartImageView teamImage = (SmartImageView) v.findViewById(R.id.thumbnail);
                    View colorView = v.findViewById(R.id.colorView);



                    // Set on every bind, replacing the listener from the view's previous use. It
                    // captures the bind-time position and reads contents at click time.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VirtualPlayer player = (VirtualPlayer) contents.get(position);


                            AFApplication myApplication =  ((AFApplication) getApplicationContext());
                            // Clearing before setting keeps no param from an earlier screen
                            // alongside the tapped player.
                            myApplication.removeAllActivityParams();
                            myApplication.setActivityParam1(player, "currentPlayer");
                            Intent i = new Intent(TeamActivity.this, DetailedPlayerActivity.class);

                            startActivity(i);
                            overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

                        }
                    });

                    VirtualPlayer player = (VirtualPlayer) contents.get(position);


                    // Both branches set a color, because a recycled view would otherwise keep the
                    // previous player's red marker.
                    if(player.isAvailable()) {
                        colorView.setBackgroundColor(TeamActivity.this.getResources().getColor(android.R.color.transparent));
                    }else{
                        colorView.setBackgroundColor(TeamActivity.this.getResources().getColor(R.color.RED_COLOR));
                    }
                    if(player.getAttributeByKey("foto") != null && !String.valueOf(player.getAttributeByKey("foto")).isEmpty()){
                        HttpClient httpClient = HttpClient.sharedInstance(TeamActivity.this);
                        // HttpClient turns the stored foto value into the image URL.
                        String imageUrl = httpClient.logoUrlForSaisonImage(player.getAttributeByKey("foto"));

                        // Clears the image cache, then loads this URL, showing the placeholder
                        // while loading or if loading fails.
                        WebImageCache webImageCache = new WebImageCache(TeamActivity.this);

                        webImageCache.clear();

                        teamImage.setImageUrl(imageUrl, R.drawable.placeholder2, R.drawable.placeholder2);
                    }else{
                        // Resetting to the placeholder keeps a recycled view from showing another
                        // player's photo.
                        teamImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));
                    }



                    nameView.setText(Utilities.getUserName(player.getmEntityMap()));
                    // standard_position is parsed to an int and mapped to the same label text used
                    // for the group headers.
                    positionView.setText("Position: " +  Utilities.sharedInstance().getPositionString(Utilities.parseInt(player.getAttributeByKey("standard_position")),TeamActivity.this));
                    spitznameView.setText(getResources().getText(R.string.Spitzname) + ": " + player.getAttributeByKey("spitzname"));


                    // The LED is shown when the Users_idUsers attribute is non-empty. INVISIBLE
                    // rather than GONE keeps its space, so the row layout does not shift between
                    // players.
                    if(player.getAttributeByKey("Users_idUsers") != null && !player.getAttributeByKey("Users_idUsers").isEmpty()){
                        ImageView ledView = (ImageView) v.findViewById(R.id.green_ledImage);

                        ledView.setVisibility(View.VISIBLE);


                    }else{
                        ImageView ledView = (ImageView) v.findViewById(R.id.green_ledImage);

                        ledView.setVisibility(View.INVISIBLE);



                    }

                }

            }


        }
    }
}
