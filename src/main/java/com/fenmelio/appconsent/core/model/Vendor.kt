package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

/**
 * isLegVendor: the vendor relies on legitimate interest for at least one consentable.
 */
@Serializable
data class Vendor(
    val id: Int,
    val name: String,
    val status: ConsentStatus,
    val legIntStatus: ConsentStatus,
    val isLegVendor: Boolean
)
