/*
 * Builds, on first use of the object, one Retrofit client for the red carpet ad configuration,
 * rooted at a URL assembled from the configuration prefix and project values, with Gson decoding
 * the responses.
 */
package fr.fentefen.lefigarov3.communication

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.utils.UtilsBase

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AdRestClient {
	val ROOT = "https://assets.example/h/assets-mobile/${CommonsBase.CONFIGURATION_PREFIX}redcarpet/${CommonsBase.CONFIGURATION_PROJECT}/"

	var REST: AdApiCalls? = null

	init {
        setupClient()
    }

	private fun setupClient() {
		val client = UtilsBase.setupClient(false, null)

		val retrofitAd = Retrofit.Builder().baseUrl(ROOT)
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				.build()

		REST = retrofitAd.create(AdApiCalls::class.java)

	}
}
