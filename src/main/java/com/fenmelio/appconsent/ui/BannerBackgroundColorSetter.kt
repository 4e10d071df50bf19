/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * bannerBackgroundColor.
 */
package com.fenmelio.appconsent.ui

internal class BannerBackgroundColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.bannerBackgroundColor = AppConsentTheme.getSafeColorValue(value)
    }

}
