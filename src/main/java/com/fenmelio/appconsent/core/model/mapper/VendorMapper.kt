/*
 * Turns the stored consent state into the public vendor list, one Vendor per VendorReducer and in
 * the same order.
 */
package com.fenmelio.appconsent.core.model.mapper

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.VendorReducer

/**
 * mapping [State] to its [Vendor]s; a null state has none.
 */
class VendorMapper : Mapper<State?, List<Vendor>> {

    /**
     * Both statuses go through ConsentStatus.getConsentStatus; a vendor counts as a
     * legitimate-interest vendor as soon as it lists any legintConsentables.
     */
    fun mapVendor(from: VendorReducer) = Vendor(
        id = from.id,
        name = from.name,
        status = ConsentStatus.getConsentStatus(from.status),
        legIntStatus = ConsentStatus.getConsentStatus(from.legintStatus),
        isLegVendor = from.legintConsentables.isNotEmpty()
    )

    override fun mapFrom(from: State?): List<Vendor> = from?.consents?.vendors?.map { mapVendor(it) } ?: listOf()
}
