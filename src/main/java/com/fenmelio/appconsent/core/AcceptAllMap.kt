package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The acceptAll step: saves the accepted state and emits the save result.
 */
class AcceptAllMap(val common: AppConsentCommon) {
    fun map(state: State): Flow<Boolean> = flow { AcceptAllCollector(this, this@AcceptAllMap).emit(state) }
}
