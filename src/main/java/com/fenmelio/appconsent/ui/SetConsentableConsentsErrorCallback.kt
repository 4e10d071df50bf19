/*
 * Wraps an AppConsentSetConsentableConsentsCallback as a Kotlin error function, so that
 * setConsentableConsents failures reach its onError unchanged.
 */
package com.fenmelio.appconsent.ui

import com.fenmelio.appconsent.core.listener.AppConsentSetConsentableConsentsCallback

internal class SetConsentableConsentsErrorCallback(
    private val callback: AppConsentSetConsentableConsentsCallback
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback.onError(p1)
    }
}
