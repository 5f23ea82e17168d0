/*
 * Keeps at most one spinning progress HUD through a lazily created shared instance. showProgress
 * builds and shows a HUD only when none is held. dismissProgress hides it and clears the slot for
 * the next call.
 */
package backyard.de.Utilities;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressManager {

    private static ProgressManager mySingelton;

    public static ProgressManager sharedInstance() {
        if (mySingelton == null) {
            mySingelton = new ProgressManager();
        }
        return mySingelton;
    }

    private ProgressManager() {

    }

    private KProgressHUD mDialog = null;

    public void showProgress(Activity context) {
        if (mDialog == null && context != null) {
            mDialog = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Please wait")
                    .setDetailsLabel("Downloading data");

            final KProgressHUD dialog = mDialog;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The show runs later on the UI thread, and dismissProgress may run first.
                    // Showing only while this HUD is still current keeps a dismissed HUD from
                    // appearing.
                    if (mDialog == dialog) {
                        dialog.show();
                    }
                }
            });
        }
    }

    public void dismissProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
