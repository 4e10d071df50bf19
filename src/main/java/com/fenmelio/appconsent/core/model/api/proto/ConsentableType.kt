package com.fenmelio.appconsent.core.model.api.proto

/**
 * Consentable type codes as the state and the collector carry them.
 */
enum class ConsentableType(val value: Int) {
    PURPOSE(1),
    SPECIAL_PURPOSE(2),
    FEATURE(3),
    SPECIAL_FEATURE(4)
}
