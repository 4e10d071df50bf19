/*
 * Applies a list of translated texts to the theme's accept-all button label, resolving one value
 * for the stored locale through AppConsentTheme.getTextValue.
 */
package com.fenmelio.appconsent.ui

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.TranslatableText
import java.util.Locale

internal class AppConsentThemeButtonAcceptAllTextCallback(
    private val theme: AppConsentTheme,
    private val remoteTheme: RemoteTheme,
    private val locale: Locale) : (List<TranslatableText>) -> Unit {

    override fun invoke(p1: List<TranslatableText>) {
        // A null lookup keeps the label already set.
        theme.buttonAcceptAllText = AppConsentTheme.getTextValue(p1, locale) ?: theme.buttonAcceptAllText
    }
}
