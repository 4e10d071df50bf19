package com.fenmelio.appconsent.ui.di

import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.ui.AppConsentTheme

/**
 * The core and the theme the screens use: those of the last AppConsentUI built.
 */
internal object UIInjector {

    lateinit var core: AppConsentCore
        private set
    lateinit var theme: AppConsentTheme
        private set

    fun init(core: AppConsentCore, theme: AppConsentTheme) {
        this.core = core
        this.theme = theme
    }
}
