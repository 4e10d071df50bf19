package com.fenmelio.appconsent.core.model.api.proto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoId

/**
 * Protobuf uses the ProtoId numbers, not names, as wire tags; renumbering breaks decoding.
 */
@Serializable
data class HelloRequest(
    @ProtoId(1)
    @SerialName("app_key")
    val appKey: String,
    @ProtoId(2)
    val uuid: String,
    @ProtoId(3)
    val language: String,
    @ProtoId(90)
    val agent: String,
    @ProtoId(91)
    val source: String = ""
)
