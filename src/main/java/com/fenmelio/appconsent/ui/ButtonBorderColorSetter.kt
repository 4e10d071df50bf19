/*
 * When invoked, stores the converted string as buttonBorderColor, then copies that stored result
 * into buttonTextColor.
 */
package com.fenmelio.appconsent.ui

internal class ButtonBorderColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        // buttonTextColor is assigned after this line, so it receives the converted value, not the
        // raw string.
        theme.buttonBorderColor = AppConsentTheme.getSafeColorValue(value)
        // Button text follows the border colour
        theme.buttonTextColor = theme.buttonBorderColor
    }

}
