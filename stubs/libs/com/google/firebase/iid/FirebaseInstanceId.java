/*
 * Plain stand-in for FirebaseInstanceId of Firebase, which can't be had here (not served by any
 * registry this build reaches), written from this app's callers: getInstance().getToken() hands
 * out a device token, a random id made once and kept in memory for the life of the process.
 * Push delivery is not rebuilt.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
