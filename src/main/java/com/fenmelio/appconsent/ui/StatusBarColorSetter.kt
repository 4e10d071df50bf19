/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * statusBarColor.
 */
package com.fenmelio.appconsent.ui

internal class StatusBarColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.statusBarColor = AppConsentTheme.getSafeColorValue(value)
    }

}
