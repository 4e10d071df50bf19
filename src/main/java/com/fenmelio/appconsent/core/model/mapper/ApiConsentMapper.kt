/*
 * Builds the API consent payload from a reducer state. It collects the ids of allowed purposes and
 * special features and the ids of allowed vendors, each split into consent and legitimate-interest
 * lists that are checked independently. It adds one aggregate status code taken over all
 * consentables of any type. The CMP version, user id, hello-reply hash and external ids come from
 * the providers.
 */
package com.fenmelio.appconsent.core.model.mapper

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.api.proto.ApiConsent
import com.fenmelio.appconsent.core.model.api.proto.ConsentableType
import com.fenmelio.appconsent.core.model.reducer.ConsentableReducer
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.VendorReducer
import com.fenmelio.appconsent.core.provider.ConfigurationProvider
import com.fenmelio.appconsent.core.provider.ConsentProvider
import com.fenmelio.appconsent.core.provider.ResourceProvider
import com.fenmelio.appconsent.core.provider.UserProvider

/**
 * mapping [State] to [ApiConsent].
 *
 * @param mConsentProvider consent provider
 * @param mConfigurationProvider configuration provider
 * @param mUserProvider user provider
 */
internal class ApiConsentMapper(
    private val mConsentProvider: ConsentProvider,
    private val mConfigurationProvider: ConfigurationProvider,
    private val mUserProvider: UserProvider
) : Mapper<State, ApiConsent> {

    /**
     * The providers are read again on every call. A null hello reply falls back to an empty hash
     * and a hash version of 0, and a null consent string becomes an empty string.
     */
    override fun mapFrom(from: State) =
        with(from) {
            // A purpose with status ALLOWED but legintStatus not ALLOWED appears only in
            // consentables, not in consentablesLegint. Consentables of any other type are left out
            // of both lists.
            ApiConsent(
                consentString = consentString ?: "",
                consentables = consents.consentables
                    .filter { it.type == ConsentableType.PURPOSE.value || it.type == ConsentableType.SPECIAL_FEATURE.value }
                    .filter { it.status == ConsentStatus.ALLOWED.value }
                    .map { it.id },
                consentablesLegint = consents.consentables
                    .filter { it.type == ConsentableType.PURPOSE.value || it.type == ConsentableType.SPECIAL_FEATURE.value }
                    .filter { it.legintStatus == ConsentStatus.ALLOWED.value }
                    .map { it.id },
                vendors = consents.vendors
                    .filter { it.status == ConsentStatus.ALLOWED.value }
                    .map { it.id },
                vendorsLegint = consents.vendors
                    .filter { it.legintStatus == ConsentStatus.ALLOWED.value }
                    .map { it.id },
                cmpVersion = ResourceProvider.versionCode,
                userId = mUserProvider.getUserId(),
                consentStatus = when {
                    // This check covers every consentable, including types that were filtered out
                    // of the id lists above. An empty consentables list also yields 0, because
                    // all() is true on an empty collection.
                    consents.consentables.all { it.status == ConsentStatus.ALLOWED.value } -> 0
                    // A mix such as one ALLOWED and one DISALLOWED consentable falls through to 2.
                    // So does any status other than these two.
                    consents.consentables.all { it.status == ConsentStatus.DISALLOWED.value } -> 1
                    else -> 2
                },
                cmpHash = mConfigurationProvider.getHelloReply()?.cmpHash ?: "",
                cmpHashVersion = mConfigurationProvider.getHelloReply()?.cmpHashVersion ?: 0,
                externalIds = mConsentProvider.getExternalIds()
            )
        }
}
