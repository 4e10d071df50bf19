/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's textColor.
 */
package com.fenmelio.appconsent.ui

internal class TextColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.textColor = AppConsentTheme.getSafeColorValue(value)
    }
}
