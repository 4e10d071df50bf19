package com.fenmelio.appconsent.core.util

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.api.proto.ConsentableType
import com.fenmelio.appconsent.core.model.reducer.State

/**
 * Special feature 1 of the IAB TCF is the use of precise geolocation data.
 */
fun State.specialFeatureGeolocationAllowed(): Boolean = consents.consentables.any {
    it.type == ConsentableType.SPECIAL_FEATURE.value && it.tcfId == 1 && it.status == ConsentStatus.ALLOWED.value
}

/**
 * IAB TCF bit string: character n-1 is '1' when item n is allowed; as long as the largest id.
 */
private fun bits(all: List<Int>, allowed: List<Int>): String =
    (1..(all.maxOrNull() ?: 0)).joinToString("") { if (it in allowed) "1" else "0" }

private fun State.consentableBits(type: ConsentableType, legint: Boolean): String {
    val items = consents.consentables.filter { it.type == type.value }
    return bits(items.map { it.tcfId }, items.filter { (if (legint) it.legintStatus else it.status) == ConsentStatus.ALLOWED.value }.map { it.tcfId })
}

private fun State.vendorBits(legint: Boolean): String =
    bits(consents.vendors.map { it.id }, consents.vendors.filter { (if (legint) it.legintStatus else it.status) == ConsentStatus.ALLOWED.value }.map { it.id })

fun State.purposeConsents(): String = consentableBits(ConsentableType.PURPOSE, false)
fun State.purposeLegitimateInterests(): String = consentableBits(ConsentableType.PURPOSE, true)
fun State.specialFeatureOptIns(): String = consentableBits(ConsentableType.SPECIAL_FEATURE, false)
fun State.vendorConsents(): String = vendorBits(false)
fun State.vendorLegitimateInterests(): String = vendorBits(true)
