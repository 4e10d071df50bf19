package com.fenmelio.appconsent.core.model.reducer

import kotlinx.serialization.Serializable

/**
 * The user's consent state, stored by StateDao. A data class: equal states notify nobody.
 */
@Serializable
data class State(
    val consentString: String? = null,
    val consents: Consents = Consents()
)

@Serializable
data class Consents(
    val consentables: List<ConsentableReducer> = listOf(),
    val vendors: List<VendorReducer> = listOf(),
    val stacks: List<StackReducer>? = null
)

/**
 * Texts keyed by language code.
 */
@Serializable
data class TranslatedValues(
    val values: Map<String, String> = mapOf()
)
