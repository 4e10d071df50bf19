/*
 * When invoked, stores the string, converted by getSafeColorValue, as the bound theme's
 * onboardingBackgroundColor.
 */
package com.fenmelio.appconsent.ui

internal class OnboardingBackgroundColorSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.onboardingBackgroundColor = AppConsentTheme.getSafeColorValue(value)
    }

}
