// Stand-in for Firebase App Indexing (not served): the device's on-device index is not there, so updates
// are dropped.
package com.google.firebase.appindexing;

import android.content.Context;

public class FirebaseAppIndex {

    private static FirebaseAppIndex sInstance;

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAppIndex();
        }
        return sInstance;
    }

    public void update(Indexable... indexables) {
    }
}
