/*
 * A stack groups consentables under one name and description, with its own status and legint
 * status.
 */
package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Stack(
    val id: Int,
    val name: Map<String, String>,
    val description: Map<String, String>,
    val consentables: List<Consentable>,
    val status: ConsentStatus,
    val legint: ConsentStatus
)
