/*
 * Plain stand-in for GooglePlayServicesUtil of Google Play services, which can't be had here (not
 * served by any registry this build reaches), written from this app's callers: the services are
 * always reported as available, so the error members are never reached in practice.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new Dialog(activity);
    }
}
