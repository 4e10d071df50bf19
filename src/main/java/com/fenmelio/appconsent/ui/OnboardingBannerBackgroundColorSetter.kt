/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * onboardingBannerBackgroundColor.
 */
package com.fenmelio.appconsent.ui

internal class OnboardingBannerBackgroundColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.onboardingBannerBackgroundColor = AppConsentTheme.getSafeColorValue(value)
    }

}
