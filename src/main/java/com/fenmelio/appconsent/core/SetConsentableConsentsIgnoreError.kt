/*
 * No-op error handler for callers that ignore consentable update failures.
 */
package com.fenmelio.appconsent.core

internal val setConsentableConsentsIgnoreError: (Throwable) -> Unit = { }
