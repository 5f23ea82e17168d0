/*
 * Shows the current team's surveys as a list of cards, and opens the survey detail screen for a
 * tapped card or for a new survey. loadData reads the team from AccountManager, asks
 * Survey.getEntities for that team's idTeam, refills mAdapterList in place and notifies the
 * adapter. onViewCreated creates the RecyclerView and adapter, so loadData and its callback rely
 * on the view already existing. addNewSurvy acts only after loadData has found a team.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Survey;
import backyard.de.Entities.Team;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Utilities;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SurveyFragment extends Fragment
{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ListView mListView;
    private Team mCurrentTeam = null;

    /**
     * SurveyListAdapter holds this same list object, so it must be changed in place with clear and
     * add, never reassigned, or the adapter would keep showing the old list.
     */
    private List<Survey> mAdapterList = new ArrayList<>();

    public SurveyFragment()
    {
    }

    public static SurveyFragment newInstance() {
        SurveyFragment fragment = new SurveyFragment();
        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new SurveyListAdapter(mAdapterList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Clears the list first, then takes the team from AccountManager. With no team, the list is
     * emptied and the adapter is told at once. Otherwise the list is refilled when getEntities
     * reports back through onGet. mAdapter must already exist, which holds once onViewCreated has
     * run.
     */
    public void loadData()
    {
        mAdapterList.clear();
        mAdapter.notifyDataSetChanged();

        mCurrentTeam = AccountManager.sharedInstance().mTeamObject;

        if(mCurrentTeam != null)
        {
            Survey.getEntities(mCurrentTeam.getAttributeByKey("idTeam"), new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity entity) {

                }

                @Override
                public void onInsertArr(List<Entity> entities) {

                }

                @Override
                public void onGet(List<Entity> entities) {
                    // Clearing here as well makes each result replace the list wholly, and a null
                    // result leaves it empty instead of keeping earlier entries.
                    mAdapterList.clear();

                    if(entities != null)
                    {
                        for(Entity entity : entities)
                        {
                            mAdapterList.add((Survey) entity);
                        }

                        // Sorting relies on Survey being Comparable, so its compareTo decides the
                        // card order.
                        Collections.sort(mAdapterList);
                    }

                    mAdapter.notifyDataSetChanged();

                }
            });
        }
        else
        {
            mCurrentTeam = null;

            mAdapterList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until loadData has set mCurrentTeam. Unlike a card tap, it starts
     * DetailedSurveyActivity without a currentSurvey extra.
     */
    public void addNewSurvy() {

        if (mCurrentTeam != null) {
            Intent containerIntent = new Intent(getActivity(), DetailedSurveyActivity.class);
            startActivity(containerIntent);

            getActivity().overridePendingTransition(R.anim.modal_activity_open_enter,
                    R.anim.modal_activity_open_exit);
        }
    }



    private class SurveyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * getItemViewType always returns this single type, so every row uses list_item_survey.
         */
        static final int TYPE_PLAYER = 0;
        List<Survey> contents;

        public SurveyListAdapter(List<Survey> contents) {
            this.contents = contents;
        }

        public int getItemCount() {
            return contents.size();
        }

        @Override
        public int getItemViewType(int position) {

            return TYPE_PLAYER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey, parent, false);

            // An empty anonymous ViewHolder is enough because onBindViewHolder looks up its views
            // from itemView on each bind.
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final View itemView = holder.itemView;
            final Survey survey = contents.get(position);

            // The listener captures this row's survey and passes it as the currentSurvey extra,
            // the key the survey activities read back with getSerializableExtra.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        Intent containerIntent = new Intent(getActivity(), DetailedSurveyActivity.class);
                        containerIntent.putExtra("currentSurvey", survey);
                        startActivity(containerIntent);

                        getActivity().overridePendingTransition(R.anim.modal_activity_open_enter,
                                R.anim.modal_activity_open_exit);
                }
            };

            itemView.setOnClickListener(clickListener);

            TextView titleTextView = (TextView) itemView.findViewById(R.id.textTitle);
            TextView detailedTextView = (TextView) itemView.findViewById(R.id.textDetailed);

            titleTextView.setText(survey.getAttribute(Survey.SurveyAttributes.title));

            // Integer division drops the milliseconds before widening, so now is in whole seconds,
            // the unit the end attribute is compared in.
            double currentTime = System.currentTimeMillis() / 1000;
            // The end attribute must be a numeric string, since a missing or non-numeric value
            // makes Double.parseDouble throw.
            double endTime = Double.parseDouble(survey.getAttribute(Survey.SurveyAttributes.end));

            // A survey whose end has passed, say end 1000 against now 1500, shows the ended text
            // on the COLOR_NEWSFEED_GREW_LIGHT3 background. One still open, say end 2000, shows
            // its short end date on white. An end equal to now still counts as open.
            if(endTime < currentTime)
            {
                detailedTextView.setText(getString(R.string.Beendet));
                itemView.findViewById(R.id.card_background).setBackgroundColor(getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT3));
            }
            else
            {
                detailedTextView.setText(getString(R.string.Ende) + ": " + Utilities.sharedInstance().getDateStringShort(Double.parseDouble(survey.getAttribute(Survey.SurveyAttributes.end))));
                itemView.findViewById(R.id.card_background).setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));
            }

        }
    }
}
