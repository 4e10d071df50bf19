package com.fenmelio.appconsent.core.model.api

import kotlinx.serialization.Serializable

/**
 * One location sample; time in milliseconds since the epoch.
 */
@Serializable
data class Location(
    val latitude: Double,
    val longitude: Double,
    val time: Long
)
