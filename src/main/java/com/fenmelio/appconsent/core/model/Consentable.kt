package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

/**
 * Texts are keyed by language code, for example "en".
 */
@Serializable
data class Consentable(
    val id: Int,
    val type: ConsentableType,
    val status: ConsentStatus,
    val legIntStatus: ConsentStatus,
    val name: Map<String, String> = mapOf(),
    val description: Map<String, String> = mapOf(),
    val descriptionLegal: Map<String, String> = mapOf(),
    val vendors: List<Vendor> = listOf(),
    val isGeolocation: Boolean = false,
    val bannerType: BannerType = BannerType.NONE
)
