/*
 * No-op error handler for callers that let save failures pass silently.
 */
package com.fenmelio.appconsent.core

internal val saveConsentsIgnoreError: (Throwable) -> Unit = { }
