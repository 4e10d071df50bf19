/*
 * onSuccess carries no value; onError carries the failure's throwable.
 */
package com.fenmelio.appconsent.core.listener

interface AppConsentSetConsentableConsentsCallback {
    fun onSuccess()
    fun onError(throwable: Throwable)
}
