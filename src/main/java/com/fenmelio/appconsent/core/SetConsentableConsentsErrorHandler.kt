/*
 * Builds a handler for Flow.catch that forwards the exception to error and emits nothing, so the
 * flow then completes.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector

@ExperimentalCoroutinesApi
internal fun setConsentableConsentsErrorHandler(
    error: (Throwable) -> Unit
): suspend FlowCollector<Boolean>.(Throwable) -> Unit {
    return { exception ->
        error(exception)
    }
}
