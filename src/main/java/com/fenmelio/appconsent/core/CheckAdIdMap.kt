package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The checkAdId step: compares the advertising id with the stored user id.
 */
class CheckAdIdMap(val common: AppConsentCommon) {
    fun map(adId: String): Flow<Unit> = flow { CheckAdIdCollector(this, this@CheckAdIdMap).emit(adId) }
}
