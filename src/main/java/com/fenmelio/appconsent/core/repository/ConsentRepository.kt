package com.fenmelio.appconsent.core.repository

import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import com.fenmelio.appconsent.core.model.api.proto.HelloRequest
import com.fenmelio.appconsent.core.model.api.proto.SaveReply
import com.fenmelio.appconsent.core.model.api.proto.SaveRequest
import com.fenmelio.appconsent.core.provider.ResourceProvider
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The collector's hello (the notice to show) and save (the user's consent) calls, as JSON.
 */
class ConsentRepository(private val client: HttpClient) {

    suspend fun hello(request: HelloRequest): HelloReply = client.post(ResourceProvider.helloUrl) {
        contentType(ContentType.Application.Json)
        body = request
    }

    /**
     * true when the collector reports no error (code 0).
     */
    suspend fun save(request: SaveRequest): Boolean = client.post<SaveReply>(ResourceProvider.sendConsentsUrl) {
        contentType(ContentType.Application.Json)
        body = request
    }.error.code == 0
}
