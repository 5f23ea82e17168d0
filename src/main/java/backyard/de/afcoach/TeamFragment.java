/*
 * Shows the team's players as a flat, unfiltered, header-free list inside a fragment, whose
 * RecyclerView is registered with MaterialViewPagerHelper. loadData copies the player list from
 * AccountManager's team object into mAdapterList, the list the adapter holds, and notifies the
 * adapter. loadData uses mAdapter, which exists only after onViewCreated, and the fragment itself
 * never calls it, so it must be called from outside after the view is created. Tapping a row opens
 * DetailedPlayerActivity with the player put into the Intent as the "currentPlayer" extra.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Team;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import java.util.ArrayList;
import java.util.List;

public class TeamFragment extends Fragment {


    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * Shared by reference with TeamListAdapter, so loadData refills it in place.
     */
    private List<VirtualPlayer> mAdapterList = new ArrayList<VirtualPlayer>();
    /**
     * Set by loadData. addNewPlayer does nothing while it is null.
     */
    private Team mCurrentTeam = null;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TeamFragment() {
    }

    public static TeamFragment newInstance() {
        TeamFragment fragment = new TeamFragment();
        return fragment;
    }

    /**
     * Nothing is reloaded on resume, unlike the activity version.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setHasFixedSize(true);

        // specify an adapter
        mAdapter = new TeamFragment.TeamListAdapter(mAdapterList);
        mRecyclerView.setAdapter(mAdapter);


        // The helper is given the RecyclerView after its layout manager and adapter are set.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView);
    }




    /**
     * Opens the detail screen with no "currentPlayer" extra, and only once a team is loaded.
     */
    public void addNewPlayer() {

        if (mCurrentTeam != null) {
            Intent i = new Intent(getActivity(), DetailedPlayerActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
        }
    }

    public void loadData() {
        // Clearing first keeps repeated loads from duplicating players.
        mAdapterList.clear();
        mCurrentTeam = AccountManager.sharedInstance().mTeamObject;

        if (mCurrentTeam != null) {

            // With a team but no player list, the list stays cleared and the view is notified so
            // the old rows are removed.
            if (AccountManager.sharedInstance().mTeamObject.mPlayerList != null) {
                AccountManager.sharedInstance().mTeamObject.sortTeamPlayerList();
                // addAll copies the references present now. Later changes to the team's list show
                // only after the next loadData.
                mAdapterList.addAll(AccountManager.sharedInstance().mTeamObject.mPlayerList);
                mAdapter.notifyDataSetChanged();
            } else {
                // Notifying even without a player list removes the rows of an earlier load.
                mAdapter.notifyDataSetChanged();
            }

        } else {
            mCurrentTeam = null;
            mAdapter.notifyDataSetChanged();
        }
    }


    private class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Every row uses this one type, so onBindViewHolder's switch always takes its single case.
         */
        static final int TYPE_PLAYER = 0;
        List<VirtualPlayer> contents;

        public TeamListAdapter(List<VirtualPlayer> contents) {
            this.contents = contents;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_PLAYER;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.list_item_player, viewGroup, false);
            // An empty anonymous subclass, because ViewHolder is abstract. Child views are looked
            // up on every bind.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            View v = viewHolder.itemView;
            int viewTyp = getItemViewType(position);
            switch (viewTyp) {


                case TYPE_PLAYER: {
                    TextView nameView = (TextView) v.findViewById(R.id.title);
                    TextView positionView = (TextView) v.findViewById(R.id.postion);
                    TextView spitznameView = (TextView) v.findViewById(R.id.spitzname);
                    SmartImageView teamImage = (SmartImageView) v.findViewById(R.id.thumbnail);




                    // Replaced on every bind. The click reads contents at the position captured
                    // when this row was bound.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VirtualPlayer player = contents.get(position);

                            Intent i = new Intent(getActivity(), DetailedPlayerActivity.class);
                            // The player goes in the Intent itself, so this putExtra call compiles
                            // only because VirtualPlayer is serializable or parcelable.
                            i.putExtra("currentPlayer", player);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);

                        }
                    });

                    VirtualPlayer player = contents.get(position);

                    if(player.getAttributeByKey("foto") != null && !String.valueOf(player.getAttributeByKey("foto")).isEmpty()){
                        HttpClient httpClient = HttpClient.sharedInstance(getActivity());
                        String imageUrl = httpClient.logoUrlForSaisonImage(player.getAttributeByKey("foto"));

                        // Clears the cache so setImageUrl downloads the photo, showing the
                        // placeholder while it loads or if it fails.
                        WebImageCache webImageCache = new WebImageCache(getActivity());

                        // The whole cache is cleared on every bind that has a photo, before the
                        // URL is loaded.
                        webImageCache.clear();

                        teamImage.setImageUrl(imageUrl, R.drawable.placeholder2, R.drawable.placeholder2);
                    }else{
                        // Resetting to the placeholder keeps a recycled row from showing another
                        // player's photo.
                        teamImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));
                    }



                    nameView.setText(Utilities.getUserName(player.getmEntityMap()));
                    // The parsed standard_position is turned into a label using the hosting
                    // activity as context.
                    positionView.setText("Position: " +  Utilities.sharedInstance().getPositionString(Utilities.parseInt(player.getAttributeByKey("standard_position")),getActivity()));
                    spitznameView.setText(getResources().getText(R.string.Spitzname) + ": " + player.getAttributeByKey("spitzname"));


                    // The LED is shown when Users_idUsers is non-empty. Both branches set
                    // visibility, so recycled rows do not keep the previous player's state.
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
