/*
 * Groups consentables, stacks and vendors into one serializable value, with each list empty by
 * default.
 */
package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

/**
 * The default values let decoding succeed when any list is missing from the input.
 */
@Serializable
data class Consent(
    val consentables: List<Consentable> = listOf(),
    val stacks: List<Stack> = listOf(),
    val vendors: List<Vendor> = listOf()
)
