package com.fenmelio.appconsent.core

/**
 * A Throwable callback whose invoke does nothing with the error.
 */
internal object PostXChangeUserDataError : ((Throwable) -> Unit) {
    override fun invoke(throwable: Throwable) {
    }
}
