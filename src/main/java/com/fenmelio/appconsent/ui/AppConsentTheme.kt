/*
 * Holds the look of the consent screens as mutable fields: colours start from library colour
 * resources, texts from string resources, and image URLs as null. apply hands each value of a
 * RemoteTheme to notNullOrEmpty together with a setter object for the matching field. Instances
 * come only from Builder, and getInstance returns whatever UIInjector holds, so it throws until
 * UIInjector.init has run. The companion also parses colour strings and picks texts by language.
 */
package com.fenmelio.appconsent.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.TranslatableText
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.util.isColorWith3Digits
import com.fenmelio.appconsent.ui.util.notNullOrEmpty
import java.util.Locale

/**
 * Colours, images and texts of the consent screens. One instance is shared (getInstance()): the
 * one given to AppConsentUI. The remote theme from the collector overrides what it sends.
 */
class AppConsentTheme private constructor(context: Context) {

    /**
     * The application context is kept when there is one, so the long-lived shared theme does not
     * hold on to an Activity.
     */
    private val appContext: Context = context.applicationContext ?: context

    /**
     * Resolves a colour resource against the app context; it is used only while the fields below
     * are initialised.
     */
    private fun color(id: Int) = ContextCompat.getColor(appContext, id)

    /**
     * Defaults come from the library's colour resources, and screens read these vars, for example
     * AppConsentActivity reads statusBarColor. buttonTextColor is the one colour that apply does
     * not touch.
     */
    var actionBarColor: Int = color(R.color.appconsent_dark_grey)
    var actionBarTextColor: Int = color(R.color.appconsent_white)
    var bannerBackgroundColor: Int = color(R.color.appconsent_white)
    var bannerTitleColor: Int = color(R.color.appconsent_dark_grey)
    var buttonBackgroundColor: Int = color(R.color.appconsent_white)
    var buttonBorderColor: Int = color(R.color.appconsent_blue)
    var buttonTextColor: Int = color(R.color.appconsent_blue)
    var copyrightColor: Int = color(R.color.appconsent_grey)
    var geoNoticeBackgroundColor: Int = color(R.color.appconsent_white)
    var geoNoticeBannerBackgroundColor: Int = color(R.color.appconsent_white)
    var onboardingBackgroundColor: Int = color(R.color.appconsent_white)
    var onboardingBannerBackgroundColor: Int = color(R.color.appconsent_white)
    var separatorColor: Int = color(R.color.appconsent_grey)
    var statusBarColor: Int = color(R.color.appconsent_dark_grey)
    var switchOnColor: Int = color(R.color.appconsent_green)
    var switchOffColor: Int = color(R.color.appconsent_red)
    var switchUnsetColor: Int = color(R.color.appconsent_grey)
    var switchOnButtonColor: Int = color(R.color.appconsent_white)
    var switchOffButtonColor: Int = color(R.color.appconsent_white)
    var switchUnsetButtonColor: Int = color(R.color.appconsent_white)
    var textColor: Int = color(R.color.appconsent_dark_grey)

    /**
     * Image URLs start null; apply is the only code here that hands them to setters.
     */
    var iconUrl: String? = null
    var geoAdvertisingIconUrl: String? = null
    var noticeInformationIconUrl: String? = null
    var noticeSuccessImageUrl: String? = null
    var onboardingImageUrl: String? = null

    /**
     * Button texts start from string resources read with the constructor's context; the two
     * nullable ones start null.
     */
    var buttonAcceptAllText: String = context.getString(R.string.appconsent_button_accept_all)
    var buttonConfigureText: String = context.getString(R.string.appconsent_button_configure)
    var buttonDenyAllText: String = context.getString(R.string.appconsent_button_deny_all)
    var buttonLearnMoreText: String = context.getString(R.string.appconsent_button_learn_more)
    var buttonSeeMandatoryPurpose: String? = null
    var introductionConclusionText: String? = null
    /**
     * These vals are fixed at construction from string resources, so apply cannot change them.
     */
    val buttonRefineByPartner: String = context.getString(R.string.appconsent_button_refine_by_partner)
    val buttonSave: String = context.getString(R.string.appconsent_button_save)
    val buttonClose: String = context.getString(R.string.appconsent_button_close)
    val finishTitleText: String = context.getString(R.string.appconsent_finish_title)
    val finishDescriptionText: String = context.getString(R.string.appconsent_finish_description)
    val finishSubtitleText: String = context.getString(R.string.appconsent_finish_subtitle)

    /**
     * Constants: the accept-all button is not highlighted and no drawables are set, and nothing in
     * this class changes them.
     */
    val highlightAcceptAllButton: Boolean = false
    val icon: Drawable? = null
    val noticeSuccessImage: Drawable? = null

