package fr.fentefen.lefigarov3.utils

import android.app.Activity
import android.content.Intent
import fr.fentefen.lefigarov3.ui.activities.AdSplashscreenActivity

/**
 * Opens the ad screens.
 */
object AdActivityHelper {

    /**
     * Opens the full-screen ad splash in place of the calling screen (the splash), which ends.
     */
    fun openAdSplashScreenActivity(activity: Activity) {
        activity.startActivity(Intent(activity, AdSplashscreenActivity::class.java))
        activity.overridePendingTransition(0, 0)
        activity.finish()
    }
}
