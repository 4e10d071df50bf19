/*
 * Stands in for the consent server behind the library's HTTP client. install makes CoreInjector
 * build ktor clients on a MockEngine whose handler reads offline, the request path and the notice
 * getter when each request arrives. Requests to /hello get the notice as JSON; any other path is
 * treated as a save, its body parsed into saved and answered with an error object of code 0.
 * Because notice is a getter, changing cmpHash changes the next hello answer. idleUntil lets tests
 * wait for background work by pumping Robolectric's main looper.
 */
package com.fenmelio.appconsent

import android.os.Looper
import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import com.fenmelio.appconsent.core.model.api.proto.VendorList
import com.fenmelio.appconsent.core.model.reducer.ConsentableReducer
import com.fenmelio.appconsent.core.model.reducer.Consents
import com.fenmelio.appconsent.core.model.reducer.StackReducer
import com.fenmelio.appconsent.core.model.reducer.TranslatedValues
import com.fenmelio.appconsent.core.model.reducer.VendorReducer
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.headersOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.robolectric.Shadows.shadowOf

/**
 * The collector for tests, behind the library's HTTP client: hello answers the notice held here
 * (purposes 1-5, special feature 6 (IAB 1, geolocation), special purpose 7 (IAB 1), two vendors, a stack of
 * purposes 2 and 3), save keeps each consent sent. offline makes every call fail.
 */
class FakeCollector {

    /**
     * encodeDefaults writes fields left at their defaults into the hello JSON; ignoreUnknownKeys
     * lets parsing skip fields the models lack. The client uses the same settings.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Read into every hello reply; tests change it to make the next notice a different one.
     */
    var cmpHash = "hash-1"
    var offline = false
    /**
     * Each save body, in the order requests arrived.
     */
    val saved = mutableListOf<JsonObject>()

    /**
     * Texts carry an English value only.
     */
    private fun text(value: String) = TranslatedValues(mapOf("en" to value))

    /**
     * Rebuilt on each read. Vendor 1 needs purpose 1, vendor 2 needs purposes 1 and 2 with 3 as
     * legitimate interest, and stack 7 covers purposes 2 and 3.
     */
    val notice: HelloReply
        get() = HelloReply(
            cmpHash = cmpHash,
            cmpHashVersion = 1,
            vendorList = VendorList(gvlVersion = 10),
            consents = Consents(
                consentables = (1..5).map { ConsentableReducer(id = it, type = 1, name = text("Purpose $it"), description = text("What purpose $it is")) } +
                    ConsentableReducer(id = 6, type = 4, name = text("Precise geolocation"), isGeolocation = true, bannerType = 1, iabId = 1) +
                    ConsentableReducer(id = 7, type = 2, name = text("Security"), iabId = 1),
                vendors = listOf(
                    VendorReducer(id = 1, name = "Vendor one", consentables = listOf(1)),
                    VendorReducer(id = 2, name = "Vendor two", consentables = listOf(1, 2), legintConsentables = listOf(3))
                ),
                stacks = listOf(StackReducer(id = 7, name = text("Ads"), description = text("Ads stack"), consentables = listOf(2, 3)))
            )
        )

    fun install() {
        // The factory builds a new mock client each time it is called, all sharing this
        // collector's state.
        CoreInjector.httpClientFactory = {
            HttpClient(MockEngine { request ->
                when {
                    // Checked first, so hello and save both fail with 503 while offline is set.
                    offline -> respondError(HttpStatusCode.ServiceUnavailable)
                    request.url.encodedPath == "/hello" ->
                        respond(json.encodeToString(HelloReply.serializer(), notice), HttpStatusCode.OK, headersOf("Content-Type", "application/json"))
                    else -> {
                        // Reads the JSON text the client wrote for the save request and keeps it
                        // as an object.
                        saved += json.parseToJsonElement((request.body as TextContent).text).jsonObject
                        // Error code 0 in the reply body.
                        respond("{\"error\":{\"code\":0}}", HttpStatusCode.OK, headersOf("Content-Type", "application/json"))
                    }
                }
            }) {
                // Responses are parsed with the same Json settings used to encode the notice.
                install(JsonFeature) { serializer = KotlinxSerializer(json) }
            }
        }
    }

    companion object {
        /**
         * Runs the main looper until done holds (the calls run on background threads).
         */
        fun idleUntil(done: () -> Boolean) {
            // Ten-second limit, checked between looper passes.
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                // Throws IllegalStateException with "timed out" if done is still false after the
                // limit.
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                // The short sleep gives background threads time to post their results.
                Thread.sleep(5)
            }
            // One more pass after done holds, so callbacks posted alongside the result run before
            // the test's assertions.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
