/*
 * Reconciles each emitted ID string with the stored user ID, then signals completion by emitting
 * Unit downstream.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

class CheckAdIdCollector(val collector: FlowCollector<Unit>, val outer: CheckAdIdMap) :
  FlowCollector<String> {

  override suspend fun emit(value: String) {
    val userId = outer.common.mUserProvider.userId
    when {
      userId.isBlank() -> outer.common.mUserProvider.userId = value
      // A different non-blank stored ID has its consents cleared before being replaced.
      userId != value -> {
        outer.common.mConsentProvider.clearConsents()
        outer.common.mUserProvider.userId = value
      }
    }
    collector.emit(Unit)
  }
}
