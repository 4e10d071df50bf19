/*
 * Consent-fetch error callback that takes a throwable and does nothing.
 */
package com.fenmelio.appconsent.core

internal object GetConsentErrorHandler : (Throwable) -> Unit {

  override fun invoke(throwable: Throwable) {
  }
}
