/*
 * Plain stand-in for ConnectionResult of Google Play services, which can't be had here (not served
 * by any registry this build reaches), written from this app's callers: only the SUCCESS code the
 * availability check compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
