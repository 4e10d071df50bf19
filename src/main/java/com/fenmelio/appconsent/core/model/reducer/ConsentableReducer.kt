package com.fenmelio.appconsent.core.model.reducer

import kotlinx.serialization.Serializable

/**
 * type is a ConsentableType value, status and legintStatus ConsentStatus values, bannerType a
 * BannerType value. id is unique among all consentables; iabId is the number within its type in the
 * IAB TCF (the same as id when absent).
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
    val bannerType: Int = 0,
    val iabId: Int? = null
) {
    val tcfId: Int
        get() = iabId ?: id
}
