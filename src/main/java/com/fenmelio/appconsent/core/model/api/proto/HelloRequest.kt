package com.fenmelio.appconsent.core.model.api.proto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Protobuf uses the ProtoNumber numbers, not names, as wire tags; renumbering breaks decoding.
 */
@Serializable
data class HelloRequest(
    @ProtoNumber(1)
    @SerialName("app_key")
    val appKey: String,
    @ProtoNumber(2)
    val uuid: String,
    @ProtoNumber(3)
    val language: String,
    @ProtoNumber(90)
    val agent: String,
    @ProtoNumber(91)
    val source: String = ""
)
