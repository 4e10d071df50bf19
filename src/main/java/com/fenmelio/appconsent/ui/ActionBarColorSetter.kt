/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * actionBarColor.
 */
package com.fenmelio.appconsent.ui

internal class ActionBarColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.actionBarColor = AppConsentTheme.getSafeColorValue(value)
    }

}
