/*
 * Update-check error callback whose invoke discards the throwable without action.
 */
package com.fenmelio.appconsent.core

internal object CheckForUpdateErrorHandler : (Throwable) -> Unit {

  override fun invoke(throwable: Throwable) {
  }
}
