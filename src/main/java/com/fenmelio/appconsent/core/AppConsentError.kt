package com.fenmelio.appconsent.core

/**
 * A failure of the core (for example the start could not reach the collector), handed to the
 * listeners' onError.
 */
class AppConsentError(val throwable: Throwable)
