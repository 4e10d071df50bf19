/*
 * Holds the error decoded from protobuf field 1 of a save reply.
 */
package com.fenmelio.appconsent.core.model.api.proto

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
internal data class SaveReply(
    @ProtoNumber(1)
    val error: ErrorResponse
)
