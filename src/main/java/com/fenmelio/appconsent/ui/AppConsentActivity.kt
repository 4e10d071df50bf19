package com.fenmelio.appconsent.ui

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the library's screens: shows layoutId and gives the shared theme.
 */
internal open class AppConsentActivity(@LayoutRes private val layoutId: Int) : AppCompatActivity() {

    val appConsentTheme: AppConsentTheme
        get() = AppConsentTheme.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        window.statusBarColor = appConsentTheme.statusBarColor
    }
}
