/*
 * Shows a survey's choices with how many votes each got, and on tapping a choice lists the users
 * who picked it. onCreate takes the Survey from the currentSurvey extra, builds the choice labels,
 * attaches ChoicesListAdapter and then calls loadVotes. loadVotes fetches the survey's vote rows,
 * keeps them in mUserList for the dialog and tallies them into mCountList, which the adapter reads
 * by row position. Until the tally arrives, each row shows 0.
 */
package backyard.de.afcoach;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Survey;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.SelectUserDialog;
import backyard.de.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyResultActivity extends AFActivity
{
    private ListView mListView;

    private ChoicesListAdapter mAdapter;
    /**
     * Holds the row labels, with index i holding attribute "choice"+(i+1). Row position p
     * therefore stands for choice number p+1 in the vote data.
     */
    private List<String> mChoicesList = new ArrayList<>();
    /**
     * Holds the vote counts as strings, parallel to mChoicesList, and stays empty until loadVotes
     * succeeds.
     */
    private List<String> mCountList = new ArrayList<>();
    /**
     * Holds the vote rows from the last successful load, which showUserDialog filters by their
     * choice key.
     */
    private List<HashMap<String,String>> mUserList = new ArrayList<>();

    private Survey mCurrentSurvey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCurrentSurvey = (Survey)getIntent().getSerializableExtra("currentSurvey");

        // amount sets the number of choices: for amount 3 the keys read are choice1, choice2 and
        // choice3.
        for(int i = 0; i < Utilities.parseInt(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.amount)); ++i)
        {
            String choiceString = "choice" + Integer.toString(i+1);
            mChoicesList.add(mCurrentSurvey.getAttributeByKey(choiceString));
        }

        mListView = (ListView)findViewById(R.id.voteListView);
        mAdapter = new ChoicesListAdapter(SurveyResultActivity.this, mChoicesList);
        mListView.setAdapter(mAdapter);

        loadVotes();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();



        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

            return super.onOptionsItemSelected(item);
    }





    /**
     * Passes null where SurveyVoteActivity passes the user's id, and uses every returned row as a
     * vote. On failure or a null result nothing changes and the rows keep showing 0.
     */
    private void loadVotes()
    {
        mCountList.clear();

        DatabaseHelper.getSurveyUser(this, mCurrentSurvey.getEntityID(), null, new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {

                if(success && result != null)
                {
                    mUserList.clear();
                    mUserList.addAll(result);

                    // Keeps one counter per choice, sized by amount, so that index choice-1
                    // matches the row position.
                    int[] countArray = new int[Utilities.parseInt(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.amount))];

                    for(HashMap<String, String> vote : result)
                    {
                        if(vote.get("choice") != null)
                        {
                            // A withdrawn vote is stored as choice "0" and is not counted
                            int choice = Utilities.parseInt(vote.get("choice"));
                            // Values outside 1..amount are ignored rather than overflowing the
                            // array. For amount 3 and votes 2, 2, 0, 1, 5, the counts become 1, 2,
                            // 0.
                            if(choice > 0 && choice <= countArray.length)
                            {
                                countArray[choice-1]++;
                            }
                        }
                    }

                    // Filled in position order so that mCountList.get(p) is the count for row p.
                    for(int i = 0; i <  Utilities.parseInt(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.amount)); ++i)
                    {
                        String number = Integer.toString(countArray[i]);
                        mCountList.add(number);
                    }

                    mAdapter.notifyDataSetChanged();

                }
            }
        });
    }


    /**
     * index is the row position, so it matches votes whose choice equals index+1, and tapping the
     * first row lists the voters of choice 1. The users come from mUserList, so the list is empty
     * before the votes load.
     */
    private void showUserDialog(int index)
    {
        List<HashMap<String,String>> tempList = new ArrayList<>();

        for(HashMap<String, String> vote : mUserList)
        {
            if(Utilities.parseInt(vote.get("choice")) == index+1)
            {
                tempList.add(vote);
            }
        }

        SelectUserDialog.newInstance(getString(R.string.Ergebnis), "Ok", tempList).show(getSupportFragmentManager(), "choiceDialog");
    }




    public class ChoicesListAdapter extends BaseAdapter
    {
        private Activity activity;
        private LayoutInflater inflater;
        private List<String> items;

        public ChoicesListAdapter(Activity activity, List<String> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The ListView reuses convertView, so every field is set again on each call rather
            // than only when inflated.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_view_survey_result, null);


            ((TextView) convertView.findViewById(R.id.textChoiceText)).setText(items.get(position));

            // Falls back to 0 when the tally has not arrived yet or mCountList is shorter than the
            // choice list.
            if(mCountList.size() > position)
            {
                ((TextView) convertView.findViewById(R.id.resultText)).setText(mCountList.get(position));
            }
            else
            {
                ((TextView) convertView.findViewById(R.id.resultText)).setText("0");
            }


            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showUserDialog(position);
                }
            };

            convertView.setOnClickListener(clickListener);

            return convertView;
        }



    }








}
