/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * buttonBackgroundColor.
 */
package com.fenmelio.appconsent.ui

internal class ButtonBackgroundColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.buttonBackgroundColor = AppConsentTheme.getSafeColorValue(value)
    }
}