    /**
     * Takes what the collector's theme sets; texts in the given locale's language.
     */
    internal fun apply(remoteTheme: RemoteTheme, locale: Locale) = with(remoteTheme) {
        // The receiver is remoteTheme, so each bare name here is the remote field, while
        // this@AppConsentTheme is the theme written into.
        actionBarColor.notNullOrEmpty(ActionBarColorSetter(this@AppConsentTheme))
        actionBarTextColor.notNullOrEmpty(ActionBarTextColorSetter(this@AppConsentTheme))
        bannerBackgroundColor.notNullOrEmpty(BannerBackgroundColorSetter(this@AppConsentTheme))
        bannerTitleColor.notNullOrEmpty(BannerTitleColorSetter(this@AppConsentTheme))
        buttonBackgroundColor.notNullOrEmpty(ButtonBackgroundColorSetter(this@AppConsentTheme))
        buttonBorderColor.notNullOrEmpty(ButtonBorderColorSetter(this@AppConsentTheme))
        copyrightColor.notNullOrEmpty(CopyrightColorSetter(this@AppConsentTheme))
        geoNoticeBackgroundColor.notNullOrEmpty(GeoNoticeBackgroundColorSetter(this@AppConsentTheme))
        geoNoticeBannerBackgroundColor.notNullOrEmpty(GeoNoticeBannerBackgroundColorSetter(this@AppConsentTheme))
        onboardingBackgroundColor.notNullOrEmpty(OnboardingBackgroundColorSetter(this@AppConsentTheme))
        onboardingBannerBackgroundColor.notNullOrEmpty(OnboardingBannerBackgroundColorSetter(this@AppConsentTheme))
        separatorColor.notNullOrEmpty(SeparatorColorSetter(this@AppConsentTheme))
        statusBarColor.notNullOrEmpty(StatusBarColorSetter(this@AppConsentTheme))
        switchOffButtonColor.notNullOrEmpty(SwitchOffButtonColorSetter(this@AppConsentTheme))
        switchOffColor.notNullOrEmpty(SwitchOffColorSetter(this@AppConsentTheme))
        switchOnButtonColor.notNullOrEmpty(SwitchOnButtonColorSetter(this@AppConsentTheme))
        switchOnColor.notNullOrEmpty(SwitchOnColorSetter(this@AppConsentTheme))
        switchUnsetButtonColor.notNullOrEmpty(SwitchUnsetButtonColorSetter(this@AppConsentTheme))
        switchUnsetColor.notNullOrEmpty(SwitchUnsetColorSetter(this@AppConsentTheme))
        textColor.notNullOrEmpty(TextColorSetter(this@AppConsentTheme))
        iconUrl.notNullOrEmpty(IconUrlSetter(this@AppConsentTheme))
        geoAdvertisingIconUrl.notNullOrEmpty(GeoAdvertisingIconUrlSetter(this@AppConsentTheme))
        noticeInformationIconUrl.notNullOrEmpty(NoticeInformationIconUrlSetter(this@AppConsentTheme))
        noticeSuccessImageUrl.notNullOrEmpty(NoticeSuccessImageUrlSetter(this@AppConsentTheme))
        onboardingImageUrl.notNullOrEmpty(OnboardingImageUrlSetter(this@AppConsentTheme))
        // Text callbacks, unlike the colour setters, also receive remoteTheme and locale.
        buttonAcceptAllText.notNullOrEmpty(AppConsentThemeButtonAcceptAllTextCallback(this@AppConsentTheme, remoteTheme, locale))
        buttonConfigureText.notNullOrEmpty(AppConsentThemeButtonConfigureTextCallback(this@AppConsentTheme, remoteTheme, locale))
        buttonDenyAllText.notNullOrEmpty(AppConsentThemeButtonDenyAllTextCallback(this@AppConsentTheme, remoteTheme, locale))
        buttonLearnMoreText.notNullOrEmpty(AppConsentThemeButtonLearnMoreTextCallback(this@AppConsentTheme, remoteTheme, locale))
        buttonSeeMandatoryPurpose.notNullOrEmpty(AppConsentThemeButtonSeeMandatoryPurposeCallback(this@AppConsentTheme, remoteTheme, locale))
        introductionConclusionText.notNullOrEmpty(AppConsentThemeIntroductionConclusionTextCallback(this@AppConsentTheme, remoteTheme, locale))
    }

    /**
     * The only way to create a theme, since the constructor is private; each build() makes a fresh
     * instance, and screens see it only once it reaches UIInjector.init.
     */
    class Builder(private val context: Context) {
        fun build(): AppConsentTheme = AppConsentTheme(context)
    }

    companion object {
        /**
         * Reads UIInjector.theme, a lateinit, so calling this before UIInjector.init throws.
         */
        fun getInstance(): AppConsentTheme = UIInjector.theme

        /**
         * "#rgb", "#rrggbb" or "#aarrggbb"; anything else gives transparent.
         */
        fun getSafeColorValue(value: String): Int {
            // Three-digit colours are expanded by dropping the '#' and doubling each character, so
            // "#abc" becomes "#aabbcc", a length Color.parseColor accepts.
            var color = value
            value.isColorWith3Digits { color = "#" + it.drop(1).map { c -> "$c$c" }.joinToString("") }
            // Strings that parseColor rejects with IllegalArgumentException, such as "#12345",
            // give Color.TRANSPARENT.
            return try {
                Color.parseColor(color)
            } catch (e: IllegalArgumentException) {
                Color.TRANSPARENT
            }
        }

        /**
         * The text in the locale's language, or null if there is none.
         */
        fun getTextValue(texts: List<TranslatableText>, locale: Locale): String? =
            texts.firstOrNull { it.language.equals(locale.language, ignoreCase = true) }?.text
    }
}
