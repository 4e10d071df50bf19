/*
 * Turns a location permission result into sharing on the shared AppConsentCommon: granted starts
 * sharing at the tracker's interval, refused stops it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppConsentCommonLocationListener(private val common: AppConsentCommon) : AppConsentLocationListener {

    override fun onResult(allowed: Boolean) {
        // Neither outcome does anything while isXchange is false.
        if (common.isXchange.not()) return
        if (allowed) {
            CoroutineScope(Dispatchers.Default).launch {
                common.shareUserLocation(common.mLocationTrackerProvider.shareLocationInterval)
            }
        } else {
            common.stopSharingUserLocation()
        }
    }

    override fun onError(error: AppConsentError) {
    }
}
