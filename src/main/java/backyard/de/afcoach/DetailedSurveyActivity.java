/*
 * Shows one survey for reading or editing, with its title, up to ten choices, end time, amount and
 * share level. onCreate takes a serialized Survey from the intent extra "currentSurvey" or builds
 * an empty one, then decides whether editing is allowed. The views are cached in a ViewHolder,
 * setListener wires buttons, text watchers and pickers, and loadData copies the survey's
 * attributes into the views. mCurrentSurvey is the one shared state: every text change, picker
 * result and the final save act on that same instance. Saving from the options menu inserts a new
 * survey and notifies the team, or saves an existing one, and then closes the screen.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Survey;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailedSurveyActivity extends AFActivity {

    //region Variables, Constants and Types
    private ViewHolder holder = new ViewHolder();

    /**
     * Holds the views looked up once in onCreate, so loadData and the listeners can reach them
     * without repeated findViewById calls.
     */
    private static class ViewHolder {
        EditText textViewDetailedSurveyTitle;
        EditText textViewChoice1;
        EditText textViewChoice2;
        EditText textViewChoice3;
        EditText textViewChoice4;
        EditText textViewChoice5;
        EditText textViewChoice6;
        EditText textViewChoice7;
        EditText textViewChoice8;
        EditText textViewChoice9;
        EditText textViewChoice10;
        TextView textViewendRow;
        TextView textViewDetailedAmount;
        TextView textViewOwner;
        TextView textViewShareLevel;
        TableRow endRow;
        TableRow amountRow;
    }
    /**
     * After onCreate this is never null, because it comes either from the intent or from the
     * Survey(null) branch.
     */
    private Survey mCurrentSurvey = null;
    private CharSequence mTitle;
    private AlertDialog mAlertDialog = null;
    /**
     * One callback is shared by all GenericTextWatchers; the key each watcher was built with tells
     * it which survey attribute to overwrite.
     */
    private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    /**
     * True when creating a survey, or when the survey's idHolder equals the signed-in user's id.
     * It gates the save menu, the field enabling, the pickers and the delete button.
     */
    private Boolean mEditEnable = false;
    /**
     * True only when no survey came with the intent. It hides delete, vote and result, and it
     * makes save() insert instead of update.
     */
    private Boolean mNewSurvey = false;
    //endregion

    //region UIActivity methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_survey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, where it just finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mTitle = getTitle();
        Intent intent = getIntent();
        if (intent.hasExtra("currentSurvey")){
            mCurrentSurvey = (Survey) intent.getSerializableExtra("currentSurvey");
            // Ownership is a plain integer comparison: an idHolder of "42" and a user id of 42
            // enable editing, and any other id leaves the screen read-only.
            int ownerId = Utilities.parseInt(mCurrentSurvey.getAttribute(Survey.SurveyAttributes.idHolder));
            if (ownerId == AccountManager.sharedInstance().getUserId()){
                mEditEnable = true;
            }
        }else{
            mCurrentSurvey = new Survey(null);
            mEditEnable = true;
            mNewSurvey = true;
            // Fans never get the share-level picker (see setListener), so the preset value below
            // is the level a fan's survey is saved with.
            if (AccountManager.sharedInstance().isFan()) {
                mCurrentSurvey.setAttribute(Survey.SurveyAttributes.shareLevel, Integer.toString(2));    // Fans get shareLevel 2
            }
        }

        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            public void onTextChanged(String str, String key) {
                // The null guard keeps a text event that arrives before the survey is assigned
                // from touching a missing object.
                if ( mCurrentSurvey != null ) {
                    mCurrentSurvey.setAttributeByKey(key, str);
                }
            }
        };

        holder.textViewDetailedSurveyTitle = (EditText) findViewById(R.id.textViewDetailedSurveyTitle);
        holder.textViewChoice1 = (EditText) findViewById(R.id.textViewChoice1);
        holder.textViewChoice2 = (EditText) findViewById(R.id.textViewChoice2);
        holder.textViewChoice3 = (EditText) findViewById(R.id.textViewChoice3);
        holder.textViewChoice4 = (EditText) findViewById(R.id.textViewChoice4);
        holder.textViewChoice5 = (EditText) findViewById(R.id.textViewChoice5);
        holder.textViewChoice6 = (EditText) findViewById(R.id.textViewChoice6);
        holder.textViewChoice7 = (EditText) findViewById(R.id.textViewChoice7);
        holder.textViewChoice8 = (EditText) findViewById(R.id.textViewChoice8);
        holder.textViewChoice9 = (EditText) findViewById(R.id.textViewChoice9);
        holder.textViewChoice10 = (EditText) findViewById(R.id.textViewChoice10);
        holder.textViewChoice10 = (EditText) findViewById(R.id.textViewChoice10);
        holder.textViewendRow = (TextView) findViewById(R.id.textViewendRow);
        holder.textViewDetailedAmount = (TextView) findViewById(R.id.textViewDetailedAmount);
        holder.textViewOwner = (TextView) findViewById(R.id.textViewOwner);
        holder.endRow = (TableRow) findViewById(R.id.endRow);
        holder.amountRow = (TableRow) findViewById(R.id.amountRow);
        holder.textViewShareLevel = (TextView) findViewById(R.id.textViewShareLevel);

        // setListener runs before loadData, so the watchers are already attached when loadData
        // calls setText, and those calls reach them too.
        setListener();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only editors get the menu that holds the save action; everyone else gets the default
        // menu.
        if(mEditEnable){
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_detailed_survey, menu);
            return true;
        }else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Leaving through the up arrow does not call save(), so edits made to mCurrentSurvey
            // are not saved by this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region Private methods
    private void loadData(){
        // Set Data from Entity
        holder.textViewDetailedSurveyTitle.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.title));
        // Text fields read through getAttribute2, while end and amount below use getAttribute3.
        holder.textViewChoice1.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice1));
        holder.textViewChoice2.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice2));
        holder.textViewChoice3.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice3));
        holder.textViewChoice4.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice4));
        holder.textViewChoice5.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice5));
        holder.textViewChoice6.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice6));
        holder.textViewChoice7.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice7));
        holder.textViewChoice8.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice8));
        holder.textViewChoice9.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice9));
        holder.textViewChoice10.setText(mCurrentSurvey.getAttribute2(Survey.SurveyAttributes.choice10));
        // Double.parseDouble throws on a null or non-numeric string, so this line relies on the
        // end attribute holding a number, including for a freshly created survey.
        holder.textViewendRow.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.end))));
        holder.textViewDetailedAmount.setText(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.amount));

        // Every choice is hidden first, so a reload after the amount shrinks hides the extra
        // fields. Going from 5 to 3, for example, hides fields 4 and 5 here, and the switch then
        // shows only 1 to 3.
        holder.textViewChoice1.setVisibility(View.GONE);
        holder.textViewChoice2.setVisibility(View.GONE);
        holder.textViewChoice3.setVisibility(View.GONE);
        holder.textViewChoice4.setVisibility(View.GONE);
        holder.textViewChoice5.setVisibility(View.GONE);
        holder.textViewChoice6.setVisibility(View.GONE);
        holder.textViewChoice7.setVisibility(View.GONE);
        holder.textViewChoice8.setVisibility(View.GONE);
        holder.textViewChoice9.setVisibility(View.GONE);
        holder.textViewChoice10.setVisibility(View.GONE);

        // The share level is parsed to an int and turned into display text by Utilities.
        holder.textViewShareLevel.setText(Utilities.sharedInstance().getShareLevelString(
                Utilities.parseInt(mCurrentSurvey.getAttribute(Survey.SurveyAttributes.shareLevel)),this));

        // Show as many choices as the amount says (cases fall through)
        switch (Utilities.parseInt(mCurrentSurvey.getAttribute(Survey.SurveyAttributes.amount))){
            // An amount of 3 enters at case 3 and makes choices 3, 2 and 1 visible. Values outside
            // 1 to 10, including 0 or an unparsable amount, match no case, and all choices stay
            // hidden.
            case 10:
                holder.textViewChoice10.setVisibility(View.VISIBLE);
            case 9:
                holder.textViewChoice9.setVisibility(View.VISIBLE);
            case 8:
                holder.textViewChoice8.setVisibility(View.VISIBLE);
            case 7:
                holder.textViewChoice7.setVisibility(View.VISIBLE);
            case 6:
                holder.textViewChoice6.setVisibility(View.VISIBLE);
            case 5:
                holder.textViewChoice5.setVisibility(View.VISIBLE);
            case 4:
                holder.textViewChoice4.setVisibility(View.VISIBLE);
            case 3:
                holder.textViewChoice3.setVisibility(View.VISIBLE);
            case 2:
                holder.textViewChoice2.setVisibility(View.VISIBLE);
            case 1:
                holder.textViewChoice1.setVisibility(View.VISIBLE);
        }
    }

    private void setListener(){
        Button delete=(Button)findViewById(R.id.buttonDetailedDeleteButton);
        Button vote = (Button)findViewById(R.id.buttonVote);
        Button result = (Button)findViewById(R.id.buttonResult);

        // Delete is offered only for an existing survey owned by the current user.
        if (!mNewSurvey && mEditEnable){
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressManager.sharedInstance().showProgress(DetailedSurveyActivity.this);
                    // remove() gets no completion callback, so the progress indicator is dismissed
                    // and the screen closed after a fixed one-second delay, whatever the removal's
                    // outcome.
                    mCurrentSurvey.remove();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ProgressManager.sharedInstance().dismissProgress();
                            finish();
                            timer.cancel();
                        }
                    }, 1000);
                }
            });
        }else {
            delete.setVisibility(View.GONE);
        }

        if (!mNewSurvey){
            // The owner's name loads asynchronously and is shown only if at least one row comes
            // back, using the "name" key of the first row.
            DatabaseHelper.loadNameFromUser(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.idHolder), this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean bSuccess, List<HashMap<String, String>> data) {
                    if ( data != null && data.size() > 0 ) {
                        HashMap<String, String> dict = data.get(0);
                        holder.textViewOwner.setText(getString(R.string.Owner) + ": " + dict.get("name"));
                    }

                }
            });

            // The end value is compared with the current time in seconds. An end of 1000 with a
            // current time of 2000 hides the vote button, while an end of 3000 shows it.
            if (Double.parseDouble(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.end)) < (System.currentTimeMillis() / 1000)) {
                vote.setVisibility(View.GONE);
            } else {
                vote.setVisibility(View.VISIBLE);
                vote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DetailedSurveyActivity.this, SurveyVoteActivity.class);
                        // The survey goes to the next screen as a serializable extra under the
                        // same key this activity reads.
                        intent.putExtra("currentSurvey", mCurrentSurvey );
                        startActivity(intent);
                    }
                });
            }
            // Results stay reachable for every existing survey, including ones whose end time has
            // passed.
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DetailedSurveyActivity.this, SurveyResultActivity.class);
                    intent.putExtra("currentSurvey", mCurrentSurvey );
                    startActivity(intent);
                }
            });
        }else {
            // A survey that has not been stored yet has nothing to vote on or show results for.
            vote.setVisibility(View.GONE);
            result.setVisibility(View.GONE);
        }

        // Each watcher's key matches the attribute key used by setAttributeByKey. When editing is
        // off the fields are disabled, so the user cannot type into them.
        holder.textViewDetailedSurveyTitle.addTextChangedListener(new GenericTextWatcher("title", mTextWatcherCallback));
        holder.textViewDetailedSurveyTitle.setEnabled(mEditEnable);

        holder.textViewChoice1.addTextChangedListener(new GenericTextWatcher("choice1", mTextWatcherCallback));
        holder.textViewChoice1.setEnabled(mEditEnable);

        holder.textViewChoice2.addTextChangedListener(new GenericTextWatcher("choice2", mTextWatcherCallback));
        holder.textViewChoice2.setEnabled(mEditEnable);

        holder.textViewChoice3.addTextChangedListener(new GenericTextWatcher("choice3", mTextWatcherCallback));
        holder.textViewChoice3.setEnabled(mEditEnable);

        holder.textViewChoice4.addTextChangedListener(new GenericTextWatcher("choice4", mTextWatcherCallback));
        holder.textViewChoice4.setEnabled(mEditEnable);

        holder.textViewChoice5.addTextChangedListener(new GenericTextWatcher("choice5", mTextWatcherCallback));
        holder.textViewChoice5.setEnabled(mEditEnable);

        holder.textViewChoice6.addTextChangedListener(new GenericTextWatcher("choice6", mTextWatcherCallback));
        holder.textViewChoice6.setEnabled(mEditEnable);

        holder.textViewChoice7.addTextChangedListener(new GenericTextWatcher("choice7", mTextWatcherCallback));
        holder.textViewChoice7.setEnabled(mEditEnable);

        holder.textViewChoice8.addTextChangedListener(new GenericTextWatcher("choice8", mTextWatcherCallback));
        holder.textViewChoice8.setEnabled(mEditEnable);

        holder.textViewChoice9.addTextChangedListener(new GenericTextWatcher("choice9", mTextWatcherCallback));
        holder.textViewChoice9.setEnabled(mEditEnable);

        holder.textViewChoice10.addTextChangedListener(new GenericTextWatcher("choice10", mTextWatcherCallback));
        holder.textViewChoice10.setEnabled(mEditEnable);

        // The end, amount and share rows respond to taps only for editors.
        if (mEditEnable){
            TableRow endRow = (TableRow)findViewById(R.id.endRow);
            endRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current time unless the stored end is above 100. In
                    // that case the stored seconds are converted to milliseconds, so an end of
                    // 5000 opens at 5000000 ms.
                    long millis = System.currentTimeMillis();
                    if (Long.parseLong(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.end)) > 100){
                        millis = Long.parseLong(mCurrentSurvey.getAttribute3(Survey.SurveyAttributes.end))*1000;
                    }
                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), millis, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedTime(int hourOfDay, int minute) {
                        }

                        @Override
                        public void onFinishedDate(long millis) {
                            // The picked value is stored under "end" and shown right away, without
                            // a full reload.
                            mCurrentSurvey.setAttributeByKey("end",Long.toString(millis));
                            holder.textViewendRow.setText(Utilities.sharedInstance().getDateStringShort(millis));
                        }
                    });
                }
            });

            TableRow amountRow = (TableRow)findViewById(R.id.amountRow);
            amountRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker range of 0 to 10 matches the ten choice fields. Picking 0 leaves
                    // every choice hidden after the reload.
                    int amount = Utilities.parseInt(mCurrentSurvey.getAttributeByKey("amount"));
                    PickerHelper.showNumberPickerWithNumber(DetailedSurveyActivity.this, amount, 0, 10, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentSurvey.setAttributeByKey("amount", Integer.toString(number));
                            holder.textViewDetailedAmount.setText(mCurrentSurvey.getAttributeByKey("amount"));
                            // loadData runs again so that choice visibility follows the new
                            // amount. It also rewrites every field from the survey.
                            loadData();
                        }
                    });
                }
            });

            // Only non-fans can change the share level, which keeps the level preset for fans in
            // onCreate.
            if (!AccountManager.sharedInstance().isFan()) {
                TableRow shareRow = (TableRow) findViewById(R.id.shareRow);
                shareRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int shareLevel = Utilities.parseInt(mCurrentSurvey.getAttribute(Survey.SurveyAttributes.shareLevel));
                        PickerHelper.showShareLevelPicker3(DetailedSurveyActivity.this, shareLevel, new PickerHelper.CallbackInterface() {
                            @Override
                            public void onFinishedNumber(int shareLevel) {
                                // The new level is stored and its label refreshed from the stored
                                // value, so the label always shows what will be saved.
                                mCurrentSurvey.setAttribute(Survey.SurveyAttributes.shareLevel, Integer.toString(shareLevel));
                                TextView textViewShareLevel = (TextView) findViewById(R.id.textViewShareLevel);
                                textViewShareLevel.setText(Utilities.sharedInstance().getShareLevelString(
                                        Utilities.parseInt(mCurrentSurvey.getAttribute(Survey.SurveyAttributes.shareLevel)), DetailedSurveyActivity.this));
                            }
                        });
                    }
                });
            }
        }
    }

    private void save() {
        // This guard returns early instead of failing if the survey is missing when the menu
        // action fires.
        if (mCurrentSurvey == null) return;

        // Only the title is required; empty choices are accepted.
        if (mCurrentSurvey.getAttribute(Survey.SurveyAttributes.title).isEmpty()){
            Toast.makeText(this, getString(R.string.TextandTitleRequire),Toast.LENGTH_LONG).show();
            return;
        }

        if(mNewSurvey){
            // A new survey is inserted. The callback gets the created entity on success, or null
            // on failure.
            mCurrentSurvey.insertEntity(new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity entity) {
                    if (entity != null){
                        // The push notification carries the new entity's id and the team id, so it
                        // can only be sent after the insert has returned.
                        DatabaseHelper.sendPushNotificationTeam(getResources().getString(R.string.NewSurvey), 8, entity.getEntityID(),AccountManager.sharedInstance().teamIdString());
                        finish();
                    }else {
                        // On failure an error toast with the fixed code 700 is shown, and the
                        // screen closes anyway.
                        ToastErrorCode.makeTextFromErrorCode(DetailedSurveyActivity.this,"",700);
                        finish();
                    }
                }

                @Override
                public void onGet(List<Entity> entities) {

                }

                @Override
                public void onInsertArr(List<Entity> entities) {

                }
            });
        }else {
            // An existing survey is saved in place. The screen closes on success; on failure an
            // error toast is shown and the screen stays open with the edits.
            mCurrentSurvey.save(new Entity.SuccessEntityInterface() {
                @Override
                public void onSuccess(boolean success) {
                    if (success) {
                        finish();
                    } else {
                        ToastErrorCode.makeTextFromErrorCode(DetailedSurveyActivity.this,"",700);
                    }
                }
            });
        }
    }

    //endregion
}
