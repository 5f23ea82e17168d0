/*
 * Lets the user create a season for the current team. onCreateView takes a fresh season map from
 * DatabaseHelper.getNewSaison() and wires the save button. loadData fills the form from that map
 * and binds text watchers, date pickers and the share-level picker back into it. save checks the
 * map, inserts the season through DatabaseHelper and, on success, adds a Season object to the
 * account's team and finishes the host activity. mCurrentSeason is the one piece of state that all
 * these callbacks read and write. loadData uses mContentView and mTextWatcherCallback, so it must
 * run after onCreateView.
 */
package backyard.de.afcoach.Intro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import backyard.de.Entities.Season;
import backyard.de.Entities.Team;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import java.util.HashMap;
import java.util.List;

public class IntroFragmentSeason extends SlideFragment
{
    //Vars
    private View mContentView;
    //settings
    private Boolean   mCanGoForward = false;

    /**
     * Season values as strings, keyed by the names used below ("name", "liga", "notiz",
     * "startdatum", "enddatum", "shareLevel", "Team_idTeam", and "idSeason" after saving); null
     * until onCreateView runs.
     */
    private HashMap<String, String> mCurrentSeason = null;

    //static func
    public static IntroFragmentSeason newInstance()
    {
        return new IntroFragmentSeason();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.intro_fragment_season, container, false);

        //Load content
        mCurrentSeason = DatabaseHelper.getNewSaison();

        // Each GenericTextWatcher calls this with the key it was created for, so every edited
        // field writes its text straight into the season map under that key.
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback()
        {
            @Override
            public void onTextChanged(String  newText, String forKey)
            {
                if (mCurrentSeason != null) mCurrentSeason.put(forKey, newText);
            }
        };

