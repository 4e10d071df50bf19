/*
 * Collects a Boolean flow by handing each value, in order, to the suspending callback.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

class PostXChangeCollector(private val callback: suspend (Boolean) -> Unit) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.invoke(value)
    }
}
