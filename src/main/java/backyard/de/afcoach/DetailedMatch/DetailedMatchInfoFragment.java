/*
 * Shows and edits the details of one match inside a pager: onCreateView inflates the layout,
 * addControl wires editing listeners for trainers only, and loadData then copies the attributes of
 * the delegate's current match into the views. Edits go straight back into that Matches object
 * through setAttributeByKey, keyed by attribute names such as "ort" or "heimscore"; this fragment
 * does not upload them. The delegate must be set before the view is created, because both helpers
 * read delegate.getCurrentMatch() without a null check. Trainers can also delete the match on the
 * server, which prunes it from the cached season list and closes the activity, and a floating menu
 * opens the attendance screens for the match.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import backyard.de.Entities.Matches;
import backyard.de.Entities.Season;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.AttendenceActivity;
import backyard.de.afcoach.R;
import backyard.de.afcoach.onlineTeilnahmenActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for Match-Info
 */
public class DetailedMatchInfoFragment extends Fragment {

    /**
     * Kept for the whole lifetime of the fragment so that loadData, setScores and every picker
     * callback can look up views long after onCreateView has returned.
     */
    private View mContentView; // save contentView for lifetime of fragment
    private FloatingActionMenu mFabMenu;
    private AlertDialog mAlertDialog = null;
    /**
     * Shared by all ten text watchers from addControl; each watcher passes its attribute key, so
     * one callback can route any field's text into the matching attribute.
     */
    private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    /**
     * Pager adapter that supplies the match shown here and lets this page ask for the formation
     * page to be rebuilt when the player count or playing time changes.
     */
    private  DetailedMatchPagerAdapter delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button deleteButton;

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(backyard.de.afcoach.R.layout.fragment_detailedmatchinfo, container, false);

