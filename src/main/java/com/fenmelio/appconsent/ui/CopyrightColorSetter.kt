package com.fenmelio.appconsent.ui

internal class CopyrightColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.copyrightColor = AppConsentTheme.getSafeColorValue(value)
    }
}
