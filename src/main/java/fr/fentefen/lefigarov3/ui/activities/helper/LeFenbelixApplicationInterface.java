package fr.fentefen.lefigarov3.ui.activities.helper;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * What the screens and services ask of the application.
 */
public interface LeFenbelixApplicationInterface {

    /**
     * Opens the screen of the given type (see ActivityHelper.openActivity) with its parameters.
     */
    void openActivity(Context context, int type, Map<String, Object> params);

    void handleException(Exception e);

    CharSequence applyStyleForLinks(String text, boolean diaporama);

    void subscribeToAllPushes();

    // The FCM token changed: register the device again
    void initFcm();

    void setFirebaseUserProperties(FirebaseAnalytics firebaseAnalytics);

    // The user's consent changed
    void consentInfoChanged();
}
