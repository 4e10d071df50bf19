/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * switchOffColor.
 */
package com.fenmelio.appconsent.ui

internal class SwitchOffColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.switchOffColor = AppConsentTheme.getSafeColorValue(value)
    }
}
