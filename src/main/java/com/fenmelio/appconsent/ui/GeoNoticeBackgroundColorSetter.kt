/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * geoNoticeBackgroundColor.
 */
package com.fenmelio.appconsent.ui

internal class GeoNoticeBackgroundColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.geoNoticeBackgroundColor = AppConsentTheme.getSafeColorValue(value)
    }
}
