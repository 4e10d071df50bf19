/*
 * Shared (Boolean) -> Unit that ignores the result it receives.
 */
package com.fenmelio.appconsent.ui

internal object CheckForUpdateResultDefault : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // noop
    }
}
