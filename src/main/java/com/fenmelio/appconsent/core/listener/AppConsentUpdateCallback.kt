/*
 * Reports whether an update exists, or the throwable that stopped the check.
 */
package com.fenmelio.appconsent.core.listener

interface AppConsentUpdateCallback {
    fun onResult(hasUpdate: Boolean)
    fun onError(throwable: Throwable)
}
