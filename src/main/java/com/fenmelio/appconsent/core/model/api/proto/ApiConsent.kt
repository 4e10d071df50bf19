package com.fenmelio.appconsent.core.model.api.proto

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The consent sent to the collector in SaveRequest: allowed ids per kind, and the user's overall
 * status (0 all allowed, 1 all refused, 2 mixed).
 */
@Serializable
data class ApiConsent(
    @ProtoNumber(1) val consentString: String,
    @ProtoNumber(2) val consentables: List<Int>,
    @ProtoNumber(3) val consentablesLegint: List<Int>,
    @ProtoNumber(4) val vendors: List<Int>,
    @ProtoNumber(5) val vendorsLegint: List<Int>,
    @ProtoNumber(6) val cmpVersion: Int,
    @ProtoNumber(7) val userId: String,
    @ProtoNumber(8) val consentStatus: Int,
    @ProtoNumber(9) val cmpHash: String,
    @ProtoNumber(10) val cmpHashVersion: Int,
    @ProtoNumber(11) val externalIds: Map<String, String>
)
