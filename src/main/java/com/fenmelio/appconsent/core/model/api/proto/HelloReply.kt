package com.fenmelio.appconsent.core.model.api.proto

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.reducer.Consents
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The collector's answer to HelloRequest: the notice's consentables, vendors and stacks (statuses
 * absent: the reducer keeps the user's), the CMP hash that changes with the notice, the vendor list
 * version, whether GDPR applies, whether data sharing (xchange) is on, and the remote theme.
 */
@Serializable
data class HelloReply(
    @ProtoNumber(1) val cmpHash: String = "",
    @ProtoNumber(2) val cmpHashVersion: Int = 0,
    @ProtoNumber(3) val vendorList: VendorList? = null,
    @ProtoNumber(4) val consents: Consents = Consents(),
    @ProtoNumber(5) val applyGdpr: Boolean = true,
    @ProtoNumber(6) val xchange: Boolean = false,
    @ProtoNumber(7) val theme: RemoteTheme? = null
)

@Serializable
data class VendorList(
    @ProtoNumber(1) val gvlVersion: Int = 0
)
