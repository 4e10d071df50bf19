package com.fenmelio.appconsent.core.model.reducer

import kotlinx.serialization.Serializable

/**
 * type is a ConsentableType value, status and legintStatus ConsentStatus values, bannerType a
 * BannerType value.
 */
@Serializable
data class ConsentableReducer(
    val id: Int,
    val type: Int = 1,
    val status: Int = 0,
    val legintStatus: Int = 0,
    val name: TranslatedValues = TranslatedValues(),
    val description: TranslatedValues = TranslatedValues(),
    val descriptionLegal: TranslatedValues = TranslatedValues(),
    val isGeolocation: Boolean = false,
    val bannerType: Int = 0
)
