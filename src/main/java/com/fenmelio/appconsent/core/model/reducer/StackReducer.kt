/*
 * A stack groups consentable ids; ReducerRepository recomputes its status and legintStatus from
 * those members.
 */
package com.fenmelio.appconsent.core.model.reducer

import kotlinx.serialization.Serializable

@Serializable
data class StackReducer(
    val id: Int,
    val name: TranslatedValues = TranslatedValues(),
    val description: TranslatedValues = TranslatedValues(),
    val consentables: List<Int> = listOf(),
    val status: Int = 0,
    val legintStatus: Int = 0
)
