package com.fenmelio.appconsent.ui

/**
 * Default error handler for checkForUpdate that ignores the Throwable.
 */
internal object CheckForUpdateErrorDefault : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // noop
    }
}
