package com.fenmelio.appconsent.core.model.api.proto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * ProtoNumber numbers are protobuf wire tags; changing them breaks decoding on the receiving side.
 */
@Serializable
data class SaveRequest(
    @ProtoNumber(1) @SerialName("app_key") val appKey: String,
    @ProtoNumber(2) val uuid: String,
    @ProtoNumber(3) val consent: ApiConsent,
    @ProtoNumber(90) val agent: String,
    @ProtoNumber(91) val source: String = ""
)
