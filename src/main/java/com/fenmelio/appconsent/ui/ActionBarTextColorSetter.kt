/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * actionBarTextColor.
 */
package com.fenmelio.appconsent.ui

internal class ActionBarTextColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.actionBarTextColor = AppConsentTheme.getSafeColorValue(value)
    }

}
