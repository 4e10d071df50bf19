/*
 * Collects the flow from postXChangeUserData and suspends until it ends, passing each emitted
 * Boolean to callback and any upstream failure to error.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.api.XChangeUserData
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun AppConsentCommon.postXChangeUserDataCollect(
    xChangeData: XChangeUserData,
    error: (Throwable) -> Unit,
    callback: (Boolean) -> Unit
) {
    postXChangeUserData(xChangeData)
        .catch { error(it) }
        .collect { callback(it) }
}
