/*
 * Sets the theme's see-mandatory-purpose text from a list of translated texts, resolved for the
 * stored locale through AppConsentTheme.getTextValue.
 */
package com.fenmelio.appconsent.ui

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.TranslatableText
import java.util.Locale

internal class AppConsentThemeButtonSeeMandatoryPurposeCallback(
    private val theme: AppConsentTheme,
    private val remoteTheme: RemoteTheme,
    private val locale: Locale) : (List<TranslatableText>) -> Unit {

    override fun invoke(p1: List<TranslatableText>) {
        // There is no fallback, so a null lookup overwrites any earlier value with null.
        theme.buttonSeeMandatoryPurpose = AppConsentTheme.getTextValue(p1, locale)
    }
}