        //Save
        Button button = (Button) mContentView.findViewById(R.id.saveButton);
        // Saving is the only action on this slide: forward and backward navigation both report
        // false.
        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                save();
            }
        });

        //return
        return mContentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }



    //Settings
    public boolean canGoForward()
    {
        // Nothing in this class sets the flag to true, so this returns false; the slide is left
        // when save() finishes the activity.
        return mCanGoForward;
    }
    public boolean canGoBackward()
    {
        return false;
    }




    //Load
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    /**
     * Must be called after onCreateView, because it reads the inflated view and the watcher
     * callback and writes into mCurrentSeason, which must be non-null. It adds the team id to the
     * map only when the account's team id is non-zero.
     */
    public void loadData()
    {
        //Set team id
        if (AccountManager.sharedInstance().teamId() != 0) mCurrentSeason.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());

        // The watcher is attached before setText, so setting the initial text also passes through
        // the callback under the same key.
        final EditText mName = (EditText) mContentView.findViewById(R.id.textViewDetailedSaisonName);
        mName.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
        mName.setText(mCurrentSeason.get("name"));
        mName.setEnabled(true);

        final EditText mDescription = (EditText) mContentView.findViewById(R.id.textViewDetailedSaisonLiga);
        mDescription.addTextChangedListener(new GenericTextWatcher("liga", mTextWatcherCallback));
        mDescription.setText(mCurrentSeason.get("liga"));
        mDescription.setEnabled(true);

        final EditText mNotiz = (EditText) mContentView.findViewById(R.id.textViewDetailedTrainingNotiz);
        mNotiz.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        mNotiz.setText(mCurrentSeason.get("notiz"));
        mNotiz.setEnabled(true);

        TextView mDateDate = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsDate);
        // "startdatum" must hold a numeric string, or parseDouble throws. A value of 100 or less
        // counts as unset and is replaced by the current time in seconds. For example, "0" is
        // replaced by 1,234,567 when currentTimeMillis is 1,234,567,890.
        Double timestamp   = java.lang.Double.parseDouble(mCurrentSeason.get("startdatum"));
        // Seconds since the epoch, computed once so that both default dates below get the same
        // value.
        Long currentTime = System.currentTimeMillis()/1000;
        if (timestamp > 100) mDateDate.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("startdatum"))));
        else
        {
            mCurrentSeason.put("startdatum", Long.toString(currentTime));
            mDateDate.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("startdatum"))));
        }

        TextView mDateTime = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsTime);
        // The same rule applies to "enddatum": a value of 100 or less is replaced by the shared
        // currentTime.
        timestamp   = java.lang.Double.parseDouble(mCurrentSeason.get("enddatum"));
        if (timestamp > 100) mDateTime.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("enddatum"))));
        else
        {
            mCurrentSeason.put("enddatum", Long.toString(currentTime));
            mDateTime.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentSeason.get("enddatum"))));
        }

        // The team name label is filled only when the account has a team object; otherwise it
        // keeps its layout text.
        if (AccountManager.sharedInstance().getTeam() != null)
        {
            TextView mTeam = (TextView) mContentView.findViewById(R.id.textViewDetailedSeasonTeamName);
            mTeam.setText(AccountManager.sharedInstance().getTeam().getAttribute(Team.TeamAttributes.name));
        }

        TextView shareLevel = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsShareLevel);
        // The stored share level is parsed with Utilities.parseInt and turned into a display
        // string using the activity as context.
        shareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentSeason.get("shareLevel")),(getActivity())));


        // Tapping the date row opens a date picker preset to the stored start date.
        TableRow dateRow = (TableRow) mContentView.findViewById(R.id.dateRow);
        dateRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long currentTime = System.currentTimeMillis();
                // Stored dates are in seconds and the picker is given seconds × 1000, so "1234567"
                // opens at 1,234,567,000. parseLong needs a whole number here, which the values
                // written by loadData are. A stored value of 100 or less falls back to the current
                // time in milliseconds, matching the threshold used in loadData.
                long dateForDate = Long.parseLong(mCurrentSeason.get("startdatum")) * 1000;
                if (Long.parseLong(mCurrentSeason.get("startdatum")) <= 100) dateForDate = currentTime;
                DatePickerHelper.showDatePickerWithData(getActivity().getSupportFragmentManager(), dateForDate, new DatePickerHelper.CallbackInterface()
                {
                    @Override
                    public void onFinishedDate(long date)
                    {
                        // The picked value is stored as given and shown in the start-date label.
                        mCurrentSeason.put("startdatum", Long.toString(date));
                        TextView mDateDate = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsDate);
                        mDateDate.setText(Utilities.sharedInstance().getDateStringShort(date));
                    }

                    // Only the date matters for a season, so a picked time is ignored.
                    @Override
                    public void onFinishedTime(int hour, int minute)
                    {

                    }
                });
            }
        });


        // Despite its id, this row and its label handle the end date ("enddatum"), with the same
        // ×1000 and ≤100 rules as the start row.
        TableRow timeRow = (TableRow) mContentView.findViewById(R.id.timeRow);
        timeRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long currentTime = System.currentTimeMillis();
                long dateForDate = Long.parseLong(mCurrentSeason.get("enddatum")) * 1000;
                if (Long.parseLong(mCurrentSeason.get("enddatum")) <= 100) dateForDate = currentTime;
                DatePickerHelper.showDatePickerWithData(getActivity().getSupportFragmentManager(), dateForDate, new DatePickerHelper.CallbackInterface()
                {
                    @Override
                    public void onFinishedDate(long date)
                    {
                        mCurrentSeason.put("enddatum", Long.toString(date));
                        TextView mDateDate = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsTime);
                        mDateDate.setText(Utilities.sharedInstance().getDateStringShort(date));
                    }

                    @Override
                    public void onFinishedTime(int hour, int minute)
                    {

                    }
                });
            }
        });


        TableRow shareRow = (TableRow) mContentView.findViewById(R.id.shareRow);
        shareRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens at the currently stored level.
                int currentLevel  = Utilities.parseInt(mCurrentSeason.get("shareLevel"));

                PickerHelper.showShareLevelPicker(getActivity(), currentLevel, new PickerHelper.CallbackInterface()
                {
                    @Override
                    public void onFinishedNumber(int id)
                    {
                        // The chosen level replaces the stored one, and the label is redrawn from
                        // the map so the text and the stored value match.
                        mCurrentSeason.put("shareLevel", Integer.toString(id));

                        TextView shareLevel = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsShareLevel);
                        shareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentSeason.get("shareLevel")),(getActivity())));
                    }
                });
            }
        });

    }




    /**
     * Save all
     */
    private void save()
    {

        // Checks run in order: a map exists, the name is long enough, and a team id is present.
        // Only then is anything sent.
        if (mCurrentSeason == null)
        {
            return;
        }

        // The name needs at least 4 characters: "Liga" passes and "Abc" shows the error dialog,
        // whose OK button only closes it.
        if (mCurrentSeason.get("name") == null || mCurrentSeason.get("name").length() < 4)
        {
            new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialogStyle))
                    .setTitle(getText(R.string.Fehler))
                    .setMessage(getText(R.string.bitte_gib_einen_namen_ein))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }).show();

            return;
        }

        // Returns without any message when the map has no team id; loadData adds one only for a
        // non-zero account team id.
        if (mCurrentSeason.get("Team_idTeam") == null)
        {
            return;
        }

        //Show Progress
        ProgressManager.sharedInstance().showProgress(getActivity());

        // The progress indicator shown just before is dismissed first thing in this callback,
        // whatever the outcome.
        DatabaseHelper.insertSeason(mCurrentSeason, mCurrentSeason.get("Team_idTeam"), this.getActivity(), new DatabaseHelper.CallbackInterface()
        {
            @Override
            public void onDownloadFinished(Boolean bSuccess, List<HashMap<String, String>> mResultData)
            {
                //Hide progress
                ProgressManager.sharedInstance().dismissProgress();

                // Success needs a non-empty result. The first row's "id" becomes the season's
                // "idSeason" before the Season object is built from the map.
                if (bSuccess && mResultData.size() > 0)
                {
                    HashMap<String, String> mData = mResultData.get(0);
                    mCurrentSeason.put("idSeason", mData.get("id"));

                    //SeasonObject
                    Season mSeason = new Season(mCurrentSeason);

                    //TeamObject
                    mSeason.mTeam = AccountManager.sharedInstance().mTeamObject;
                    // Adds the new season to the account's team list in memory, so the team object
                    // in AccountManager must be non-null here.
                    AccountManager.sharedInstance().mTeamObject.mSeasonList.add(mSeason);

                    // Result code 2 and finish() hand control back to whatever launched the intro
                    // activity.
                    getActivity().setResult(2);
                    getActivity().finish();
                }
                else
                {
                    // On failure the user sees a permission message when the account lacks club
                    // permissions, otherwise error code 700.
                    if(AccountManager.sharedInstance().hasNoClubPermissions())
                    {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.keinePermission), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else
                    {
                        ToastErrorCode.makeTextFromErrorCode(700);
                    }
                }
            }
        });
    }
}
