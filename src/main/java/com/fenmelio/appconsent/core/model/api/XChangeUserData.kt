package com.fenmelio.appconsent.core.model.api

import kotlinx.serialization.Serializable

/**
 * User data shared with the collector's ship endpoint, as key/value pairs.
 */
@Serializable
data class XChangeUserData(
    val data: Map<String, String> = mapOf()
)
