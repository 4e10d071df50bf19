/*
 * Flow catch handler: passes each error from the Boolean flow to onError and emits nothing.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class PostXChangeCatchHandler(private val onError: (Throwable) -> Unit) {

    suspend fun FlowCollector<Boolean>.invoke(e: Throwable) {
        onError.invoke(e)
    }
}
