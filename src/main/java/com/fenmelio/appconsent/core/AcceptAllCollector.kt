/*
 * Saves each emitted State through outer's state DAO and forwards the save's Boolean result
 * downstream.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State
import kotlinx.coroutines.flow.FlowCollector

class AcceptAllCollector(val collector: FlowCollector<Boolean>, val outer: AcceptAllMap) :
  FlowCollector<State> {

  override suspend fun emit(value: State) {
    collector.emit(outer.common.mStateDao.save(value))
  }
}
