/*
 * Turns the stored state's raw consentables, whose type, status and banner are ints, into the
 * public Consentable model.
 */
package com.fenmelio.appconsent.core.model.mapper

import com.fenmelio.appconsent.core.model.BannerType
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.reducer.State

/**
 * mapping [State] to its [Consentable]s, each with the vendors that ask for it by consent or by
 * legitimate interest.
 *
 * @param mVendorMapper vendor mapper
 */
class ConsentableMapper(private val mVendorMapper: VendorMapper) : Mapper<State?, List<Consentable>> {

    /**
     * A null state gives an empty list. Unknown codes fall back: type to PURPOSE, statuses to
     * UNDEFINED and banner to NONE. A vendor is attached when the consentable's id is in either
     * its consentables or its legint list, so a vendor in both still appears once. The vendor list
     * is scanned again for each consentable.
     */
    override fun mapFrom(from: State?): List<Consentable> = from?.consents?.consentables?.map { c ->
        Consentable(
            id = c.id,
            type = ConsentableType.getConsentableType(c.type),
            status = ConsentStatus.getConsentStatus(c.status),
            legIntStatus = ConsentStatus.getConsentStatus(c.legintStatus),
            name = c.name.values,
            description = c.description.values,
            descriptionLegal = c.descriptionLegal.values,
            vendors = from.consents.vendors
                .filter { c.id in it.consentables || c.id in it.legintConsentables }
                .map { mVendorMapper.mapVendor(it) },
            isGeolocation = c.isGeolocation,
            bannerType = BannerType.getBannerType(c.bannerType)
        )
    } ?: listOf()
}
