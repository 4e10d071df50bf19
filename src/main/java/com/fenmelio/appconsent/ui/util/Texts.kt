package com.fenmelio.appconsent.ui.util

import java.util.Locale

/**
 * The text in the device language, else the first one.
 */
internal fun Map<String, String>.inDeviceLanguage(): String = this[Locale.getDefault().language] ?: values.firstOrNull() ?: ""
