/*
 * Shared () -> Unit that does nothing when invoked.
 */
package com.fenmelio.appconsent.ui

internal object SetConsentableConsentsSuccessDefault : () -> Unit {
    override fun invoke() {
        // noop
    }
}
