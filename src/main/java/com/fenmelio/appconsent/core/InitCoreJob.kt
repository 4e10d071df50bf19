/*
 * Chains core start-up as one flow: the ad id check, then three steps, each flattened with
 * flatMapConcat so they run in sequence.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn

internal class InitCoreJob(
    internal val common: AppConsentCommon,
    internal val onError: ((Throwable) -> Unit)? = null,
    internal val onSuccess: (() -> Unit)? = null
) {
    /**
     * Steps run on Dispatchers.Default; catch sits below flowOn so errors from any step reach
     * initCoreStep4, while collection stays in the caller's context.
     */
    suspend fun run() {
        common.checkAdId()
            .flatMapConcat(initCoreStep1(this))
            .flatMapConcat(initCoreStep2(this))
            .flatMapConcat(initCoreStep3(this))
            .flowOn(Dispatchers.Default)
            .catch(initCoreStep4(this))
            .collect(initCoreCollector(this))
    }
}
