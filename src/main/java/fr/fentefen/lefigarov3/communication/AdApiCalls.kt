package fr.fentefen.lefigarov3.communication

import fr.fentefen.lefigarov3.data.model.helper.AdSplashResponse

import retrofit2.Call
import retrofit2.http.GET

/**
 * Resolved against AdRestClient.ROOT, so the path must stay relative.
 */
interface AdApiCalls {
    /**
     * Get the red carpet ad configuration
     */
    @GET("redcarpet.json")
    fun getRedCarpet(): Call<AdSplashResponse>
}
