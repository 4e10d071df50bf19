package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

/**
 * Same values as the api ConsentableType, the type stored in the state.
 */
@Serializable
enum class ConsentableType(val value: Int) {
    PURPOSE(1),
    SPECIAL_PURPOSE(2),
    FEATURE(3),
    SPECIAL_FEATURE(4);

    companion object {
        fun getConsentableType(value: Int): ConsentableType = values().firstOrNull { it.value == value } ?: PURPOSE
    }
}
