/*
 * Runs saveConsents to completion, sending each emitted Boolean to complete and any upstream
 * failure to error.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun AppConsentCommon.saveConsentsCollect(
    error: (Throwable) -> Unit,
    complete: (Boolean) -> Unit
) {
    saveConsents()
        .catch { error(it) }
        .collect { complete(it) }
}
