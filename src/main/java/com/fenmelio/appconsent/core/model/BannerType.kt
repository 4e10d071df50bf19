/*
 * The banner kind a consentable carries, as an int. An unknown int maps to NONE: for example, 7
 * gives NONE.
 */
package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class BannerType(val value: Int) {
    NONE(0),
    GEOLOCATION_AD(1),
    GEOLOCATION_MARKET(2);

    companion object {
        fun getBannerType(value: Int): BannerType = values().firstOrNull { it.value == value } ?: NONE
    }
}
