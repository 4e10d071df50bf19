/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * switchUnsetColor.
 */
package com.fenmelio.appconsent.ui

internal class SwitchUnsetColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.switchUnsetColor = AppConsentTheme.getSafeColorValue(value)
    }

}
