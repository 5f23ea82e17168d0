/*
 * Shows one training as a form and writes it back through the Trainings entity. The training is
 * either an existing one passed in the intent as "currentTraining" or a new one built from
 * DatabaseHelper.getNewTraining(). Every edit goes straight into the string map mCurrentTraining:
 * text fields through GenericTextWatcher callbacks keyed by field name, pickers through their
 * callbacks, and "datum" as Unix seconds. onCreate reads the intent, wires the floating action
 * buttons and trainer-only handlers, then calls hideRows and loadData, which fill the views and
 * attach the row pickers. The save menu item calls save, which inserts one training, inserts a
 * weekly series, or updates an existing one, then mirrors the result into the season's cached
 * mTrainingsList in AccountManager and finishes.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Season;
import backyard.de.Entities.Trainings;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailedTrainingActivity extends AFActivity {

    /**
     * Shared by every GenericTextWatcher that loadData attaches; it copies the typed text into
     * mCurrentTraining under the watcher's key. It must be assigned before loadData runs, which
     * onCreate does by creating it just before calling loadData.
     */
    private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    private CharSequence mTitle;
    /**
     * Season map from the intent extra "currentSeason". Only its "idSeason" entry is read: it
     * links new trainings to the season and finds the season in the cached team data.
     */
    private HashMap<String, String> mCurrentSeason = null;
    /**
     * Working copy of the training as field name to string value. Every view reads from it and
     * every edit writes into it, so save always sends whatever this map holds at that moment.
     */
    private HashMap<String, String> mCurrentTraining = null;
    /**
     * True when the intent carried no "currentTraining"; save then inserts instead of updating.
     */
    private Boolean mNewTraining = false;
    /**
     * Mirrors the recurring switch. When true, hideRows shows the weekday, start and end rows
     * instead of the single date row, and save builds a series.
     */
    private Boolean mIsRegel = false;
    /**
     * Weekday chosen in the segmented control, from 1 to 7, compared in save with
     * Calendar.DAY_OF_WEEK (Calendar.SUNDAY is 1 through Calendar.SATURDAY 7). 0 means nothing was
     * picked, and save then falls back to inserting a single training.
     */
    private int mRegelID    = 0;
    /**
     * Start and end of the range for a recurring series. They default to now and to now plus one
     * week, and the start and end row pickers replace them with new Calendar objects.
     */
    private Calendar startDate  = Calendar.getInstance();
    private Calendar endDate    = Calendar.getInstance();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailedtraining);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        startDate.setTimeInMillis(System.currentTimeMillis());
        endDate.setTimeInMillis(System.currentTimeMillis());
        // Adding one WEEK_OF_MONTH moves the end date seven days ahead; as the end day counts
        // whole, the default series range holds today's weekday twice and each other one once.
        endDate.add(Calendar.WEEK_OF_MONTH, 1);

        mTitle = getTitle();

        Intent currentIntent = getIntent();
        // The cast is unchecked; the caller is expected to put a HashMap<String, String> under
        // "currentSeason".
        mCurrentSeason = (HashMap<String, String>) currentIntent.getSerializableExtra("currentSeason");

        final FloatingActionMenu materialDesignFAM = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        FloatingActionButton floatingActionButton1 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item1);
        FloatingActionButton floatingActionButton2 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item2);
        FloatingActionButton floatingActionButton3 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item3);
        FloatingActionButton floatingActionButton4 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item4);

        TableRow faelltAusRow = (TableRow) findViewById(R.id.faelltAusRow);

        // An existing training gets the action menu and a fixed date, and the recurring rows are
        // hidden. A new training gets the recurring switch and weekday selector instead.
        if (currentIntent.hasExtra("currentTraining")) {
            mCurrentTraining = (HashMap<String, String>) currentIntent.getSerializableExtra("currentTraining");

            // Attendance, online participation and exercise screens all receive the same
            // mCurrentTraining map under "currentTraining". Each handler closes the menu first,
            // without animation, so it is collapsed when the user returns.
            floatingActionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDesignFAM.close(false);
                    Intent attendenceIntent = new Intent(DetailedTrainingActivity.this, AttendenceActivity.class);
                    attendenceIntent.putExtra("currentTraining", mCurrentTraining);
                    startActivity(attendenceIntent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }
            });

            floatingActionButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDesignFAM.close(false);
                    Intent onlineIntent = new Intent(DetailedTrainingActivity.this, onlineTeilnahmenActivity.class);
                    onlineIntent.putExtra("currentTraining", mCurrentTraining);
                    startActivity(onlineIntent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }
            });

            floatingActionButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDesignFAM.close(false);
                    Intent exerciseIntent = new Intent(DetailedTrainingActivity.this, TrainingExercisesActivity.class);
                    exerciseIntent.putExtra("currentTraining", mCurrentTraining);
                    startActivity(exerciseIntent);
                    overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                }
            });

            // Recurring scheduling applies only when creating, so all four series rows are hidden
            // for an existing training.
            TableRow regelRow = (TableRow) findViewById(R.id.regelma_igRow);
            regelRow.setVisibility(View.GONE);

            TableRow tagRow = (TableRow) findViewById(R.id.tagRow);
            tagRow.setVisibility(View.GONE);

            TableRow startRow = (TableRow) findViewById(R.id.startRow);
            startRow.setVisibility(View.GONE);

            TableRow endRow = (TableRow) findViewById(R.id.endRow);
            endRow.setVisibility(View.GONE);

            // "datum" is in seconds, so it is compared with the current time divided by 1000. The
            // calendar button is kept only for trainings that have not started yet; past trainings
            // lose it from the menu.
            if (Long.parseLong(mCurrentTraining.get("datum")) > System.currentTimeMillis() / 1000) {
                floatingActionButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDesignFAM.close(false);

                        // Builds the calendar entry in milliseconds: the start is "datum" times
                        // 1000, and the end adds "dauer" as minutes. For example, "dauer" 90 adds
                        // 90 × 60 × 1000 = 5,400,000 ms to the start; an empty "dauer" adds none.
                        Long beginTime = (Long.parseLong(mCurrentTraining.get("datum")) * 1000L);
                        Long duration = Utilities.parseLong(mCurrentTraining.get("dauer"));
                        Long endTime = (duration * 60L * 1000L) + beginTime;

                        // ACTION_EDIT with the event MIME type opens the installed calendar app's
                        // new-event editor, prefilled with these extras. The "rrule" extra asks
                        // that app to repeat the event yearly.
                        Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                        calendarIntent.setType("vnd.android.cursor.item/event");
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                        calendarIntent.putExtra("rrule", "FREQ=YEARLY");
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                        calendarIntent.putExtra(CalendarContract.Events.TITLE, "Training");
                        startActivity(calendarIntent);
                        overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                    }
                });
            } else {
                materialDesignFAM.removeMenuButton(floatingActionButton3);
            }
        } else {
            // New training: the form starts from the template map, and the action menu and its
            // calendar button are removed, since nothing exists yet to open from them.
            mNewTraining = true;
            mCurrentTraining = DatabaseHelper.getNewTraining();
            materialDesignFAM.setVisibility(View.GONE);
            materialDesignFAM.removeMenuButton(floatingActionButton3);

            TableRow regelRow = (TableRow) findViewById(R.id.regelma_igRow);
            regelRow.setVisibility(View.VISIBLE);

            Switch regelSw = (Switch) findViewById(R.id.regelma_igSwitch);
            // Toggling the switch records the mode and immediately swaps the visible rows between
            // series and single date.
            regelSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsRegel = isChecked;
                    hideRows();
                }
            });

            SegmentedGroup segmented15 = (SegmentedGroup) findViewById(R.id.segmented);

            segmented15.setTintColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
            // Maps each of the seven segment buttons to the weekday number that save compares with
            // Calendar.DAY_OF_WEEK. Button1 gives 1 and button7 gives 7.
            segmented15.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.button1: mRegelID = 1; break;
                        case R.id.button2: mRegelID = 2; break;
                        case R.id.button3: mRegelID = 3; break;
                        case R.id.button4: mRegelID = 4; break;
                        case R.id.button5: mRegelID = 5; break;
                        case R.id.button6: mRegelID = 6; break;
                        case R.id.button7: mRegelID = 7; break;
                    }
                }
            });
        }

        Button detailedDeleteButton = (Button) findViewById(R.id.buttonDetailedDeleteButton);

        // Only trainers get a working delete button and the cancellation toggle; for everyone else
        // the delete button is hidden and the toggle row has no click handler.
        if (AccountManager.sharedInstance().isTrainer()) {
            detailedDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressManager.sharedInstance().showProgress(DetailedTrainingActivity.this);
                    // Deletes the training on the server by "idTrainings" and the team id, with a
                    // progress indicator shown until the activity closes.
                    DatabaseHelper.removeTraining(mCurrentTraining.get("idTrainings"), AccountManager.sharedInstance().teamIdString(), DetailedTrainingActivity.this, new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> dataList) {
                            if (!success) {
                                ProgressManager.sharedInstance().dismissProgress();
                                return;
                            }
                            // After the delete succeeds, the same training is dropped from the
                            // cached season list, so screens built from AccountManager no longer
                            // show it.
                            for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                                if (season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason"))) {
                                    for (Trainings currentTraining : season.mTrainingsList) {
                                        if (currentTraining.getEntityIDInt() == Utilities.parseInt(mCurrentTraining.get("idTrainings"))) {
                                            // Removing inside the for-each is followed at once by
                                            // break. Continuing the loop after remove would make
                                            // the list iterator throw
                                            // ConcurrentModificationException.
                                            season.mTrainingsList.remove(currentTraining);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            // The progress indicator is dismissed and the activity finished one
                            // second (1000 ms) later, on the Timer's own thread rather than in the
                            // callback.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    ProgressManager.sharedInstance().dismissProgress();
                                    finish();
                                }
                            }, 1000);
                        }
                    });
                }
            });

            // Tapping the row toggles the cancelled state, which is encoded in "intensitaet". The
            // value -1 means cancelled and becomes 50; any other value becomes -1. loadData then
            // redraws the row colour and text. The change is only kept if the user saves.
            faelltAusRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentTraining != null) {
                        if (Utilities.parseInt(mCurrentTraining.get("intensitaet")) == -1) {
                            mCurrentTraining.put("intensitaet", Integer.toString(50));
                        } else {
                            mCurrentTraining.put("intensitaet", Integer.toString(-1));
                        }
                        loadData();
                    }
                }
            });
        } else {
            detailedDeleteButton.setVisibility(View.GONE);
        }

        // Each watcher passes its key as type, so a change in the "ort" field, for example, ends
        // up as mCurrentTraining.put("ort", text).
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String text, String type) {
                if (mCurrentTraining != null) {
                    mCurrentTraining.put(type, text);
                }
            }
        };

        // Visibility is set before loadData fills the rows. For an existing training mIsRegel is
        // still false here, so the date row is shown.
        hideRows();
        loadData();
    }

    /**
     * Shows either the recurring rows (weekday, start, end) or the single date row, never both,
     * based on mIsRegel. It is called once from onCreate and again on every switch change.
     */
    private void hideRows() {
        TableRow tagRow = (TableRow) findViewById(R.id.tagRow);
        TableRow startRow = (TableRow) findViewById(R.id.startRow);
        TableRow endRow = (TableRow) findViewById(R.id.endRow);
        TableRow dateRow = (TableRow) findViewById(R.id.dateRow);

        if (mIsRegel) {
            tagRow.setVisibility(View.VISIBLE);
            startRow.setVisibility(View.VISIBLE);
            endRow.setVisibility(View.VISIBLE);
            dateRow.setVisibility(View.GONE);
        } else {
            tagRow.setVisibility(View.GONE);
            startRow.setVisibility(View.GONE);
            endRow.setVisibility(View.GONE);
            dateRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AccountManager.sharedInstance().isTrainer()) {
            // The save item is inflated only for trainers, so non-trainers never reach save
            // through onOptionsItemSelected.
            MenuInflater menuInflater = new MenuInflater(getApplication());
            menuInflater.inflate(R.menu.menu_save, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow closes the screen without saving; any edits in mCurrentTraining
            // are discarded.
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

    /**
     * Fills every view from mCurrentTraining and, for trainers, attaches the pickers that edit it.
     * Calling it again (as the cancellation toggle does) reapplies the same values, and each call
     * attaches another text watcher to each field.
     */
    private void loadData() {
        Boolean isTrainer = AccountManager.sharedInstance().isTrainer();

        TextView faelltAusRowText = (TextView) findViewById(R.id.faelltAusRowText);
        TableRow faelltAusRow = (TableRow) findViewById(R.id.faelltAusRow);

        // An "intensitaet" of -1 marks a cancelled training: the row turns red with
        // R.string.fallt_aus. Any other value restores the rounded row background with
        // R.string.findet_statt.
        if (Utilities.parseInt(mCurrentTraining.get("intensitaet")) == -1) {
            faelltAusRow.setBackgroundColor(getResources().getColor(R.color.RED_COLOR));
            faelltAusRowText.setText(getString(R.string.fallt_aus));
        } else {
            faelltAusRow.setBackground(getResources().getDrawable(R.drawable.table_row_rounded_all));
            faelltAusRowText.setText(getString(R.string.findet_statt));
        }

        EditText durationTextEdit = (EditText) findViewById(R.id.textViewDetailedTrainingsDauer);
        // The watcher is attached before setText, so filling the field also fires the callback,
        // which writes the same value back into the map under its key.
        durationTextEdit.addTextChangedListener(new GenericTextWatcher("dauer", mTextWatcherCallback));
        durationTextEdit.setText(mCurrentTraining.get("dauer"));
        // Text fields stay read-only for non-trainers.
        durationTextEdit.setEnabled(isTrainer);

        EditText locationTextEdit = (EditText) findViewById(R.id.textViewDetailedTrainingOrt);
        locationTextEdit.addTextChangedListener(new GenericTextWatcher("ort", mTextWatcherCallback));
        locationTextEdit.setText(mCurrentTraining.get("ort"));
        locationTextEdit.setEnabled(isTrainer);

        EditText noticeTextEdit = (EditText) findViewById(R.id.textViewDetailedTrainingNotiz);
        noticeTextEdit.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        noticeTextEdit.setText(mCurrentTraining.get("notiz"));
        noticeTextEdit.setEnabled(isTrainer);

        EditText equipmentTextEdit = (EditText) findViewById(R.id.textViewDetailedTrainingItems);
        equipmentTextEdit.addTextChangedListener(new GenericTextWatcher("ausruestung", mTextWatcherCallback));
        equipmentTextEdit.setText(mCurrentTraining.get("ausruestung"));
        equipmentTextEdit.setEnabled(isTrainer);

        EditText shoesTextEdit = (EditText) findViewById(R.id.textViewDetailedTrainingShoes);
        shoesTextEdit.addTextChangedListener(new GenericTextWatcher("schuhe", mTextWatcherCallback));
        shoesTextEdit.setText(mCurrentTraining.get("schuhe"));
        shoesTextEdit.setEnabled(isTrainer);

        TextView startRowTextView = (TextView) findViewById(R.id.textViewstartRow);
        // The start and end rows show the series range in seconds, the unit that
        // getDateStringShort receives everywhere in this class.
        startRowTextView.setText(Utilities.sharedInstance().getDateStringShort(startDate.getTimeInMillis() / 1000));

        TextView endRowTextView = (TextView) findViewById(R.id.textViewendRow);
        endRowTextView.setText(Utilities.sharedInstance().getDateStringShort(endDate.getTimeInMillis() / 1000));


        TextView dateTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsDate);

        // A "datum" of 100 or less counts as unset. It is replaced with the current time in
        // seconds, for example 0 becomes System.currentTimeMillis() / 1000, and that value is
        // stored in the map, so saving keeps it.
        if (Double.parseDouble(mCurrentTraining.get("datum")) > 100) {
            dateTextView.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentTraining.get("datum"))));
        } else {
            Long currentTime = System.currentTimeMillis() / 1000;
            mCurrentTraining.put("datum", Long.toString(currentTime));
            dateTextView.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentTraining.get("datum"))));
        }

        TextView timeTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsTime);

        // Same unset check as the date above. After the date branch has run, "datum" is already
        // above 100 here, so the time is shown from the same value.
        if (Double.parseDouble(mCurrentTraining.get("datum")) > 100) {
            timeTextView.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(mCurrentTraining.get("datum"))));
        } else {
            Long currentTime = System.currentTimeMillis() / 1000;
            mCurrentTraining.put("datum", Long.toString(currentTime));
            timeTextView.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(mCurrentTraining.get("datum"))));
        }

        TextView prioTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsPrio);
        prioTextView.setText(Utilities.sharedInstance().getPriortatString(Utilities.parseInt(mCurrentTraining.get("prioritaet")), this));

        TextView intensiTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsIntensi);
        // Shown raw with a percent sign, so a cancelled training displays "-1 %".
        intensiTextView.setText(mCurrentTraining.get("intensitaet") + " %");

        TextView artTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsArt);
        artTextView.setText(Utilities.sharedInstance().getTrainingsartString(Utilities.parseInt(mCurrentTraining.get("art")), this));

        TextView shareLevelTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsShareLevel);
        shareLevelTextView.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTraining.get("shareLevel")), this));

        // The row pickers below exist only for trainers; for other users the rows show the values
        // but ignore taps.
        if (AccountManager.sharedInstance().isTrainer()) {
            TableRow startRow = (TableRow) findViewById(R.id.startRow);
            startRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start and end pickers open at today rather than at the current startDate or
                    // endDate.
                    long currentTime = System.currentTimeMillis();

                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), currentTime, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long date) {
                            Calendar calendar = Calendar.getInstance();
                            // The picker reports the chosen day in seconds, hence the
                            // multiplication by 1000. A fresh Calendar replaces startDate instead
                            // of changing the old one.
                            calendar.setTimeInMillis(date * 1000);

                            startDate = calendar;

                            TextView startRowTextView = (TextView) findViewById(R.id.textViewstartRow);
                            startRowTextView.setText(Utilities.sharedInstance().getDateStringShort(calendar.getTimeInMillis() / 1000));
                        }

                        @Override
                        public void onFinishedTime(int hour, int minute) {

                        }
                    });
                }
            });

            TableRow endRow = (TableRow) findViewById(R.id.endRow);
            endRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();

                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), currentTime, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long date) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date * 1000);

                            endDate = calendar;

                            TextView endRowTextView = (TextView) findViewById(R.id.textViewendRow);
                            endRowTextView.setText(Utilities.sharedInstance().getDateStringShort(calendar.getTimeInMillis() / 1000));
                        }

                        @Override
                        public void onFinishedTime(int hour, int minute) {

                        }
                    });
                }
            });

            TableRow dateRow = (TableRow) findViewById(R.id.dateRow);
            dateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();

                    // The date picker opens at the stored training time when "datum" is set (above
                    // 100), and at today otherwise.
                    if (Long.parseLong(mCurrentTraining.get("datum")) > 100) {
                        currentTime = Long.parseLong(mCurrentTraining.get("datum")) * 1000;
                    }

                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), currentTime, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long date) {
                            Calendar date_cal = Calendar.getInstance();
                            date_cal.setTimeInMillis(date * 1000);

                            Calendar time_cal = Calendar.getInstance();
                            time_cal.setTimeInMillis(Long.parseLong(mCurrentTraining.get("datum")) * 1000);

                            // Takes the year, month and day from the picked date and the hour and
                            // minute from the previous "datum", so picking a new day keeps the
                            // training's time. The result is stored back in seconds, and both the
                            // date and time labels are refreshed.
                            date_cal.set(date_cal.get(Calendar.YEAR), date_cal.get(Calendar.MONTH), date_cal.get(Calendar.DAY_OF_MONTH), time_cal.get(Calendar.HOUR_OF_DAY), time_cal.get(Calendar.MINUTE));
                            mCurrentTraining.put("datum", Long.toString(date_cal.getTimeInMillis() / 1000));

                            TextView dateTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsDate);
                            dateTextView.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentTraining.get("datum"))));

                            TextView timeTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsTime);
                            timeTextView.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(mCurrentTraining.get("datum"))));
                        }

                        @Override
                        public void onFinishedTime(int hour, int minute) {

                        }
                    });
                }
            });

            TableRow timeRow = (TableRow) findViewById(R.id.timeRow);
            timeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar date_cal = Calendar.getInstance();
                    // The time picker starts at the stored hour and minute, or at the current time
                    // when "datum" is unset.
                    if (Long.parseLong(mCurrentTraining.get("datum")) > 100) {
                        date_cal.setTimeInMillis(Long.parseLong(mCurrentTraining.get("datum")) * 1000);
                    }

                    DatePickerHelper.showTimePickerWithData(getSupportFragmentManager(), date_cal.get(Calendar.HOUR_OF_DAY), date_cal.get(Calendar.MINUTE), new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long date) {

                        }

                        @Override
                        public void onFinishedTime(int hour, int minute) {
                            Calendar date_cal = Calendar.getInstance();
                            date_cal.setTimeInMillis(Long.parseLong(mCurrentTraining.get("datum")) * 1000);

                            // Keeps the stored day and replaces only the hour and minute. For
                            // example, a "datum" on some day at 18:00 picked to 19:30 becomes the
                            // same day at 19:30, stored in seconds.
                            date_cal.set(date_cal.get(Calendar.YEAR), date_cal.get(Calendar.MONTH), date_cal.get(Calendar.DAY_OF_MONTH), hour, minute);

                            Long time = date_cal.getTimeInMillis() / 1000;

                            mCurrentTraining.put("datum", Long.toString(time));

                            TextView showTimeTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsTime);
                            showTimeTextView.setText(Utilities.sharedInstance().getTimeStringShort(time));
                        }
                    });
                }
            });

            TableRow prioRow = (TableRow) findViewById(R.id.prioRow);
            prioRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return Utilities.sharedInstance().getPriortatString(value, DetailedTrainingActivity.this);
                        }
                    };

                    // Priority is picked from the range 0 to 2. The formatter shows each number as
                    // the text from getPriortatString, and the chosen number is stored as a
                    // string.
                    int currentSet = Utilities.parseInt(mCurrentTraining.get("prioritaet"));

                    PickerHelper.showPicker(DetailedTrainingActivity.this, currentSet, 0, 2, formatter, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentTraining.put("prioritaet", Integer.toString(number));

                            TextView showPrioTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsPrio);
                            showPrioTextView.setText(Utilities.sharedInstance().getPriortatString(Utilities.parseInt(mCurrentTraining.get("prioritaet")), DetailedTrainingActivity.this));
                        }
                    });
                }
            });

            TableRow intensRow = (TableRow) findViewById(R.id.intensRow);
            intensRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return Integer.toString(value * 10) + " %";
                        }
                    };

                    // The stored intensity is a percentage and the picker works in tens from 1 to
                    // 10. For example, 70 opens at 7, and picking 8 stores "80". A stored 0 opens
                    // at 5, which shows as 50 %.
                    int currentSet = Utilities.parseInt(mCurrentTraining.get("intensitaet"));

                    if (currentSet == 0) {
                        currentSet = 5;
                    } else {
                        currentSet = currentSet / 10;
                    }

                    PickerHelper.showPicker(DetailedTrainingActivity.this, currentSet, 1, 10, formatter, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentTraining.put("intensitaet", Integer.toString(number * 10));

                            TextView showIntensiTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsIntensi);
                            showIntensiTextView.setText(mCurrentTraining.get("intensitaet") + " %");
                        }
                    });
                }
            });

            TableRow typeRow = (TableRow) findViewById(R.id.typeRow);
            typeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return Utilities.sharedInstance().getTrainingsartString(value, DetailedTrainingActivity.this);
                        }
                    };

                    // Training type ranges from 1 to 6, so an unset 0 opens the picker at 1
                    // instead of below its minimum.
                    int currentSet = Utilities.parseInt(mCurrentTraining.get("art"));
                    if (currentSet == 0) {
                        currentSet += 1;
                    }

                    PickerHelper.showPicker(DetailedTrainingActivity.this, currentSet, 1, 6, formatter, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentTraining.put("art", Integer.toString(number));

                            TextView showPrioTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsArt);
                            showPrioTextView.setText(Utilities.sharedInstance().getTrainingsartString(Utilities.parseInt(mCurrentTraining.get("art")), DetailedTrainingActivity.this));
                        }
                    });
                }
            });

            TableRow shareRow = (TableRow) findViewById(R.id.shareRow);
            shareRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share level picker supplies its own range and labels. Its result is
                    // stored as a string and shown through getShareLevelString.
                    int currentSet = Utilities.parseInt(mCurrentTraining.get("shareLevel"));

                    PickerHelper.showShareLevelPicker(DetailedTrainingActivity.this, currentSet, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentTraining.put("shareLevel", Integer.toString(number));

                            TextView showShareLevelTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsShareLevel);
                            showShareLevelTextView.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTraining.get("shareLevel")), DetailedTrainingActivity.this));
                        }
                    });
                }
            });
        }
    }

    private void save() {
        // Without both maps, or while the team id is 0, save returns without doing anything, and
        // the activity stays open.
        if (mCurrentTraining != null && mCurrentSeason != null) {
            if (AccountManager.sharedInstance().teamId() == 0) {
                return;
            }

            // Three paths: a recurring series (the switch is on and a weekday is picked), a single
            // insert for any other new training, or an update of an existing training.
            if (mNewTraining) {
                if (mIsRegel && mRegelID > 0) {
                    List<Trainings> trainingsList = new ArrayList<>();
                    Boolean notifyShareLevelPlayer = false;

                    // currentDay is a copy, so the set and add calls below leave startDate as
                    // picked for a later save.
                    Calendar currentDay         = (Calendar) startDate.clone();

                    // The end day counts whole, whatever the time of day it was picked at.
                    endDate.set(Calendar.HOUR_OF_DAY, 23);
                    endDate.set(Calendar.MINUTE, 59);
                    endDate.set(Calendar.SECOND, 59);
                    endDate.set(Calendar.MILLISECOND, 999);

                    // one training for every matching weekday between start and end date
                    while (endDate.after(currentDay)) {
                        // Steps one day at a time until currentDay passes the end day. On each
                        // matching weekday it adds a copy of the form data with its own timestamp.
                        int currentDayOfWeek = currentDay.get(Calendar.DAY_OF_WEEK);

                        if (currentDayOfWeek == mRegelID) {
                            HashMap<String, String> currentTraining = new HashMap<>();
                            // Each series entry copies the whole form map, so every training
                            // shares the duration, location, notes and share level, and differs
                            // only in "datum".
                            currentTraining.putAll(mCurrentTraining);

                            Calendar timeForDay = Calendar.getInstance();
                            timeForDay.setTimeInMillis(Long.parseLong(mCurrentTraining.get("datum")) * 1000);

                            int hour    = timeForDay.get(Calendar.HOUR_OF_DAY);
                            int minute  = timeForDay.get(Calendar.MINUTE);

                            int year    = currentDay.get(Calendar.YEAR);
                            int month   = currentDay.get(Calendar.MONTH);
                            int day     = currentDay.get(Calendar.DAY_OF_MONTH);

                            // Moves currentDay to the training's hour and minute, taken from
                            // "datum". Later days keep that time of day, since the loop only adds
                            // whole days afterwards.
                            currentDay.set(year, month, day, timeForDay.get(Calendar.HOUR_OF_DAY), timeForDay.get(Calendar.MINUTE));

                            Long timeStamp = Long.valueOf(currentDay.getTimeInMillis() / 1000);

                            currentTraining.put("datum", Long.toString(timeStamp));
                            currentTraining.put("Season_idSeason", mCurrentSeason.get("idSeason"));

                            trainingsList.add(new Trainings(currentTraining));

                            // All copies share one "shareLevel", so this flag is either set on the
                            // first match or never.
                            if (Utilities.parseInt(currentTraining.get("shareLevel")) >= 1) {
                                notifyShareLevelPlayer = true;
                            }
                        }

                        currentDay.add(Calendar.DATE, 1);
                    }

                    // An empty list, when no day in the range matches the weekday, skips the
                    // insert, and the activity stays open.
                    if (trainingsList.size() > 0) {
                        final Boolean finalShareLevelIsPlayer = notifyShareLevelPlayer;
                        Trainings.insertEntityArr(trainingsList, new Entity.PublicEntityInterface() {
                            @Override
                            public void onInsert(Entity entity) {

                            }

                            @Override
                            public void onInsertArr(List<Entity> insertedEntities) {
                                // Inserted entities are appended to the cached season so other
                                // screens see the new trainings without a reload. If the season is
                                // not in the cache, the activity just finishes. A failed insert
                                // shows the error and keeps the activity open.
                                if (insertedEntities != null) {
                                    Season season = null;
                                    for (Season currentSeason : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                                        if (currentSeason.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason"))) {
                                            season = currentSeason;
                                            break;
                                        }
                                    }

                                    if (season == null) {
                                        finish();
                                        return;
                                    }

                                    Boolean firstTime = true;
                                    for (Entity entity : insertedEntities) {
                                        // For the whole series only one team push is sent,
                                        // carrying the first inserted entity's id, and only when
                                        // the share level is 1 or more.
                                        if (finalShareLevelIsPlayer && firstTime) {
                                            firstTime = false;
                                            DatabaseHelper.sendPushNotificationTeam(getResources().getString(R.string.TrainingUpdate), 6, entity.getEntityID(), AccountManager.sharedInstance().teamIdString());
                                        }
                                        season.mTrainingsList.add((Trainings) entity);
                                    }
                                } else {
                                    ToastErrorCode.makeTextFromErrorCode(DetailedTrainingActivity.this, "", 700);
                                    return;
                                }

                                finish();
                            }

                            @Override
                            public void onGet(List<Entity> entityList) {

                            }
                        });
                    }
                } else {
                    // A single new training gets the season id as an attribute before insert,
                    // unlike the series path, which writes "Season_idSeason" into each copied map.
                    Trainings newTraining = new Trainings(mCurrentTraining);
                    newTraining.setAttribute(Trainings.TrainingsAttributes.Season_idSeason, mCurrentSeason.get("idSeason"));

                    newTraining.insertEntity(new Entity.PublicEntityInterface() {
                        @Override
                        public void onInsert(Entity entity) {
                            // On a successful insert, a push goes out when the share level is 1 or
                            // more, and the new entity is appended to its cached season. A null
                            // entity shows the error and keeps the activity open.
                            if (entity != null) {
                                if (Utilities.parseInt(newTraining.getAttribute(Trainings.TrainingsAttributes.shareLevel)) >= 1) {
                                    DatabaseHelper.sendPushNotificationTeam(getResources().getString(R.string.TrainingUpdate), 6, entity.getEntityID(), AccountManager.sharedInstance().teamIdString());
                                }

                                for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                                    if (season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason"))) {
                                        season.mTrainingsList.add((Trainings) entity);
                                        break;
                                    }
                                }
                            } else {
                                ToastErrorCode.makeTextFromErrorCode(DetailedTrainingActivity.this, "", 700);
                                return;
                            }

                            finish();
                        }

                        @Override
                        public void onInsertArr(List<Entity> insertedEntities) {

                        }

                        @Override
                        public void onGet(List<Entity> entityList) {

                        }
                    });
                }
            } else {
                // Updating an existing training: the edited map is wrapped in a new Trainings and
                // saved, with a progress indicator shown until the callback runs.
                ProgressManager.sharedInstance().showProgress(this);

                final Trainings newTraining = new Trainings(mCurrentTraining);
                newTraining.save(new Entity.SuccessEntityInterface() {
                    @Override
                    public void onSuccess(boolean success) {
                        if (!success) {
                            ProgressManager.sharedInstance().dismissProgress();
                            ToastErrorCode.makeTextFromErrorCode(DetailedTrainingActivity.this, "", 700);
                            return;
                        }
                        if (Utilities.parseInt(newTraining.getAttribute(Trainings.TrainingsAttributes.shareLevel)) >= 1) {
                            // The push carries the existing "idTrainings" from the map rather than
                            // an entity returned by the save.
                            DatabaseHelper.sendPushNotificationTeam(getResources().getString(R.string.TrainingUpdate), 6, mCurrentTraining.get("idTrainings"), AccountManager.sharedInstance().teamIdString());
                        }

                        for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
                            if (season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.get("idSeason"))) {
                                // Replaces the cached training's data with the saved entity map
                                // instead of swapping the list element, so other references to the
                                // cached object see the new values.
                                for (Trainings currentTraining : season.mTrainingsList) {
                                    if (currentTraining.getEntityIDInt() == Utilities.parseInt(mCurrentTraining.get("idTrainings"))) {
                                        currentTraining.setEntity(newTraining.getmEntityMap());
                                        break;
                                    }
                                }

                                break;
                            }
                        }

                        ProgressManager.sharedInstance().dismissProgress();
                        finish();
                    }
                });
            }
        }
    }
}
