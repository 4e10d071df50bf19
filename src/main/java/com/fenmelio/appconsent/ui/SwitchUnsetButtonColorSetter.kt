/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * switchUnsetButtonColor.
 */
package com.fenmelio.appconsent.ui

internal class SwitchUnsetButtonColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.switchUnsetButtonColor = AppConsentTheme.getSafeColorValue(value)
    }
}
