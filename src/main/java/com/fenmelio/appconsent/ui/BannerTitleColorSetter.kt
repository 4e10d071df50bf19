/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * bannerTitleColor.
 */
package com.fenmelio.appconsent.ui

internal class BannerTitleColorSetter(private val theme : AppConsentTheme) : (String)->Unit {
    override fun invoke(value: String) {
        theme.bannerTitleColor = AppConsentTheme.getSafeColorValue(value)
    }
}
