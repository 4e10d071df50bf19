/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * switchOffButtonColor.
 */
package com.fenmelio.appconsent.ui

internal class SwitchOffButtonColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.switchOffButtonColor = AppConsentTheme.getSafeColorValue(value)
    }

}
