/*
 * Builds the Ktor HTTP client, backed by OkHttp, that the library's services use. createClient
 * first loads the platform's default X509 trust manager and a list of connection specs. It then
 * installs the user agent, lenient JSON parsing and 5-second timeouts, and configures the OkHttp
 * engine. The single trust manager instance is handed both to the socket factory and to the spec
 * helper.
 */
package com.fenmelio.appconsent.core.api

import com.fenmelio.appconsent.core.provider.ResourceProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.UserAgent
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.serialization.json.Json
import okhttp3.ConnectionSpec
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import java.security.KeyStore
import java.util.Arrays
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** Allows creating the requested services implementation by AppConsent library */
internal object AppConsentServiceFactory {

    private fun createTrustManager(): X509TrustManager {

        val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory fall back to the system's default trusted certificate
        // authorities.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

        // OkHttp's sslSocketFactory needs exactly one X509TrustManager, so any other default set
        // fails fast with IllegalStateException.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException(
                "Unexpected default trust managers:" + Arrays.toString(
                    trustManagers
                )
            )
        }
        return trustManagers[0] as X509TrustManager
    }

    private fun createConnectionSpecs(trustManager: TrustManager) =
        SSLContext.getInstance("TLSv1.2").apply {
            init(null, arrayOf(trustManager), null)
        }.let {
            // OkHttp tries specs in order: a modern spec limited to TLS 1.2, then the compatible
            // TLS spec, then cleartext for plain http URLs.
            val specs: ArrayList<ConnectionSpec> =
                object : ArrayList<ConnectionSpec>() {
                    init {
                        add(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build())
                        add(ConnectionSpec.COMPATIBLE_TLS)
                        add(ConnectionSpec.CLEARTEXT)
                    }
                }
            specs
        }

    private fun createHttpLoggingInterceptor() =
        HttpLoggingInterceptor().apply {
            // At level NONE the interceptor is installed but logs nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }

    fun createClient() = HttpClient(OkHttp) {
        val trustManager = createTrustManager()
        val connectionSpecs = createConnectionSpecs(trustManager)
        install(UserAgent) {
            agent = ResourceProvider.userAgent
        }
        install(JsonFeature) {
            // ignoreUnknownKeys tolerates response fields missing from the model classes, and
            // isLenient accepts loosely formatted JSON such as unquoted strings.
            val jsonConfig = Json { ignoreUnknownKeys = true; isLenient = true }
            serializer = KotlinxSerializer(jsonConfig)
        }
        install(HttpTimeout) {
            socketTimeoutMillis = 5_000
            // A whole call is capped at 5 s even when each socket read stays under its own 5 s
            // limit.
            requestTimeoutMillis = 5_000
            connectTimeoutMillis = 5_000
        }
        engine {
            config {
                // The trust manager given here must be the same one validated above.
                sslSocketFactory(
                    TLSSocketFactory(),
                    trustManager
                )
                connectionSpecs(connectionSpecs)
                addInterceptor(createHttpLoggingInterceptor())
            }
        }
    }
}
