/*
 * Adapts an AppConsentSetConsentableConsentsCallback into a Kotlin () -> Unit; each invocation
 * calls its onSuccess once.
 */
package com.fenmelio.appconsent.ui

import com.fenmelio.appconsent.core.listener.AppConsentSetConsentableConsentsCallback

internal class SetConsentableConsentsSuccessCallback(
    private val callback: AppConsentSetConsentableConsentsCallback
) : () -> Unit {
    override fun invoke() {
        callback.onSuccess()
    }
}
