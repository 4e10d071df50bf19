/*
 * Content observer that calls UtilsBase.applyOrientation on its activity each time it is notified;
 * onChange runs on the thread of the Handler given to the constructor.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;

import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Applies the orientation again when the system auto-rotation setting changes
 * (UtilsBase.defineOrientationAndSetListener).
 */
public class SettingsContentObserver extends ContentObserver {

    /**
     * Held strongly for as long as the observer is registered, which is why the activities
     * unregister it in onStop.
     */
    private final Activity mActivity;

    public SettingsContentObserver(Activity activity, Handler handler) {
        super(handler);
        mActivity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        UtilsBase.applyOrientation(mActivity);
    }
}
