/*
 * Lets the signed-in user pick one of a survey's choices with checkboxes and saves that pick.
 * onCreate builds the choice labels from the currentSurvey extra, attaches ChoicesListAdapter and
 * calls loadVote. loadVote fetches the user's existing vote into mCurrentVote and redraws so that
 * its choice shows checked. Any checkbox change saves at once, inserting a new vote row or
 * updating the existing one, and then closes the activity.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Survey;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyVoteActivity extends AFActivity
{
    private ListView mListView;

    private ChoicesListAdapter mAdapter;
    private List<String> mChoicesList = new ArrayList<>();
    private Survey mCurrentSurvey = null;
    /**
     * Holds the user's stored vote row, read for its choice and idSurveyUser. It stays null until
     * loadVote finds one, and it decides between insert and update.
     */
    private HashMap<String,String> mCurrentVote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_vote);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCurrentSurvey = (Survey)getIntent().getSerializableExtra("currentSurvey");

        // Row position p stands for choice number p+1, so amount 3 gives labels from choice1
        // through choice3.
        for(int i = 0; i < Utilities.parseInt(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.amount)); ++i)
        {
            String choiceString = "choice" + Integer.toString(i+1);
            mChoicesList.add(mCurrentSurvey.getAttributeByKey(choiceString));
        }

        mListView = (ListView)findViewById(R.id.voteListView);
        mAdapter = new ChoicesListAdapter(SurveyVoteActivity.this, mChoicesList);
        mListView.setAdapter(mAdapter);

        loadVote();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Filters by the current user's id and uses only the first returned row. An empty or failed
     * result leaves mCurrentVote null, so a later tap inserts a new vote.
     */
    private void loadVote()
    {
        DatabaseHelper.getSurveyUser(this, mCurrentSurvey.getEntityID(), AccountManager.sharedInstance().getUserIdString(), new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {

                if(success && result != null && result.size() > 0)
                {
                    mCurrentVote = result.get(0);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Views are reused through convertView, so the label and checkbox state are set afresh on
     * every getView call.
     */
    public class ChoicesListAdapter extends BaseAdapter {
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
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_view_vote, null);


            ((TextView) convertView.findViewById(R.id.textChoiceText)).setText(items.get(position));

            CheckBox tempBox = (CheckBox)convertView.findViewById(R.id.checkBox);

            // The listener is detached before the checked state is set from the stored vote.
            // Otherwise a recycled row's old listener would fire on setChecked and submit a vote
            // while the list is only being drawn.
            tempBox.setOnCheckedChangeListener(null);
            tempBox.setChecked(false);

            // Only the row whose position+1 equals the stored choice is checked. A stored choice
            // of 0 matches no row, so all rows appear unchecked.
            if(mCurrentVote != null && mCurrentVote.get("choice") != null && Utilities.parseInt(mCurrentVote.get("choice")) == position+1)
            {
                tempBox.setChecked(true);
            }


            // Attached only after the state is set, so it reacts to the user's taps alone.
            tempBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    ProgressManager.sharedInstance().showProgress(SurveyVoteActivity.this);

                    // Checking a row sends its number, for example "2" for the second row, and
                    // unchecking sends "0", which the result screen does not count. With no
                    // existing vote a new row is inserted; otherwise the row named by idSurveyUser
                    // is changed.
                    if(mCurrentVote == null)
                    {
                        String choice = "0";

                        if(b)
                        {
                            choice = Integer.toString(position+1);
                        }

                        DatabaseHelper.insertSurveyUser(mCurrentSurvey.getEntityID(), choice, SurveyVoteActivity.this, new DatabaseHelper.CallbackInterface() {
                            @Override
                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {

                                // Progress is dismissed and the activity finishes whatever success
                                // reports, so the screen closes after a single change.
                                ProgressManager.sharedInstance().dismissProgress();
                                finish();
                            }
                        });

                    }
                    else
                    {
                        String choice = "0";

                        if(b)
                        {
                            choice = Integer.toString(position+1);
                        }

                        DatabaseHelper.updateSurveyUser(choice, mCurrentVote.get("idSurveyUser"), SurveyVoteActivity.this, new DatabaseHelper.CallbackInterface() {
                            @Override
                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {

                                ProgressManager.sharedInstance().dismissProgress();
                                finish();
                            }
                        });

                    }
                }
            });



            return convertView;
        }



    }








}
