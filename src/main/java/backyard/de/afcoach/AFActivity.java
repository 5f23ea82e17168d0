package backyard.de.afcoach;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import backyard.de.Utilities.AFApplication;

/**
 * Base of the app's screens. It keeps the application's current activity up to date, which the
 * code reads everywhere through AFApplication.getCurrentActivity().
 */
public class AFActivity extends AppCompatActivity {

    protected AFApplication mMyApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyApp = (AFApplication) getApplicationContext();
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mMyApp.getCurrentActivity() == this)
            mMyApp.setCurrentActivity(null);
        super.onDestroy();
    }
}
