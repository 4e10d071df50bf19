/*
 * Adapts an AppConsentUpdateCallback into a Kotlin (Boolean) -> Unit by passing the result to
 * onResult.
 */
package com.fenmelio.appconsent.ui

import com.fenmelio.appconsent.core.listener.AppConsentUpdateCallback

internal class CheckForUpdateResultCallback(private val callback: AppConsentUpdateCallback) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        callback.onResult(p1)
    }
}
