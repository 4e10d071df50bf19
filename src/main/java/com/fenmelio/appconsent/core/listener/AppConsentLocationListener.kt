/*
 * Receives whether location is allowed, or an AppConsentError on failure.
 */
package com.fenmelio.appconsent.core.listener

import com.fenmelio.appconsent.core.AppConsentError

interface AppConsentLocationListener {
    fun onResult(allowed: Boolean)
    fun onError(error: AppConsentError)
}
