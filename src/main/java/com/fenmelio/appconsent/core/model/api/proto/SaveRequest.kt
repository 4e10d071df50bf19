package com.fenmelio.appconsent.core.model.api.proto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoId

/**
 * ProtoId numbers are protobuf wire tags; changing them breaks decoding on the receiving side.
 */
@Serializable
data class SaveRequest(
    @ProtoId(1) @SerialName("app_key") val appKey: String,
    @ProtoId(2) val uuid: String,
    @ProtoId(3) val consent: ApiConsent,
    @ProtoId(90) val agent: String,
    @ProtoId(91) val source: String = ""
)
