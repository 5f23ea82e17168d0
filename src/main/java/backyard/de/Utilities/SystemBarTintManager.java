package backyard.de.Utilities;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import backyard.de.afcoach.R;

/**
 * Colours the status bar of an activity in the app's dark green.
 */
public class SystemBarTintManager {

    private final Activity mActivity;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * true colours the status bar; false leaves it as the theme has it.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled) {
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mActivity.getResources().getColor(R.color.DARK_GREEN_COLOR));
        }
    }
}
