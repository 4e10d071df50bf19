package com.fenmelio.appconsent.core.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The application context the core works with, and its two preference files: the library's own
 * and the default one, where the IAB TCF values are written for the app and its SDKs.
 */
class ContextCore(context: Context) {

    val context: Context = context.applicationContext ?: context

    val preferences: SharedPreferences
        get() = context.getSharedPreferences("appconsent", Context.MODE_PRIVATE)

    @Suppress("DEPRECATION")
    val defaultPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)
}
