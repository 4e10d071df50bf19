/*
 * Adds controls for Huq, tracking status, location sharing and posting user data to the premium
 * consent interface.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.api.XChangeUserData
import kotlinx.coroutines.flow.Flow

interface AppConsentCoreXchange: AppConsentCorePremium {
    fun setAllowPackagesInstalled(allowPackagesInstalled: Boolean)
    fun startHuq()
    fun stopHuq()
    fun isTracking(): Boolean
    /**
     * Callback form of the post; the next overload returns a Flow instead, and both default the
     * payload to null.
     */
    fun postXChangeUserData(xChangeData: XChangeUserData? = null, callback: (Boolean) -> Unit = {}, error: (Throwable) -> Unit = {})
    fun postXChangeUserData(xChangeData: XChangeUserData? = null): Flow<Boolean>
    fun shareUserLocation(interval: Long = 15L)
    fun stopSharingUserLocation()
}
