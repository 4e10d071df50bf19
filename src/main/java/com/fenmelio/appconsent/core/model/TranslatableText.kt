/*
 * One text, paired with the language code it is written in.
 */
package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TranslatableText(
    val language: String = "",
    val text: String = ""
)
