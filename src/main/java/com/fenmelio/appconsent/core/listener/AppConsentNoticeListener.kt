package com.fenmelio.appconsent.core.listener

import com.fenmelio.appconsent.core.AppConsentError

interface AppConsentNoticeListener {
    /**
     * Called after every change of the stored consent; the IAB TCF values are written by then.
     */
    fun onConsentGiven()
    fun onError(error: AppConsentError)
}
