/*
 * Plain stand-in for GoogleCloudMessaging of Google Play services, which can't be had here (not
 * served by any registry this build reaches), written from this app's callers: the app only
 * declares a field of this type, so the class has no members; push delivery is not rebuilt.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
