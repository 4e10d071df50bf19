package com.fenmelio.appconsent.ui

/**
 * Default error handler for setConsentableConsents that ignores the Throwable.
 */
internal object SetConsentableConsentsErrorDefault : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // noop
    }
}
