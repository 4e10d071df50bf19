/*
 * Collects the consent flow from common, passing each emitted Consent to onSuccess and routing
 * upstream failures to onError instead of throwing.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Consent
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class GetConsentAction(
  private val common: AppConsentCommon,
  private val onError: (Throwable) -> Unit,
  private val onSuccess: (Consent) -> Unit
) {

  suspend fun run() {
    common.getConsent()
      .catch { onError(it) }
      .collect {
        onSuccess(it)
      }
  }
}
