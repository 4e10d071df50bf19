/*
 * When invoked, stores the string unchanged, without conversion, as the bound theme's iconUrl.
 */
package com.fenmelio.appconsent.ui

internal class IconUrlSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.iconUrl = value
    }

}
