/*
 * Downstream collector that calls success once per emitted Boolean, whether the value is true or
 * false.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector

@ExperimentalCoroutinesApi
internal class SetConsentableConsentsCollector(
    private val success: () -> Unit
): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        success()
    }
}
