package com.fenmelio.appconsent.core.model.reducer

import kotlinx.serialization.Serializable

/**
 * consentables: the ids the vendor asks consent for; legintConsentables: those it claims by
 * legitimate interest.
 */
@Serializable
data class VendorReducer(
    val id: Int,
    val name: String = "",
    val status: Int = 0,
    val legintStatus: Int = 0,
    val consentables: List<Int> = listOf(),
    val legintConsentables: List<Int> = listOf()
)
