/*
 * Exposes fixed build and endpoint values as getters; userAgent reads device fields and
 * timeInMillis reads the clock on each access.
 */
package com.fenmelio.appconsent.core.provider

import android.os.Build
import android.os.SystemClock

object ResourceProvider {

    val isDebug get() = false
    val userAgent get() = "vendor-sdk/1.0.3 (Android ${Build.VERSION.RELEASE}; ${Build.BRAND} ${Build.MODEL})"

    val versionCode get() = 4
    val versionName get() = "1.0.3"
    val platformName get() = "Android"

    /**
     * Uptime since boot, excluding deep sleep, so it resets on reboot and is not wall-clock time.
     */
    val timeInMillis get() = SystemClock.uptimeMillis()

    val helloUrl get() = "https://collector.sdk-vendor.example/hello"
    val shipUrl get() = "https://collector.sdk-vendor.example/ship"
    val reducerUrl get() = "https://cdn.sdk-vendor.example/tcf2/2/store.js"
    val sendConsentsUrl get() = "https://collector.sdk-vendor.example/save"
}
