package backyard.de.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import backyard.de.WebApi.AESCrypt;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.Intro.AFIntroActivity;
import backyard.de.afcoach.R;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;
import de.halfbit.tinymachine.StateHandler;
import de.halfbit.tinymachine.TinyMachine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the state machine that is responsible for general startup of the app
 * A State Machine of the library "TinyMachine" is used to
 * keep track of the current state.
 *
 */
public class AFAppStateMachine
{
    private static String TAG = "AFAppStateMachine";
    private TinyMachine mTinyMachine;
    private TinyBus mBus;

    private static final int STATE_INIT = 0;
    private static final int STATE_LOGIN = 1;
    private static final int STATE_LOAD_DATA = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_NEW_CLUB = 4;
    private static final int STATE_CHECK_LOGIN = 5;
    private static final int STATE_RESTART = 6;
    private static final int STATE_INTRO = 7;
    private static final int STATE_INTRO_FINISHED = 8;


    /*
     * Constructor of the app state machine.
     */
    public AFAppStateMachine(Activity parentActivity)
    {
        mTinyMachine = new TinyMachine(new AFStateHandler(), STATE_INIT);
        mBus = TinyBus.from(AFApplication.getContext().getApplicationContext());
        mBus.register(this);

        // Prepare initial state
        HttpClient.sharedInstance(parentActivity);
        AccountManager.sharedInstance();
        AFStopwatch.sharedInstance();

        // Prepare HttpClient
        String str = readTxt(parentActivity);
        str = str.trim();
        AESCrypt aesCrypt = new AESCrypt();
        try
        {
            String clear = aesCrypt.decrypt(str);
            HttpClient.sharedInstance(parentActivity).setCredentials(clear.substring(8,21));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*********************** Helper functions **************************/

    /*
     * Download all information about this club
     */
    protected void loadClub()
    {
        // Store that the user has finished the app tour
        SharedPreferences pref = AFApplication.getContext().getSharedPreferences("MyPreferences", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("firstTime",100);
        edit.commit();

        // Download information about the club
        Activity parentActivity = ((AFApplication)AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        ProgressManager.sharedInstance().showProgress(parentActivity);
        DatabaseHelper.getClub(null, new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list)
            {
                if(!success)
                {
                    if(list == null || list.size() == 0)
                    {
                        if(AccountManager.sharedInstance().getUserDic() != null && AccountManager.sharedInstance().getUserDic().get("Club_idClub") != null)
                        {
                            // Error while downloading information about the club
                            // Ignore this "error" because user already has assigned club
                            // and can work in offline mode
                            mBus.post("loadDataFinished");
                            ProgressManager.sharedInstance().dismissProgress();
                            return;
                        }
                        else
                        {
                            // Error while downloading information about the club
                            // User doesn't have a club
                            mBus.post("noClub");
                            ProgressManager.sharedInstance().dismissProgress();
                            return;
                        }
                    }

                    // Check if this is a login problem
                    int error = Utilities.parseInt(list.get(0).get("code"));
                    if(error == 600)
                    {
                        // User is no longer logged in
                        AccountManager.sharedInstance().setOffline();
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run()
                            {
                                timer.cancel();
                                mBus.post("noLogin");
                            }
                        }, 500);
                    }
                    else
                    {
                        // Other download error => Continue with the data that is available
                        mBus.post("loadDataFinished");
                    }

                    ProgressManager.sharedInstance().dismissProgress();
                }
                else
                {
                    // Download information about the club was successful.
                    // Download all information about the teams of this club
                    loadData();
                }
            }
        });
    }

