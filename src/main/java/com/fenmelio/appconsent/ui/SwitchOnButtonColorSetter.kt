/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * switchOnButtonColor.
 */
package com.fenmelio.appconsent.ui

internal class SwitchOnButtonColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.switchOnButtonColor = AppConsentTheme.getSafeColorValue(value)
    }

}
