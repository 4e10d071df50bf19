package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

/**
 * The theme the server sends in the hello reply: colours as "#rrggbb" (or "#rgb") strings, image URLs
 * and texts per language. Absent values leave the app's theme as it is.
 */
@Serializable
data class RemoteTheme(
    val actionBarColor: String? = null,
    val actionBarTextColor: String? = null,
    val bannerBackgroundColor: String? = null,
    val bannerTitleColor: String? = null,
    val buttonBackgroundColor: String? = null,
    val buttonBorderColor: String? = null,
    val copyrightColor: String? = null,
    val geoNoticeBackgroundColor: String? = null,
    val geoNoticeBannerBackgroundColor: String? = null,
    val onboardingBackgroundColor: String? = null,
    val onboardingBannerBackgroundColor: String? = null,
    val separatorColor: String? = null,
    val statusBarColor: String? = null,
    val switchOffButtonColor: String? = null,
    val switchOffColor: String? = null,
    val switchOnButtonColor: String? = null,
    val switchOnColor: String? = null,
    val switchUnsetButtonColor: String? = null,
    val switchUnsetColor: String? = null,
    val textColor: String? = null,
    val iconUrl: String? = null,
    val geoAdvertisingIconUrl: String? = null,
    val noticeInformationIconUrl: String? = null,
    val noticeSuccessImageUrl: String? = null,
    val onboardingImageUrl: String? = null,
    val buttonAcceptAllText: List<TranslatableText>? = null,
    val buttonConfigureText: List<TranslatableText>? = null,
    val buttonDenyAllText: List<TranslatableText>? = null,
    val buttonLearnMoreText: List<TranslatableText>? = null,
    val buttonSeeMandatoryPurpose: List<TranslatableText>? = null,
    val introductionConclusionText: List<TranslatableText>? = null
)