    /*
     * Download all information from the "Team" table
     * After that download all information from other tables for default team
     */
    protected void loadData()
    {
        // Download all data from "Team" table
        DatabaseHelper.getTeam(null, new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list)
            {
                // Check if download was successful
                AccountManager.sharedInstance().mTeamList.clear();
                HashMap<String, String> item = null;
                if(success)
                {
                    for(HashMap<String, String> currentTeam : list)
                    {
                        // Check if team is assigned to the current club
                        String currentClub = currentTeam.get("Club_idClub");
                        if(currentClub != null && Utilities.parseInt(currentClub) == AccountManager.sharedInstance().clubId())
                        {
                            AccountManager.sharedInstance().mTeamList.add(currentTeam);
                        }
                    }

                    // Get list of all teams from club. Select team which has been saved in settings.
                    SharedPreferences pref = AFApplication.getContext().getSharedPreferences("MyPreferences", 0);
                    int team = pref.getInt("lastSelectedTeam", -1);
                    boolean found = false;
                    for(HashMap<String, String> now : AccountManager.sharedInstance().mTeamList)
                    {
                        int id = Utilities.parseInt(now.get("idTeam"));
                        if(id == team)
                        {
                            found = true;
                            item = now;
                            break;
                        }
                    }

                    if(!found && AccountManager.sharedInstance().mTeamList.size() > 0)
                    {
                        // Selected team not found. Take first team from list.
                        item = AccountManager.sharedInstance().mTeamList.get(0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putInt("lastSelectedTeam", Utilities.parseInt(item.get("idTeam")));
                        edit.commit();
                    }
                }
                else
                {
                    AccountManager.sharedInstance().mTeamList.clear();
                    if(AccountManager.sharedInstance().hasNoClubPermissions())
                    {
                        Activity parentActivity = ((AFApplication)AFApplication.getContext().getApplicationContext()).getCurrentActivity();
                        Toast.makeText(parentActivity, parentActivity.getString(R.string.keinePermission) , Toast.LENGTH_LONG).show();
                    }
                }

                // Load DB Data for new team
                if(AccountManager.sharedInstance().setTeamDic(item))
                {
                    // Download all information about the new team
                    DatabaseHelper.getAllFromTeam(AccountManager.sharedInstance().mTeamObject, new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list)
                        {
                            // Finish loading process
                            ProgressManager.sharedInstance().dismissProgress();
                            mBus.post("loadDataFinished");
                        }
                    });
                }
                else
                {
                    // Finish loading process
                    ProgressManager.sharedInstance().dismissProgress();
                    mBus.post("loadDataFinished");
                }
            }
        });
    }

    /*
     * Read settings file
     */
    private String readTxt(Activity context)
    {
        InputStream inputStream = context.getResources().openRawResource(R.raw.config);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try
        {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    @Subscribe
    public void onEvent(String action)
    {
        mTinyMachine.fireEvent(action);
    }


    /**
     * Inner class that implements the actual state machine
     *
     */
    public class AFStateHandler
    {
        private long mLastLoginCheck = 0;

        /*********************** STATE INIT  *******************************/

        @StateHandler(state = STATE_INIT, type = 0)
        public void onEntryStateInit()
        {}


        @StateHandler(state = STATE_INIT)
        public void onEventStateInit(String event, final TinyMachine machine)
        {
            if ("onResumeBase".equals(event))
            {
                int firstTime;
                SharedPreferences pref = AFApplication.getContext().getSharedPreferences("MyPreferences", 0);
                firstTime = pref.getInt("firstTime",1);

                if(firstTime == 1)
                {
                    // This is the first start of the app => Start intro tour
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            machine.transitionTo(STATE_INTRO);
                        }
                    }, 500);
                }
                else
                {
                    // App is starting but is not first start => Go to login state
                    machine.transitionTo(STATE_LOGIN);
                }
            }
        }

        /*********************** STATE INTRO  *******************************/

        @StateHandler(state = STATE_INTRO, type = 0)
        public void onEntryStateIntro()
        {
            Log.d(TAG, "STATE_INTRO");
            Activity currentActivity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
            if(currentActivity != null)
            {
                final Activity currentActivityStack = currentActivity;
                currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Start intro activity (app tour)
                        Intent fullscreen = new Intent(currentActivityStack, AFIntroActivity.class);
                        currentActivityStack.startActivityForResult(fullscreen, 2);
                    }
                });
            }
            else
            {
                mBus.post("cancel");
            }
        }

        @StateHandler(state = STATE_INTRO)
        public void onEventStateIntro(String event, final TinyMachine machine)
        {
            if ("onIntroFinished".equals(event))
            {
                // Intro has finished
                // User has either logged in or has not...
                // Go to login state to check

                machine.transitionTo(STATE_LOGIN);
            }
            else if ("cancel".equals(event))
            {
                // App tour has been canceled => Go back to initial state
                machine.transitionTo(STATE_INIT);
            }
            else if ("introFinishedNewSeason".equals(event))
            {
                // Intro finished for a new season => Go to ready state
                machine.transitionTo(STATE_READY);
            }
            else if ("onNewClub".equals(event))
            {
                // User has registered a new club => Go to state where he can add additional trainer
                machine.transitionTo(STATE_INTRO_FINISHED);
            }

        }

        /*********************** STATE INTRO ADD TRAINER *******************************/

        @StateHandler(state = STATE_INTRO_FINISHED)
        public void onEventStateIntroFinished(String event, final TinyMachine machine)
        {
            if ("onIntroFinished".equals(event))
            {
                // User added his trainer
                // Load all data of club
                machine.transitionTo(STATE_LOAD_DATA);
            }
            else if ("cancel".equals(event))
            {
                // User has aborted activity => Go back to initial state and login again
                machine.transitionTo(STATE_INIT);
            }
        }

        /*********************** STATE LOGIN  *******************************/

        @StateHandler(state = STATE_LOGIN, type = 0)
        public void onEntryStateLogin()
        {
            Log.d(TAG, "STATE_LOGIN");
            if(!AccountManager.sharedInstance().isOnline())
            {
                // The user is not logged in => Open login screen
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        AccountManager.sharedInstance().openLoginActivity();
                    }
                }, 500);
            }
            else
            {
                // User is online => Continue
                mBus.post("onLogin");
            }
        }

        @StateHandler(state = STATE_LOGIN)
        public void onEventStateLogin(String event, final TinyMachine machine)
        {
            if ("onLogin".equals(event))
            {
                // User has logged in successfully => Go to load data state
                machine.transitionTo(STATE_LOAD_DATA);
            }
            else if ("cancel".equals(event))
            {
                // Login canceled => Go back to initial state
                machine.transitionTo(STATE_INIT);
            }
        }

        /*********************** STATE LOAD_DATA  *******************************/

        @StateHandler(state = STATE_LOAD_DATA, type = 0)
        public void onEntryStateLoadData()
        {
            Log.d(TAG, "STATE_LOAD_DATA");
            loadClub();
        }

        @StateHandler(state = STATE_LOAD_DATA)
        public void onEventStateLoadData(String event, final TinyMachine machine)
        {
            if ("loadDataFinished".equals(event))
            {
                // All data of club has been loaded => Go to ready state
                machine.transitionTo(STATE_READY);
            }
            else if ("noClub".equals(event))
            {
                // User has no club => Go to new club state
                machine.transitionTo(STATE_NEW_CLUB);
            }
            else if ("noLogin".equals(event))
            {
                // User is no longer logged in => Go back to login state
                machine.transitionTo(STATE_LOGIN);
            }
        }

        /*********************** STATE READY *******************************/

        @StateHandler(state = STATE_READY, type = 0)
        public void onEntryStateReady()
        {
            Log.d(TAG, "STATE_READY");
        }

        @StateHandler(state = STATE_READY)
        public void onEventStateReady(String event, final TinyMachine machine)
        {
            if ("LoadData".equals(event))
            {
                // GUI sent request to load all club data.
                machine.transitionTo(STATE_LOAD_DATA);
            }
            else if ("noLogin".equals(event))
            {
                // User is no longer logged in because of an offline error => Go back to login state
                machine.transitionTo(STATE_LOGIN);
            }
            else if("onRestartBase".equals(event) || "onRestartActivity".equals(event))
            {
                // App has been restarted => Check login
                machine.transitionTo(STATE_CHECK_LOGIN);
            }
        }

        /*********************** STATE NEW_CLUB *******************************/

        @StateHandler(state = STATE_NEW_CLUB, type = 0)
        public void onEntryStateNewClub()
        {
            Log.d(TAG, "STATE_NEW_CLUB");
            Activity currentActivity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
            if(currentActivity != null)
            {
                final Activity currentActivityStack = currentActivity;
                currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The user has no club => Open intro activity
                        Intent fullscreen = new Intent(currentActivityStack, AFIntroActivity.class);
                        fullscreen.putExtra("EXTRA_WITH_NO_CLUB", true);
                        currentActivityStack.startActivityForResult(fullscreen, 2);
                    }
                });
            }
            else
            {
                mBus.post("cancel");
            }
        }

        @StateHandler(state = STATE_NEW_CLUB)
        public void onEventStateNewClub(String event, final TinyMachine machine)
        {
            if ("onNewClub".equals(event))
            {
                // User has joined a club => Download all data for new club
                machine.transitionTo(STATE_LOAD_DATA);
            }
            else if ("cancel".equals(event))
            {
                // User has aborted activity => Go back to initial state and login again
                machine.transitionTo(STATE_INIT);
            }
        }

        /*********************** STATE RESTART *******************************/

        @StateHandler(state = STATE_RESTART, type = 0)
        public void onEntryStateRestart()
        {
            Log.d(TAG, "STATE_RESTART");
            ProcessPhoenix.triggerRebirth(AFApplication.getContext().getApplicationContext());
        }

        /*********************** STATE CHECK_LOGIN *******************************/

        @StateHandler(state = STATE_CHECK_LOGIN, type = 0)
        public void onEntryStateCheckLogin()
        {
            Log.d(TAG, "STATE_CHECK_LOGIN");
            final long LOGIN_CHECK_DELAY = 5 * 60 * 1000; // 5 minutes

            if(!AccountManager.sharedInstance().isOnline())
            {
                mBus.post("noLogin");
            }
            else
            {
                long now = System.currentTimeMillis();
                if(mLastLoginCheck < (now - LOGIN_CHECK_DELAY))
                {
                    // It has been a few minutes since last login check => Check now
                    mLastLoginCheck = System.currentTimeMillis();
                    AccountManager.checkAccount(new AccountManager.AccountManagerInterface()
                    {
                        @Override
                        public void onSuccess(boolean login)
                        {
                            if (!login)
                            {
                                mBus.post("noLogin");
                            } else
                            {
                                mBus.post("successLogin");
                            }
                        }
                    });
                }
                else
                {
                    // Checked less than 5 minutes ago => Assume user is still logged in
                    mBus.post("successLogin");
                }
            }
        }

        @StateHandler(state = STATE_CHECK_LOGIN)
        public void onEventStateCheckLogin(String event, final TinyMachine machine)
        {
            if ("noLogin".equals(event))
            {
                machine.transitionTo(STATE_LOGIN);
            }
            else if ("successLogin".equals(event))
            {
                machine.transitionTo(STATE_READY);
            }
        }

        /*********************** STATE ANY *******************************/

        @StateHandler(state = Integer.MIN_VALUE, type = 0)
        public void onEntryStateAny()
        {}

        // Leaving the login state
        @StateHandler(state = STATE_LOGIN, type = 2)
        public void onExitStateInit()
        {
            AccountManager.sharedInstance().restart();
        }
    }
}
