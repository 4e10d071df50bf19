/*
 * Flow collector that saves each incoming State through mStateDao and passes the Boolean that save
 * returns on to the wrapped collector.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State
import kotlinx.coroutines.flow.FlowCollector

internal class RefuseAllStateCollector(
    private val collector: FlowCollector<Boolean>,
    private val common: AppConsentCommon
): FlowCollector<State> {
    override suspend fun emit(value: State) {
        collector.emit(common.mStateDao.save(value))
    }
}
