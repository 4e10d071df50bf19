/*
 * When invoked, stores the string unchanged as the bound theme's onboardingImageUrl.
 */
package com.fenmelio.appconsent.ui

internal class OnboardingImageUrlSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.onboardingImageUrl = value
    }
}
