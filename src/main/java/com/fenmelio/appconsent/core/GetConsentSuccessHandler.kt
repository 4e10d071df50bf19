/*
 * Consent-fetch success callback that accepts a Consent and does nothing.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Consent

internal object GetConsentSuccessHandler : (Consent) -> Unit {

  override fun invoke(consent: Consent) {
  }
}
