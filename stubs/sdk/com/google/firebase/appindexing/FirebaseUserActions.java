// Stand-in for Firebase App Indexing user actions (not served): actions are reported to no one.
package com.google.firebase.appindexing;

import android.content.Context;

public class FirebaseUserActions {

    private static FirebaseUserActions sInstance;

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseUserActions();
        }
        return sInstance;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
