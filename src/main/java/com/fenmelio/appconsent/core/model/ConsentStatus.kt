/*
 * Consent statuses with the int codes the state stores. Checks such as consentGiven compare raw
 * state ints against these values.
 */
package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ConsentStatus(val value: Int) {
    PENDING(0),
    ALLOWED(1),
    DISALLOWED(2),
    MIXED(3),
    UNDEFINED(4);

    companion object {
        /**
         * An unknown value gives UNDEFINED.
         */
        fun getConsentStatus(value: Int): ConsentStatus = values().firstOrNull { it.value == value } ?: UNDEFINED
    }
}
