/*
 * Creates a team. onCreateView seeds a team map with defaults, wires the save button and calls
 * loadData to fill the form and bind the name watcher and share-level picker back into the map.
 * save hides the keyboard, checks the name, inserts the team through DatabaseHelper and, on
 * success, registers it with AccountManager. It then enables forward navigation, has
 * AFIntroActivity load the season slide and advances to it. mCurrentTeam is the state shared by
 * all these callbacks.
 */
package backyard.de.afcoach.Intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import java.util.HashMap;
import java.util.List;

public class IntroFragmentTeam extends SlideFragment
{
    //Vars
    private View mContentView = null;
    //settings
    private Boolean   mCanGoForward = false;

    /**
     * Team values as strings ("name", "logo", "shareLevel", and "idTeam" after saving).
     */
    private HashMap<String, String> mCurrentTeam = null;

    //static func
    public static IntroFragmentTeam newInstance()
    {
        return new IntroFragmentTeam();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.intro_fragment_team, container, false);

        //Load content
        mCurrentTeam = new HashMap<>();
        // Defaults are share level "1", an empty logo and an empty name. An empty name fails the
        // length check in save() until the user types one.
        mCurrentTeam.put("shareLevel", "1");
        mCurrentTeam.put("logo", "");
        mCurrentTeam.put("name", "");


        // The name watcher writes edits into the team map under the key "name".
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback()
        {
            @Override
            public void onTextChanged(String  newText, String forKey)
            {
                if (mCurrentTeam != null) mCurrentTeam.put(forKey, newText);
            }
        };

        //Save
        Button button = (Button) mContentView.findViewById(R.id.saveButton);
        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                save();
            }
        });


        // Runs after the callback is assigned, because loadData passes mTextWatcherCallback to the
        // watcher; calling it earlier would hand over null.
        loadData();

        //return
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    //Settings
    public boolean canGoForward()
    {
        // Returns false until save() succeeds and sets the flag.
        return mCanGoForward;
    }
    public boolean canGoBackward()
    {
        return false;
    }




    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

    private void loadData()
    {

        final EditText mName = (EditText) mContentView.findViewById(R.id.textViewDetailedSaisonName);
        mName.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
        mName.setText(mCurrentTeam.get("name"));
        mName.setEnabled(true);

        TextView shareLevel = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsShareLevel);
        shareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTeam.get("shareLevel")),(getActivity())));


        //Do listener
        TableRow shareRow = (TableRow) mContentView.findViewById(R.id.shareRow);
        shareRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens at the stored level, which is 1 by default.
                int currentLevel  = Utilities.parseInt(mCurrentTeam.get("shareLevel"));

                PickerHelper.showShareLevelPicker(getActivity(), currentLevel, new PickerHelper.CallbackInterface()
                {
                    @Override
                    public void onFinishedNumber(int id)
                    {
                        // The chosen level is stored as a string, and the label is redrawn from
                        // the map.
                        mCurrentTeam.put("shareLevel", Integer.toString(id));

                        TextView shareLevel = (TextView) mContentView.findViewById(R.id.textViewDetailedTrainingsShareLevel);
                        shareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTeam.get("shareLevel")),(getActivity())));
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mCurrentTeam == null)
        {
        }
    }


    /**
     * Save all
     */
    private void save()
    {

        // The keyboard is closed before validation, so it is already gone when the error dialog or
        // progress indicator appears.
        InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus; the keyboard is then left alone.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (mCurrentTeam == null)
        {
            return;
        }

        // As with seasons, the name needs at least 4 characters; shorter names only show a dialog
        // with a do-nothing OK.
        if (mCurrentTeam.get("name") == null || mCurrentTeam.get("name").length() < 4)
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

        //Show Progress
        ProgressManager.sharedInstance().showProgress(getActivity());

        // No team id is needed: the insert takes only the map and the activity, and the new id
        // comes back in the result.
        DatabaseHelper.insertTeam(mCurrentTeam, this.getActivity(), new DatabaseHelper.CallbackInterface()
        {
            @Override
            public void onDownloadFinished(Boolean bSuccess, List<HashMap<String, String>> mResultData)
            {
                //Hide progress
                ProgressManager.sharedInstance().dismissProgress();

                if (bSuccess)
                {
                    // On success, the first result row's "id" is stored as "idTeam" before the map
                    // is handed to AccountManager.
                    HashMap<String, String> mData = mResultData.get(0);
                    mCurrentTeam.put("idTeam", mData.get("id"));

                    //do stuff after finish
                    AccountManager.sharedInstance().setTeamDic(mCurrentTeam);
                    // The same map object becomes the current team and is appended to the
                    // account's team list, so later edits to it affect both.
                    AccountManager.sharedInstance().mTeamList.add(mCurrentTeam);

                    // The flag is set before nextSlide() so the move forward is allowed.
                    IntroFragmentTeam.this.mCanGoForward = true;

                    // Asks the host to load the season slide before moving on to it.
                    if (IntroFragmentTeam.this.getActivity() instanceof IntroActivity)
                    {
                        ((AFIntroActivity)getActivity()).loadSeasonFragment();
                    }


                    IntroFragmentTeam.this.nextSlide();
                }
                else
                {
                    // Any failed insert shows error code 700, and the slide stays locked.
                    ToastErrorCode.makeTextFromErrorCode(700);
                }
            }
        });
    }
}
