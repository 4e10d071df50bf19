/*
 * Applies one consentable's status from a consent map, then chains the save step only when that id
 * is the map's final key.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat

@ExperimentalCoroutinesApi
internal fun AppConsentCommon.setConsentableConsentStep(id: Int, consents: Map<Int, ConsentStatus>): Flow<Boolean>
{
    // An id missing from the map is sent as UNDEFINED; with an empty map, keys.last() throws once
    // a status is emitted.
    val status = consents[id] ?: ConsentStatus.UNDEFINED
    return setConsentableStatus(id, status).flatMapConcat {
        // Consents are saved only once the last consentable has been updated
        if (id == consents.keys.last() ) saveConsents() else emptyFlow()
    }
}
