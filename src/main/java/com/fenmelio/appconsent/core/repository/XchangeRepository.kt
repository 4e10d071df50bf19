/*
 * Posts XChangeUserData as JSON to ResourceProvider.shipUrl and reports whether the response
 * status is a success.
 */
package com.fenmelio.appconsent.core.repository

import com.fenmelio.appconsent.core.model.api.XChangeUserData
import com.fenmelio.appconsent.core.provider.ResourceProvider
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Sends shared user data to the collector's ship endpoint.
 */
class XchangeRepository(private val client: HttpClient) {

    /**
     * Reading the raw HttpResponse instead of a typed body means only the status decides the
     * result, whatever the body holds.
     */
    suspend fun ship(data: XChangeUserData): Boolean = client.post<HttpResponse>(ResourceProvider.shipUrl) {
        contentType(ContentType.Application.Json)
        body = data
    }.status.isSuccess()
}
