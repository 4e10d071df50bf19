/*
 * Creates three Retrofit clients for the same API calls, one each for the user, connect and prime
 * servers, when the object is first used. Each gets its own OkHttp client, whose first interceptor
 * rewrites the URL and adds headers before the logging interceptor sees the request.
 */
package fr.fentefen.lefigarov3.communication

import android.text.TextUtils
import android.util.Base64

import com.google.gson.internal.LinkedTreeMap

import fr.fentefen.lefigarov3.CommonsBase

import java.util.TreeSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AgoraRestClient {

	var REST_USER: AgoraApiCalls? = null
	var REST_CONNECT: AgoraApiCalls? = null
	var REST_PRIME: AgoraApiCalls? = null

	/**
	 * All three fields are set here, on first access of the object, so callers can read them as
	 * non-null afterwards.
	 */
	init {
		setupUserRestClient()
		setupConnectRestClient()
		setupPrimeRestClient()
	}

	private fun setupUserRestClient() {
		val retrofitCustomer = Retrofit.Builder().baseUrl(CommonsBase.AGORA_USER_SERVER)
				.addConverterFactory(GsonConverterFactory.create())
				.client(setupClient())
				.build()

		REST_USER = retrofitCustomer.create(AgoraApiCalls::class.java)
	}

	private fun setupConnectRestClient() {
		val retrofitCustomer = Retrofit.Builder().baseUrl(CommonsBase.AGORA_CONNECT_SERVER)
				.addConverterFactory(GsonConverterFactory.create())
				.client(setupClient())
				.build()

		REST_CONNECT = retrofitCustomer.create(AgoraApiCalls::class.java)
	}

	private fun setupPrimeRestClient() {
		val retrofitCustomer = Retrofit.Builder().baseUrl(CommonsBase.AGORA_PRIME_SERVER)
				.addConverterFactory(GsonConverterFactory.create())
				.client(setupClient())
				.build()

		REST_PRIME = retrofitCustomer.create(AgoraApiCalls::class.java)
	}

	/**
	 * Returns a new client on each call, so the three Retrofit instances share no executor or
	 * interceptor.
	 */
	fun setupClient(): OkHttpClient {
		// Http Logging interceptor
		val logger = HttpLoggingInterceptor()
		if (CommonsBase.DEBUG) {
			logger.setLevel(HttpLoggingInterceptor.Level.BODY)
		} else {
			logger.setLevel(HttpLoggingInterceptor.Level.NONE)
		}

		// Http dispatcher
		val executorService = Executors.newSingleThreadExecutor()
		// A single-thread executor makes each client run its enqueued calls one at a time.
		val dispatcher = Dispatcher(executorService)

		// Credentials sent as Basic auth in the X-Auth header
		val authData = "AUTH_USER:AUTH_PASSWORD"

		// Customize the request
		val client = OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(15000L, TimeUnit.MILLISECONDS)
				.addInterceptor(Interceptor {
					val original = it.request()
					val url = original.url
					val params = url.queryParameterNames
					// Names go into a TreeSet so they come out in alphabetical order; null values
					// are dropped and each name's values are sorted too.
					val urlParams = TreeSet<String>()
					urlParams.addAll(params)
					val map = LinkedTreeMap<String, ArrayList<String>>()
					urlParams.forEach { value ->
						val subList = ArrayList<String>()
						url.queryParameterValues(value).forEach { entry ->
							if (entry != null) {
								subList.add(entry)
							}
						}
						subList.sort()
						map[value] = subList
					}
					// Every original parameter is removed before re-adding, otherwise the sorted
					// copies would be appended after the unsorted ones.
					var builder = it.request().url.newBuilder()
					map.keys.forEach { key ->
						builder = builder.removeAllEncodedQueryParameters(key)
					}
					// Re-add the parameters sorted, multi-valued ones as array keys
					map.keys.forEach { key ->
						val newKey = if (map[key]!!.size > 1) {
                            "$key[]"
                        } else {
                            // For example, b=2&a=3&a=1 becomes a[]=1&a[]=3&b=2: a has two values
                            // so it is sent under the name a[], while b keeps its name.
                            key
                        }
						map[key]!!.forEach { value ->
							builder.addQueryParameter(newKey, value)
						}
					}
					val request = original.newBuilder()
							.url(builder.build())
							.build()

					// Headers
					if (!TextUtils.isEmpty(CommonsBase.sUserAgent)) {
						// Headers are added only when a user agent is set; otherwise the rewritten
						// request goes out as is.
						var headed: Request? = null
						try {
							if (!TextUtils.isEmpty(authData)) {
								val encod = "Basic ${Base64.encodeToString(authData.toByteArray(), Base64.NO_WRAP)}"
								headed = request.newBuilder().addHeader("User-Agent", CommonsBase.sUserAgent!!).addHeader("Accept", "application/json").addHeader("X-Auth", encod).build()
							} else {
								headed = request.newBuilder().header("User-Agent", CommonsBase.sUserAgent!!).build()
							}
						} catch (e: Exception) {
							// fall back to the request without extra headers
						}
						// If building the headed request threw, headed stays null and the request
						// without extra headers is sent instead.
						if (headed != null) {
							return@Interceptor it.proceed(headed)
						}
					}

					it.proceed(request)
				})
				.addInterceptor(logger)
				.dispatcher(dispatcher)
				.build()

		return client
	}

}
