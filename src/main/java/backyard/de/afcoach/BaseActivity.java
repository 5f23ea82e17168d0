/*
 * Common base screen that announces lifecycle events on an application-wide TinyBus, checks Google
 * Play Services on each resume and routes activity results to AccountManager. Two static flags,
 * shared by all instances, let onResume tell a return from a child screen apart from a return
 * after the app was left. A child screen here is one started through startActivity or
 * startActivityForResult, and only the second kind of return posts onRestartBase. Helpers read a
 * stored registration id from shared preferences and the package's version code.
 */
package backyard.de.afcoach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import backyard.de.Utilities.AFAppStateMachine;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.ProgressManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.TinyBus;

public class BaseActivity extends AFActivity {

    /**
     * Obtained from the application context in onCreate, so all screens post to and listen on the
     * same bus; onResume relies on onCreate having set it.
     */
    protected Bus mGlobalBus;

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * GCM sender ID.
     */
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    private static final String TAG = "BaseActivity";

    private GoogleCloudMessaging gcm = null;
    private String regid = null;

    private AFAppStateMachine mStateMachine;

    /**
     * Static, so the flag survives switching between BaseActivity subclasses: it is set when one
     * of them starts another activity or finishes back to the one below, and cleared on the next
     * onResume.
     */
    private static boolean RESUME_FROM_ACTIVITY = false;
    /**
     * Stays false until the first onResume has run, so the very first resume never posts
     * onRestartBase.
     */
    private static boolean FIRST_START_FINISHED = false;

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing())
            RESUME_FROM_ACTIVITY = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Notify all Subcribers that we had onResume
        mGlobalBus.post("onResumeBase");

        checkPlayServices();

        // On first launch FIRST_START_FINISHED is false, so nothing is posted. After returning
        // from a screen opened via startActivity, RESUME_FROM_ACTIVITY is true, so again nothing
        // is posted. Coming back after the app was left, both conditions hold and onRestartBase is
        // posted.
        if (!RESUME_FROM_ACTIVITY && FIRST_START_FINISHED)
            mGlobalBus.post("onRestartBase");

        RESUME_FROM_ACTIVITY = false;
        FIRST_START_FINISHED = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMyApp.setCurrentActivity(this);
        mStateMachine = new AFAppStateMachine(this);

        mGlobalBus = TinyBus.from(AFApplication.getContext().getApplicationContext());
        ProgressManager.sharedInstance();

    }

    /**
     * Both launch overrides mark the next onResume as a return from a child screen before
     * delegating.
     */
    public void startActivity(Intent i) {
        RESUME_FROM_ACTIVITY = true;
        super.startActivity(i);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        RESUME_FROM_ACTIVITY = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is split by result code. Result 2 clears the team dictionary and posts
        // onNewClub, and result 4 clears it and posts introFinishedNewSeason. Every other request
        // and result pair goes to AccountManager.LoginActivityResult with only the result code.
        if (requestCode == 2 && resultCode == 2) {
            AccountManager.sharedInstance().setTeamDic(null);
            TinyBus.from(AFApplication.getContext().getApplicationContext()).post("onNewClub");
        } else if (requestCode == 2 && resultCode == 4) {
            AccountManager.sharedInstance().setTeamDic(null);
            TinyBus.from(getApplicationContext()).post("introFinishedNewSeason");
        } else {
            AccountManager.sharedInstance().LoginActivityResult(resultCode);
        }
    }

    // Shows a resolution dialog, or finishes if Google Play Services are not supported
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Returns false whenever services are unavailable, whether or not a dialog was shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported - Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns an empty string both when no id is stored and when the stored version code differs
     * from the installed one, so both cases look alike to a caller.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration ID not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which differs from a normal
        // versionCode and so also yields an empty id.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The context argument is not used; the activity's own private MyPreferences file is read.
        return getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Reads this package's versionCode, turning a missing-package lookup failure into an unchecked
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
