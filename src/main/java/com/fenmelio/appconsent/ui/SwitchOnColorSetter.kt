/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * switchOnColor.
 */
package com.fenmelio.appconsent.ui

internal class SwitchOnColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.switchOnColor = AppConsentTheme.getSafeColorValue(value)
    }

}
