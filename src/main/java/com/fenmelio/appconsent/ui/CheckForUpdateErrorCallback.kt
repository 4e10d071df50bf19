/*
 * Adapts an AppConsentUpdateCallback to a Kotlin error function by passing each Throwable to its
 * onError.
 */
package com.fenmelio.appconsent.ui

import com.fenmelio.appconsent.core.listener.AppConsentUpdateCallback

internal class CheckForUpdateErrorCallback(private val callback: AppConsentUpdateCallback) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback.onError(p1);
    }
}
