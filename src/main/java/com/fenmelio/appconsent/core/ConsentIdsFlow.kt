/*
 * Emits each key of a consent map as a cold flow, in the map's own key iteration order.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun consentIdsFlow(consents: Map<Int, ConsentStatus>): Flow<Int> {
    return flow {
        consents.keys.forEach { id -> emit(id) }
    }
}
