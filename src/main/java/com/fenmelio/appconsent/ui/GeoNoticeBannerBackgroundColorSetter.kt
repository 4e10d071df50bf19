/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * geoNoticeBannerBackgroundColor.
 */
package com.fenmelio.appconsent.ui

internal class GeoNoticeBannerBackgroundColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.geoNoticeBannerBackgroundColor = AppConsentTheme.getSafeColorValue(value)
    }
}
