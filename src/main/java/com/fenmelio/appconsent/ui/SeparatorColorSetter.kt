/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * separatorColor.
 */
package com.fenmelio.appconsent.ui

internal class SeparatorColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.separatorColor = AppConsentTheme.getSafeColorValue(value)
    }
}
