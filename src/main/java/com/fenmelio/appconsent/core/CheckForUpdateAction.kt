package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class CheckForUpdateAction(
  private val common: AppConsentCommon,
  private val onError: (Throwable) -> Unit,
  private val currentGvlVersion: Int,
  private val currentCmpHash: String,
  private val callback: (Boolean) -> Unit
) {

  /**
   * If getConsent fails, onError runs and the callback is never called.
   */
  suspend fun run() {
    // A missing hello reply compares as null, so it always counts as needing an update.
    common.getConsent()
      .catch { onError(it) }
      .collect {
        // No update is needed only when both the GVL version and the CMP hash still match the stored reply
        val needToUpdate = common.mConfigurationProvider.helloReply?.vendorList?.gvlVersion != currentGvlVersion
          || common.mConfigurationProvider.helloReply?.cmpHash != currentCmpHash
        // Stored before the callback so the callback sees the current flag.
        common.mConsentProvider.needToUpdate = needToUpdate
        callback(needToUpdate)
      }
  }
}
