/*
 * Shows, creates or edits one season, held as a string HashMap; trainers may edit, archive and
 * delete it, while everyone else only views it. onCreate either takes an existing season from the
 * intent and wires the delete button, or starts a new blank season. It then creates the
 * text-watcher callback and calls loadData, which fills the fields and, for trainers, wires the
 * date, share-level and team pickers, all writing into mCurrentSeason. save() validates the map,
 * inserts or updates it through DatabaseHelper and mirrors the result into the Season list of
 * AccountManager's team object so other screens see the change without reloading.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Season;
import backyard.de.Entities.Team;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailedSeasonActivity extends AFActivity {



    /**
     * The working copy of the season that all field watchers, pickers and save() read and write;
     * keys include idSeason, name, liga, notiz, is_archived, startdatum, enddatum, shareLevel and
     * Team_idTeam.
     */
    private HashMap<String,String> mCurrentSeason = null;
    private CharSequence mTitle;
    /**
     * True only when onCreate built a blank season, which makes save() insert instead of update.
     */
    private boolean mIsNewSeason = false;
    /**
     * Kept so the team list's item click handler can close the dialog that helpBuilder.show()
     * returned.
     */
    AlertDialog mAlertDialog = null;
    /**
     * Set when the screen was opened with startFromClub; both the back key and the toolbar home
     * button then leave the activity open.
     */
    private boolean mNoBack = false;
    @Override
    public void onBackPressed() {
        // Skipping super is what keeps the activity from closing while mNoBack is set.
        if (!mNoBack) super.onBackPressed();

    }

    /**
     * Must exist before loadData runs, since loadData passes it to every GenericTextWatcher it
     * creates.
     */
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_season);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle = getTitle();


        Button deleteButton = (Button) findViewById(R.id.buttonDetailedDeleteButton);
        TableRow archivedRow = (TableRow)findViewById(R.id.archivedRow);


        Intent intent = getIntent();

        // An existing season arrives as currentSeason; without that extra the screen creates a new
        // one.
        if (intent.hasExtra("currentSeason")) {
            mCurrentSeason = (HashMap<String, String>) intent.getSerializableExtra("currentSeason");

            // Only trainers get a working delete button; for other users it is removed from the
            // layout.
            if (AccountManager.sharedInstance().isTrainer()) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressManager.sharedInstance().showProgress(DetailedSeasonActivity.this);
                        DatabaseHelper.removeSeason(mCurrentSeason.get("idSeason"), AccountManager.sharedInstance().teamIdString(), DetailedSeasonActivity.this, new DatabaseHelper.CallbackInterface() {
                            @Override
                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> completion) {

                                if (!success) {
                                    ProgressManager.sharedInstance().dismissProgress();
                                    if (AccountManager.sharedInstance().hasNoClubPermissions()) {
                                        Toast.makeText(DetailedSeasonActivity.this, getString(R.string.keinePermission), Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }

                                // Drops the deleted season from the cached team object by
                                // comparing numeric ids; break ends the loop right after remove so
                                // iteration never continues over the changed list.
                                for (Season s: AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                                    if (s.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason"))) {
                                        AccountManager.sharedInstance().mTeamObject.mSeasonList.remove(s);
                                        break;
                                    }
                                }


                                // The progress indicator stays up and the screen stays open for
                                // one second after the removal callback before both are dismissed.
                                final Timer t = new Timer();
                                t.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        ProgressManager.sharedInstance().dismissProgress();
                                        finish();
                                        t.cancel();
                                    }
                                }, 1000);

                            }

                        });
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            // A new season has no idSeason, so the delete button and archived row are hidden
            // because neither applies yet.
            mCurrentSeason = DatabaseHelper.getNewSaison();
            mIsNewSeason = true;
            deleteButton.setVisibility(View.GONE);
            archivedRow.setVisibility(View.GONE);
            // A team id of 0 is treated as no team, leaving Team_idTeam unset, so save() will
            // refuse to store the season until a team is picked.
            if (AccountManager.sharedInstance().teamId() != 0) mCurrentSeason.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        }




        if (intent.hasExtra("startFromClub")) {


            mNoBack = true;

        }


        // Writes each edited text into mCurrentSeason under the watcher's identifier, such as
        // name, liga or notiz.
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String value, String identifier) {
                if (mCurrentSeason != null) mCurrentSeason.put(identifier,value);
            }
        };



        loadData();




    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Non-trainers get the default menu, so the save action never appears for them.
        if (!AccountManager.sharedInstance().isTrainer()) {

            return super.onCreateOptionsMenu(menu);
        }


            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_detailed_season, menu);
            return true;
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                return true;
            case android.R.id.home:
                // Returning false leaves the item unhandled here and keeps the activity open,
                // mirroring the back-key block.
                if (mNoBack) return false;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    private void loadData() {

        // Decides both whether fields are editable and whether the picker rows below get click
        // handlers.
        boolean possible = AccountManager.sharedInstance().isTrainer();

        EditText editname = (EditText)findViewById(R.id.textViewDetailedSaisonName);
        // Attached before setText, so filling the field already runs the watcher and writes the
        // displayed name back into the map.
        editname.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
        editname.setText(mCurrentSeason.get("name"));
        editname.setEnabled(possible);





        EditText editLiga = (EditText)findViewById(R.id.textViewDetailedSaisonLiga);
        editLiga.addTextChangedListener(new GenericTextWatcher("liga", mTextWatcherCallback));
        editLiga.setText(mCurrentSeason.get("liga"));
        editLiga.setEnabled(possible);


        EditText editnotiz = (EditText)findViewById(R.id.textViewDetailedTrainingNotiz);
        editnotiz.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        editnotiz.setText(mCurrentSeason.get("notiz"));
        editnotiz.setEnabled(possible);


        Switch switch_isArchived = (Switch)findViewById(R.id.switchArchived);
        // Any non-zero is_archived value shows as archived; the listener below stores the switch
        // state back as 1 or 0.
        switch_isArchived.setChecked(Utilities.parseInt(mCurrentSeason.get("is_archived")) != 0);
        switch_isArchived.setEnabled(possible);

        if (possible) switch_isArchived.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCurrentSeason.put("is_archived", Integer.toString(isChecked ? 1 : 0));
            }
        });



        TextView textViewDate = (TextView)findViewById(R.id.textViewDetailedTrainingsDate);

        // start date; falls back to now when unset
        if (Double.parseDouble(mCurrentSeason.get("startdatum")) > 100){
            textViewDate.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("startdatum"))));
        } else {
            Long tsLong = System.currentTimeMillis()/1000;

            mCurrentSeason.put("startdatum", Long.toString(tsLong));

            textViewDate.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("startdatum"))));

        }


        TextView textViewTime = (TextView)findViewById(R.id.textViewDetailedTrainingsTime);


        // Same rule for the end date: 100 or less means unset, and it is replaced by the current
        // time in seconds.
        if (Double.parseDouble(mCurrentSeason.get("enddatum")) > 100){
            textViewTime.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("enddatum"))));
        } else {
            Long tsLong = System.currentTimeMillis()/1000;
            mCurrentSeason.put("enddatum", Long.toString(tsLong));

            textViewTime.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("enddatum"))));

        }

        // Shows the account's current team, not the team named by Team_idTeam, until the user
        // picks one from the team dialog.
        if (AccountManager.sharedInstance().getTeam() != null) {
            TextView textViewTeamName = (TextView)findViewById(R.id.textViewDetailedSeasonTeamName);
            textViewTeamName.setText(AccountManager.sharedInstance().getTeam().getAttribute(Team.TeamAttributes.name));
        }

        TextView textViewShareLevel = (TextView)findViewById(R.id.textViewDetailedTrainingsShareLevel);
        // Turns the numeric shareLevel into display text through Utilities.getShareLevelString.
        textViewShareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt( mCurrentSeason.get("shareLevel")),DetailedSeasonActivity.this));


        if (possible) {


            TableRow dateRow = (TableRow)findViewById(R.id.dateRow);
            dateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long currentTime = System.currentTimeMillis();


                    // Stored dates are in seconds, so they are multiplied by 1000 to start the
                    // picker in milliseconds; an unset value starts it at the current moment.
                    if (Long.parseLong(mCurrentSeason.get("startdatum")) > 100) currentTime = Long.parseLong(mCurrentSeason.get("startdatum")) * 1000;

                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), currentTime, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long selectedTime) {

                            // The picker result is stored and displayed unchanged, with no
                            // conversion to seconds.
                            mCurrentSeason.put("startdatum", Long.toString(selectedTime));

                            TextView textViewDate2 = (TextView)findViewById(R.id.textViewDetailedTrainingsDate);
                            textViewDate2.setText(Utilities.sharedInstance().getDateStringShort(selectedTime));

                        }

                        // Only the date is used here; a chosen time of day is ignored.
                        @Override
                        public void onFinishedTime(int hour, int minute) {

                        }
                    });


                }
            });

            TableRow timeRow = (TableRow)findViewById(R.id.timeRow);
            timeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long currentTime = System.currentTimeMillis();


                    // Same seconds-to-milliseconds conversion as the start date, applied to
                    // enddatum.
                    if (Long.parseLong(mCurrentSeason.get("enddatum")) > 100) currentTime = Long.parseLong(mCurrentSeason.get("enddatum")) * 1000;


                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), currentTime, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long selectedTime) {
                            mCurrentSeason.put("enddatum", Long.toString(selectedTime));

                            TextView textViewDate2 = (TextView)findViewById(R.id.textViewDetailedTrainingsTime);
                            textViewDate2.setText(Utilities.sharedInstance().getDateStringShort(selectedTime));

                        }

                        @Override
                        public void onFinishedTime(int hour, int minute) {

                        }
                    });


                }
            });

            TableRow shareRow = (TableRow)findViewById(R.id.shareRow);
            shareRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The picker opens on the season's current share level, and an unparsable
                    // value is passed as whatever Utilities.parseInt returns.
                    int currentNumber = Utilities.parseInt(mCurrentSeason.get("shareLevel"));



                    PickerHelper.showShareLevelPicker(DetailedSeasonActivity.this, currentNumber, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int result) {


                            mCurrentSeason.put("shareLevel", Integer.toString(result));
                            TextView textViewShareLevel = (TextView)findViewById(R.id.textViewDetailedTrainingsShareLevel);
                            textViewShareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt( mCurrentSeason.get("shareLevel")),DetailedSeasonActivity.this));
                        }
                    });


                }
            });


            TableRow teamRow = (TableRow)findViewById(R.id.teamRow);
            teamRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Fetches the teams each time the row is clicked, so the list reflects the
                    // latest server data.
                    DatabaseHelper.getTeam(DetailedSeasonActivity.this, new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> completion) {
                            final List<HashMap<String,String>> dialogList = new ArrayList<HashMap<String, String>>();

                            AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedSeasonActivity.this, R.style.MyAlertDialogStyle));
                            ListView listview = new ListView(DetailedSeasonActivity.this);
                            LinearLayout linearLayout = new LinearLayout(DetailedSeasonActivity.this);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);

                            if (success) {
                                // Only teams whose Club_idClub equals the account's club id are
                                // offered; teams without a club id are skipped, and a failed
                                // download leaves the list empty.
                                for (HashMap<String, String> team : completion) {
                                    if (team.get("Club_idClub") != null && Utilities.parseInt(team.get("Club_idClub")) == AccountManager.sharedInstance().clubId()
                                            ) dialogList.add(team);
                                }


                            }

                            linearLayout.addView(listview);

                            helpBuilder.setView(linearLayout);

                            CustomAlertAdapter adapter = new CustomAlertAdapter(DetailedSeasonActivity.this, dialogList);

                            listview.setAdapter(adapter);

                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The position indexes dialogList, the same list the adapter
                                    // shows, so the clicked row and the stored team always agree.
                                    HashMap<String, String> selectedDic = dialogList.get(position);
                                    mCurrentSeason.put("Team_idTeam", selectedDic.get("idTeam"));
                                    TextView seasonTeamName = (TextView) findViewById(R.id.textViewDetailedSeasonTeamName);
                                    seasonTeamName.setText(selectedDic.get("name"));
                                    mAlertDialog.dismiss();
                                }
                            });


                            helpBuilder.setTitle(getString(R.string.Waehlen));
                            helpBuilder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // Offers creating a new team; the check below replaces this neutral
                            // button whenever the season already has a team.
                            helpBuilder.setNeutralButton(R.string.neue_mannschaft, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    Intent intent = new Intent(DetailedSeasonActivity.this, DetailedTeamActivity2.class);

                                    DetailedSeasonActivity.this.startActivity(intent);
                                }
                            });

                            // A builder keeps only one neutral button, so once Team_idTeam is set,
                            // this button, which opens the account's team in
                            // DetailedTeamActivity2, takes the place of the new-team button.
                            if (mCurrentSeason.get("Team_idTeam") != null) {
                                helpBuilder.setNeutralButton(R.string.SaisonAnsehen, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(DetailedSeasonActivity.this, DetailedTeamActivity2.class);

                                        intent.putExtra("currentTeam", AccountManager.sharedInstance().getTeamDic());


                                        DetailedSeasonActivity.this.startActivity(intent);
                                    }
                                });
                            }


                            // Create and show the alert dialog
                            mAlertDialog = helpBuilder.show();

                        }
                    });


                }
            });




        }

    }




    private void save() {

        if (mCurrentSeason == null) return;

        // Names under four characters are rejected; for example U19 shows the error, while Herren
        // passes.
        if (mCurrentSeason.get("name") == null || mCurrentSeason.get("name").length() < 4) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.MyAlertDialogStyle));

            builder.setTitle(getText(R.string.Fehler))
                    .setMessage(getText(R.string.bitte_gib_einen_namen_ein))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })

                    .show();

            return;
        }


        // A season without a team is not saved, and no message or progress is shown.
        if (mCurrentSeason.get("Team_idTeam") == null) {
            return;
        }
        ProgressManager.sharedInstance().showProgress(this);

        if (mIsNewSeason) {
            DatabaseHelper.insertSeason(mCurrentSeason, mCurrentSeason.get("Team_idTeam"), DetailedSeasonActivity.this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> completion) {
                    ProgressManager.sharedInstance().dismissProgress();
                    // Success needs at least one completion row, since the new id is read from the
                    // first row's id field.
                    if (success && completion.size() > 0) {


                        HashMap<String, String> completiondic = completion.get(0);
                        mCurrentSeason.put("idSeason", completiondic.get("id"));



                        // The new Season is built from the same map, now with idSeason, and linked
                        // to the account's team before it joins that team's season list.
                        Season currentSeason = new Season(mCurrentSeason);
                        currentSeason.mTeam = AccountManager.sharedInstance().mTeamObject;


                        AccountManager.sharedInstance().mTeamObject.mSeasonList.add(currentSeason);

                        // Result code 2 tells the calling screen that a season was created.
                        setResult(2);
                        finish();
                    } else {
                        // The only failure feedback is the permission toast, and it appears only
                        // when the account has no club permissions; otherwise the screen stays
                        // open with no message.
                        if (AccountManager.sharedInstance().hasNoClubPermissions()) {
                            Toast.makeText(DetailedSeasonActivity.this, getString(R.string.keinePermission), Toast.LENGTH_LONG).show();
                        }


                    }


                }
            });
        } else {
             DatabaseHelper.updateSeason(mCurrentSeason, mCurrentSeason.get("Team_idTeam"), DetailedSeasonActivity.this, new DatabaseHelper.CallbackInterface() {
                 @Override
                 public void onDownloadFinished(Boolean success, List<HashMap<String, String>> completion) {
                     if (success) {

                         // Copies the edited map into the cached Season with the same numeric id
                         // so the team object matches what was saved.
                         for (Season s: AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                             if (s.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason"))) {
                                 s.setEntity(mCurrentSeason);
                                 break;
                             }
                         }

                         finish();
                     } else {
                         if (AccountManager.sharedInstance().hasNoClubPermissions()) {
                             Toast.makeText(DetailedSeasonActivity.this, getString(R.string.keinePermission), Toast.LENGTH_LONG).show();
                         }
                     }
                     // Unlike the insert branch, the progress indicator is dismissed after both
                     // the success and the failure handling.
                     ProgressManager.sharedInstance().dismissProgress();
                 }
             });
        }


    }

}