        // Fetches the current match on every text change instead of capturing it once, and
        // silently drops the edit when the delegate has no current match.
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String newString, String key) {
                if (delegate.getCurrentMatch() != null) {
                    delegate.getCurrentMatch().setAttributeByKey(key, newString);
                }
            }
        };

        deleteButton=  (Button) mContentView.findViewById(R.id.buttonDetailedDeleteButton);
        // Only trainers get a working delete button; all other roles have it removed from the
        // layout below.
        if (AccountManager.sharedInstance().isTrainer())
        {
            // Set Buttton lsiteners
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress indicator stays visible until the request fails or until the
                    // delayed finish below, so the user cannot act on a match that is being
                    // deleted.
                    ProgressManager.sharedInstance().showProgress(getActivity());
                    // The match is deleted on the server first. The local model is pruned only in
                    // the callback, once the request has succeeded.
                    DatabaseHelper.removeMatch(delegate.getCurrentMatch().getAttributeByKey("idMatches"), AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> downloadedEntities) {
                            // On failure the local model is left untouched and the user stays on
                            // the screen, only the progress indicator is dismissed.
                            if (!success) {
                                ProgressManager.sharedInstance().dismissProgress();
                                return;
                            }
                            // Delete from local model as well
                            seasonLoop:
                            for (Season currentSeason:AccountManager.sharedInstance().mTeamObject.mSeasonList)
                            {
                                // The match is looked up by its season id first, then by its own
                                // id, both parsed from the current match's attributes and compared
                                // with the cached entity ids.
                                if (currentSeason.getEntityIDInt() == Utilities.parseInt(delegate.getCurrentMatch().getAttributeByKey("Season_idSeason")))
                                {
                                    for (Matches currentMatch: currentSeason.mMatchesList)
                                    {
                                        if (currentMatch.getEntityIDInt() == Utilities.parseInt(delegate.getCurrentMatch().getAttributeByKey("idMatches")))
                                        {
                                            // Removing from the list inside a for-each loop is
                                            // allowed here only because the labelled break leaves
                                            // both loops right away, before the iterator is asked
                                            // for another element.
                                            currentSeason.mMatchesList.remove(currentMatch);
                                            break seasonLoop;
                                        }
                                    }

                                    // Not found Match
                                    break;
                                }
                            }

                            // A one-shot Timer waits 1000 ms, then cancels itself so its thread
                            // can end, dismisses the progress indicator and closes the hosting
                            // activity.
                            final Timer t = new Timer();
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    t.cancel();
                                    ProgressManager.sharedInstance().dismissProgress();
                                    getActivity().finish();
                                }
                            }, 1000);
                        }
                    });
                }
            });
        }
        else
        {
            deleteButton.setVisibility(View.GONE);
        }
        // addControl must run before loadData, so the listeners are already registered when
        // loadData fills the views; the first fill therefore already passes through the text
        // watchers and the switch listener.
        addControl();
        loadData();

        // Init FAB
        mFabMenu = (FloatingActionMenu)mContentView.findViewById(R.id.material_design_android_floating_action_menu);
        FloatingActionButton attendanceButton = (FloatingActionButton) mContentView.findViewById(R.id.material_design_floating_action_menu_item1);
        FloatingActionButton onlineButton = (FloatingActionButton) mContentView.findViewById(R.id.material_design_floating_action_menu_item2);

        // Fans see only the attendance entry of the floating menu.
        if (AccountManager.sharedInstance().isFan()) {
            onlineButton.setVisibility(View.GONE);
        }

        attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu without animation before the new activity starts.
                mFabMenu.close(false);
                Intent myIntent = new Intent(getActivity(), AttendenceActivity.class);
                // The match is handed over as its raw entity map under the key "currentMatch"; the
                // receiving activity gets the attributes, not the Matches object.
                myIntent.putExtra("currentMatch", delegate.getCurrentMatch().getmEntityMap());
                getActivity().startActivity(myIntent);
            }
        });
        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabMenu.close(false);
                Intent myIntent = new Intent(getActivity(), onlineTeilnahmenActivity.class);
                // Same hand-over as the attendance button, with the same extra key, for the online
                // attendance screen.
                myIntent.putExtra("currentMatch", delegate.getCurrentMatch().getmEntityMap());
                getActivity().startActivity(myIntent);
            }
        });

        return mContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public DetailedMatchPagerAdapter getDelegate() {
        return delegate;
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView, addControl and
     * loadData all dereference this field.
     */
    public void setDelegate(DetailedMatchPagerAdapter delegate) {
        this.delegate = delegate;
    }

    /*
        Private helper
    */

    private void loadData()
    {
        // TODO: Avoid yunecesarry commands if no changes, else animation here especially score changes

        if (mContentView == null)
        {
            // Guards calls made before onCreateView has inflated the layout, since every step
            // below looks up views in mContentView.
            return;
        }

        // Buttons only for Trainer
        TableLayout editRow = (TableLayout) mContentView.findViewById(R.id.tableGroup2);
        // Trainers edit; players see the fields read-only; fans additionally lose the whole
        // tableGroup2 section.
        boolean bIsEditable = true;
        if (!AccountManager.sharedInstance().isTrainer())
        {
            bIsEditable = false;

            if (AccountManager.sharedInstance().isFan())
            {
                editRow.setVisibility(View.GONE);
            }
        }
        else
        {
            // Set explicitly because loadData runs again whenever the home switch changes.
            editRow.setVisibility(View.VISIBLE);
        }
        Matches currentMatch = delegate.getCurrentMatch();

        TextView labelHome = (TextView) mContentView.findViewById(R.id.txtDetailedMatchInfoHome);
        TextView labelGuest = (TextView) mContentView.findViewById(R.id.txtDetailedMatchInfoVisitor);


        TextView labelHeim = (TextView) mContentView.findViewById(R.id.heimRowText);
        TextView labelGast = (TextView) mContentView.findViewById(R.id.gastRowText);

        TextView txtHeimScor = (TextView) mContentView.findViewById(R.id.detailedMatchtextViewHeimScore);
        TextView txtGastScor = (TextView) mContentView.findViewById(R.id.detailedMatchtextViewGastScore);
        boolean bHasScore = true;
        // A negative value in either score means no result yet, so both sides show "-"; for
        // example heimscore "2" with gastscore "-1" still shows "-" on both sides.
        if (Utilities.parseInt(currentMatch.getAttributeByKey("gastscore")) < 0 || Utilities.parseInt(currentMatch.getAttributeByKey("heimscore")) < 0 )
        {
            // No score so far
            txtHeimScor.setText("-");
            txtGastScor.setText("-");
            bHasScore = false;

        }
        if (bHasScore == true )
        {
            txtHeimScor.setText(currentMatch.getAttributeByKey("heimscore"));
            txtGastScor.setText(currentMatch.getAttributeByKey("gastscore"));
        }

        // Falls back to "?" when the team dictionary or its "name" entry is missing, so the labels
        // never show an empty own team.
        String ownteamString = "?";
        if ((AccountManager.sharedInstance().getTeamDic() != null) && (AccountManager.sharedInstance().getTeamDic().get("name") != null)) {
            ownteamString = (String) AccountManager.sharedInstance().getTeamDic().get("name");
        }

        // Only the value 1 puts the own team on the home side; for any other value the opponent
        // stored in "gegner" fills the home labels and the own team the guest labels.
        if (Utilities.parseInt(currentMatch.getAttributeByKey("heimspiel")) == 1 ) {
            labelHome.setText(ownteamString);
            labelGuest.setText(currentMatch.getAttributeByKey("gegner"));
            labelHeim.setText(ownteamString);
            labelGast.setText(currentMatch.getAttributeByKey("gegner"));
        }
        else {
            labelGuest.setText(ownteamString);
            labelHome.setText(currentMatch.getAttributeByKey("gegner"));
            labelGast.setText(ownteamString);
            labelHeim.setText(currentMatch.getAttributeByKey("gegner"));
        }

        // Each edit field is filled from its attribute and enabled only for trainers; the same
        // EditText variable is reused for all ten fields.
        EditText editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewOrt);
        editText.setText(currentMatch.getAttributeByKey("ort"));
        editText.setEnabled(bIsEditable);


        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewGegner);
        editText.setText(currentMatch.getAttributeByKey("gegner")); // TODO: Select team
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewSchiedsrichter);
        editText.setText(currentMatch.getAttributeByKey("schiedsrichter"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewNotiz);
        editText.setText(currentMatch.getAttributeByKey("notiz"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewAbwehr);
        editText.setText(currentMatch.getAttributeByKey("verhalten_abwehr"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewMittelfeld);
        editText.setText(currentMatch.getAttributeByKey("verhalten_mittelfeld"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewSturm);
        editText.setText(currentMatch.getAttributeByKey("verhalten_sturm"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewStandards);
        editText.setText(currentMatch.getAttributeByKey("verhalten_standards"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewVorbereitung);
        editText.setText(currentMatch.getAttributeByKey("vorbereitung"));
        editText.setEnabled(bIsEditable);

        editText = (EditText)mContentView.findViewById(R.id.detailedMatchtextViewZiel);
        editText.setText(currentMatch.getAttributeByKey("spiel_ziel"));
        editText.setEnabled(bIsEditable);

        Switch heimSpielSwitch = (Switch)mContentView.findViewById(R.id.switchHeimspiel);
        heimSpielSwitch.setEnabled(bIsEditable);
        // Any value other than 0 checks the switch. If the checked state differs from the layout
        // default, setChecked fires the listener from addControl, which writes the same value back
        // and re-runs loadData; in that nested call setChecked no longer changes the state, so
        // there is no further recursion.
        boolean bSwitchChecked = (Utilities.parseInt(currentMatch.getAttributeByKey("heimspiel")) == 0)?false:true;
        heimSpielSwitch.setChecked(bSwitchChecked);

        TextView txtViewDate = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewDate);

        // "spielbeginn" holds seconds since the epoch; values of 100 or less count as unset and
        // are replaced by the current time in seconds, which also writes that value into the
        // match.
        if (Double.parseDouble(currentMatch.getAttributeByKey("spielbeginn")) > 100) {
            txtViewDate.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(currentMatch.getAttributeByKey("spielbeginn"))));
        }
        else
        {
            currentMatch.setAttributeByKey("spielbeginn", Long.toString(System.currentTimeMillis()/1000));
            txtViewDate.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(currentMatch.getAttributeByKey("spielbeginn"))));
        }

        // The same "spielbeginn" value is shown again, here formatted as time of day only.
        txtViewDate = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewSpielbeginn);
        if (Double.parseDouble(currentMatch.getAttributeByKey("spielbeginn")) > 100)
        {
            // Use only time here
            txtViewDate.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(currentMatch.getAttributeByKey("spielbeginn"))));
        }
        else
        {
            currentMatch.setAttributeByKey("spielbeginn", Long.toString(System.currentTimeMillis()/1000));
            txtViewDate.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(currentMatch.getAttributeByKey("spielbeginn"))));
        }

        txtViewDate = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewTreffpunkt);
        // "treffpunkt" follows the same rule: seconds since the epoch, and 100 or less is replaced
        // by the current time and written back to the match.
        if (Double.parseDouble(currentMatch.getAttributeByKey("treffpunkt")) > 100)
        {
            // Use only time here
            txtViewDate.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(currentMatch.getAttributeByKey("treffpunkt"))));
        }
        else
        {
            currentMatch.setAttributeByKey("treffpunkt", Long.toString(System.currentTimeMillis()/1000));
            txtViewDate.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(currentMatch.getAttributeByKey("treffpunkt"))));
        }




        TextView txtViewTyp = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewAnzahlSpieler);
        txtViewTyp.setText(currentMatch.getAttributeByKey("anzahlFeldspieler"));

        txtViewTyp = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewSpielart);
        // The stored "art" number is turned into display text by Utilities; the same conversion is
        // used by the picker in addControl.
        txtViewTyp.setText(Utilities.sharedInstance().getSpielartString(Utilities.parseInt(currentMatch.getAttributeByKey("art")),getActivity()));


        txtViewTyp = (TextView)mContentView.findViewById(R.id.textViewDetailedTrainingsShareLevel);
        // Shows the share level as text using the same conversion as the share picker callback.
        txtViewTyp.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(currentMatch.getAttributeByKey("shareLevel")),getActivity()));

        txtViewTyp = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewSpielzeit);
        txtViewTyp.setText(currentMatch.getAttributeByKey("spielzeit"));



    }

    /**
     * Registers all editing listeners; for non-trainers it returns before any listener exists, so
     * their rows and fields stay inert.
     */
    private void addControl()
    {
        // Only if trainer can edit
        if (!AccountManager.sharedInstance().isTrainer())
        {
            return;
        }
        // Captured once, so every listener below edits the match that was current when the view
        // was built, unlike the text watcher callback, which asks the delegate each time.
        final Matches mCurrentMatch = delegate.getCurrentMatch();
        // Set listener to get str values
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewOrt)).addTextChangedListener(new GenericTextWatcher("ort", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewGegner)).addTextChangedListener(new GenericTextWatcher("gegner", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewSchiedsrichter)).addTextChangedListener(new GenericTextWatcher("schiedsrichter", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewNotiz)).addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewAbwehr)).addTextChangedListener(new GenericTextWatcher("verhalten_abwehr", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewMittelfeld)).addTextChangedListener(new GenericTextWatcher("verhalten_mittelfeld", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewSturm)).addTextChangedListener(new GenericTextWatcher("verhalten_sturm", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewStandards)).addTextChangedListener(new GenericTextWatcher("verhalten_standards", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewVorbereitung)).addTextChangedListener(new GenericTextWatcher("vorbereitung", mTextWatcherCallback));
        ((EditText)mContentView.findViewById(R.id.detailedMatchtextViewZiel)).addTextChangedListener(new GenericTextWatcher("spiel_ziel", mTextWatcherCallback));

        // Toggling stores 1 or 0 in "heimspiel" and re-runs loadData, because the home and guest
        // labels swap with this value.
        Switch heimSpielSwitch = (Switch)mContentView.findViewById(R.id.switchHeimspiel);
        heimSpielSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCurrentMatch.setAttributeByKey("heimspiel", Integer.toString((isChecked == true)?1:0));
                // Update
                loadData();
            }
        });


        ((TableRow)mContentView.findViewById(R.id.dateRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today unless a valid "spielbeginn" is stored; stored seconds
                // are multiplied by 1000 because the picker takes milliseconds.
                long currentMilis = System.currentTimeMillis();
                if (Long.parseLong(mCurrentMatch.getAttributeByKey("spielbeginn")) > 100)
                {
                    // valid date set
                    currentMilis = Long.parseLong(mCurrentMatch.getAttributeByKey("spielbeginn")) * 1000;

                }
                DatePickerHelper.showDatePickerWithData(getFragmentManager(), currentMilis, new DatePickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedDate(long selectedDate) {
                        // The picker's result replaces the whole "spielbeginn" value and is shown
                        // as a short date.
                        mCurrentMatch.setAttributeByKey("spielbeginn", Long.toString(selectedDate));
                        TextView txtViewDate = (TextView) mContentView.findViewById(R.id.detailedMatchtextViewDate);
                        txtViewDate.setText(Utilities.sharedInstance().getDateStringShort(selectedDate));
                    }

                    @Override
                    public void onFinishedTime(int hour, int mins) {
                        // Not used here
                    }


                });
            }
        });

        // TIME

        // Set listener
        ((TableRow)mContentView.findViewById(R.id.spielbeginnRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts from now and, when a valid "spielbeginn" exists, from that stored moment,
                // so the time picker opens at the current hour and minute of the match.
                Calendar setUpDate = Calendar.getInstance();
                if (Long.parseLong(mCurrentMatch.getAttributeByKey("spielbeginn")) > 100)
                {
                    // Valid seconds value
                    setUpDate.setTimeInMillis(Long.parseLong(mCurrentMatch.getAttributeByKey("spielbeginn")) * 1000);
                }
                DatePickerHelper.showTimePickerWithData(getFragmentManager(), setUpDate.get(Calendar.HOUR_OF_DAY), setUpDate.get(Calendar.MINUTE), new DatePickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedDate(long selectedDate) {
                        // Now not needed
                    }

                    @Override
                    public void onFinishedTime(int hour, int mins) {

                        // Keeps the stored year, month and day and replaces only hour and minute;
                        // seconds and milliseconds carry over from the stored value. Picking 14:30
                        // therefore moves the match to 14:30 on its existing day.
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.setTimeInMillis( Long.parseLong(mCurrentMatch.getAttributeByKey("spielbeginn")) * 1000);
                        newCalendar.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), hour, mins);

                        // Divided by 1000 so the stored value stays in seconds, matching what
                        // loadData and the date picker expect.
                        long microSecDate = newCalendar.getTimeInMillis() / 1000;
                        mCurrentMatch.setAttributeByKey("spielbeginn", Long.toString(microSecDate));


                        TextView txtViewDate = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewSpielbeginn);
                        txtViewDate.setText(Utilities.sharedInstance().getTimeStringShort(microSecDate));
                    }
                });
            }
        });

        // Set listener for meetingtime
        ((TableRow)mContentView.findViewById(R.id.treffpunktRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the kick-off time, applied to the meeting time in "treffpunkt".
                Calendar setUpDate = Calendar.getInstance();
                if (Long.parseLong(mCurrentMatch.getAttributeByKey("treffpunkt")) > 100)
                {
                    // Valid seconds value
                    setUpDate.setTimeInMillis(Long.parseLong(mCurrentMatch.getAttributeByKey("treffpunkt")) * 1000);
                }
                DatePickerHelper.showTimePickerWithData(getFragmentManager(), setUpDate.get(Calendar.HOUR_OF_DAY), setUpDate.get(Calendar.MINUTE), new DatePickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedDate(long selectedDate) {
                        // Now not needed
                    }

                    @Override
                    public void onFinishedTime(int hour, int mins) {

                        // Keeps the stored date of "treffpunkt" and replaces only hour and minute
                        // before storing the result in seconds again.
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.setTimeInMillis( Long.parseLong(mCurrentMatch.getAttributeByKey("treffpunkt")) * 1000);
                        newCalendar.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), hour, mins);

                        long microSecDate = newCalendar.getTimeInMillis() / 1000;
                        mCurrentMatch.setAttributeByKey("treffpunkt", Long.toString(microSecDate));


                        TextView txtViewDate = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewTreffpunkt);
                        txtViewDate.setText(Utilities.sharedInstance().getTimeStringShort(microSecDate));
                    }
                });
            }
        });

        ((TableRow)mContentView.findViewById(R.id.typeRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Makes the number picker show the match-type text for each value instead of the
                // raw number.
                NumberPicker.Formatter formatter = new NumberPicker.Formatter(){
                    public String format(int value){
                        return Utilities.sharedInstance().getSpielartString(value, getActivity());
                    }
                };

                int i = Utilities.parseInt(mCurrentMatch.getAttributeByKey("art"));
                // A stored 0 is raised to 1 so the initial value lies inside the picker range of 1
                // to 7.
                if (i == 0)
                {
                    i+=1;
                }

                PickerHelper.showPicker(getContext(), i, 1, 7, formatter, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int selectedNumber) {


                        // Stores the chosen type and refreshes only its own label, not the whole
                        // page.
                        mCurrentMatch.setAttributeByKey("art", Integer.toString(selectedNumber));
                        TextView txtViewDate = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewSpielart);
                        txtViewDate.setText(Utilities.sharedInstance().getSpielartString(Utilities.parseInt(mCurrentMatch.getAttributeByKey("art")), getActivity()));

                    }
                });
            }
        });

        ((TableRow)mContentView.findViewById(R.id.shareRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current share level is passed as the starting value; the share picker
                // decides the valid range.
                int i = Utilities.parseInt(mCurrentMatch.getAttributeByKey("shareLevel"));

                PickerHelper.showShareLevelPicker(getActivity(), i, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int selectedNumber) {

                         mCurrentMatch.setAttributeByKey("shareLevel", Integer.toString(selectedNumber));
                        TextView txtViewDate = (TextView)mContentView.findViewById(R.id.textViewDetailedTrainingsShareLevel);
                        txtViewDate.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentMatch.getAttributeByKey("shareLevel")), getActivity()));

                    }
                });
            }
        });

        // Heim Score
        ((TableRow)mContentView.findViewById(R.id.heimRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i = Utilities.parseInt(mCurrentMatch.getAttributeByKey("heimscore"));

                // The picker starts one above the stored score, so an unset score of -1 opens at
                // 0.
                PickerHelper.showNumberPickerWithNumber(getContext(), i + 1, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int selectedNumber) {

                        boolean bKeepValueBack = true;
                        // A negative selection means the result should be removed; setScores then
                        // receives true and clears both scores, not just the home score.
                        if (selectedNumber < 0)
                        {
                            // Keep back to result editing
                            bKeepValueBack = false;
                        }
                        // The guest score is read fresh from the match so that setScores sees both
                        // current values.
                        setScores(selectedNumber, Utilities.parseInt(mCurrentMatch.getAttributeByKey("gastscore")), !bKeepValueBack);

                    }
                });
            }
        });

        // Gast Score
        ((TableRow)mContentView.findViewById(R.id.gastRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Utilities.parseInt(mCurrentMatch.getAttributeByKey("gastscore"));

                // Mirrors the home score row: starts one above the stored guest score, so -1 opens
                // at 0.
                PickerHelper.showNumberPickerWithNumber(getContext(), i + 1, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int selectedNumber) {

                        boolean bKeepValueBack = true;
                        if (selectedNumber < 0)
                        {
                            // Keep back to result editing
                            bKeepValueBack = false;
                        }
                        // A negative guest selection also clears both scores through setScores.
                        setScores(Utilities.parseInt(mCurrentMatch.getAttributeByKey("heimscore")), selectedNumber, !bKeepValueBack);

                    }
                });
            }
        });

        // Anzahl Spieler
        ((TableRow)mContentView.findViewById(R.id.anzahlSpielerRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Utilities.parseInt(mCurrentMatch.getAttributeByKey("anzahlFeldspieler"));

                // The player count is limited to 5 through 11; after storing it, the formation
                // page is rebuilt because it depends on this count.
                PickerHelper.showNumberPickerWithNumber(getContext(), i, 5, 11, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int selectedNumber) {

                        mCurrentMatch.setAttributeByKey("anzahlFeldspieler", Integer.toString(selectedNumber));
                        TextView txtView = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewAnzahlSpieler);
                        txtView.setText(mCurrentMatch.getAttributeByKey("anzahlFeldspieler"));

                        // Refrehs
                        delegate.reloadFormationPage();

                    }
                });
            }
        });

        // spielzeit
        ((TableRow)mContentView.findViewById(R.id.anzahlSpielzeitRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Utilities.parseInt(mCurrentMatch.getAttributeByKey("spielzeit"));

                // Playing time is limited to 2 through 45 and also triggers a rebuild of the
                // formation page.
                PickerHelper.showNumberPickerWithNumber(getContext(), i, 2, 45, new PickerHelper.CallbackInterface() {
                    @Override
                    public void onFinishedNumber(int selectedNumber) {

                        mCurrentMatch.setAttributeByKey("spielzeit", Integer.toString(selectedNumber));
                        TextView txtView = (TextView)mContentView.findViewById(R.id.detailedMatchtextViewSpielzeit);
                        txtView.setText(mCurrentMatch.getAttributeByKey("spielzeit"));

                        // Reload formation
                        delegate.reloadFormationPage();

                    }
                });
            }
        });

    }

    /**
     * Writes both scores into the match and refreshes their labels. In clear mode both become -1,
     * which loadData and this method show as "-". Otherwise a single negative side is raised to 0
     * once the other side is set: with no result yet (-1, -1), choosing 2 for home stores 2:0.
     */
    private void setScores(int newHeimScore, int newGastScore, boolean bUnregisterMode)
    {
        // Add scor value
        TextView heimScore = (TextView) mContentView.findViewById(R.id.detailedMatchtextViewHeimScore);
        TextView gastScore = (TextView) mContentView.findViewById(R.id.detailedMatchtextViewGastScore);

        Matches currentMatch = delegate.getCurrentMatch();


        if (bUnregisterMode == true)
        {
            newHeimScore = -1;
            newGastScore = -1;
        }
        else
        {
            // Lock -1
            if ((newHeimScore < 0) && (newGastScore >= 0))
            {
                // Heim in minus
                newHeimScore = 0;
            }
            else if ((newHeimScore >= 0) && (newGastScore < 0))
            {
                // Gast in minus
                newGastScore = 0;
            }
        }

        currentMatch.setAttributeByKey("heimscore", Integer.toString(newHeimScore));
        currentMatch.setAttributeByKey("gastscore", Integer.toString(newGastScore));


        // Both scores negative shows "-" on both sides, the same display rule loadData uses for a
        // match without a result.
        if ((newHeimScore < 0) && (newGastScore < 0))
        {
            heimScore.setText("-");
            gastScore.setText("-");
        }
        else
        {
            heimScore.setText(currentMatch.getAttributeByKey("heimscore"));
            gastScore.setText(currentMatch.getAttributeByKey("gastscore"));
        }
    }

}
