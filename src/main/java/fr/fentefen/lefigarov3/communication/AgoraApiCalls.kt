package fr.fentefen.lefigarov3.communication

import fr.fentefen.lefigarov3.data.model.agora.helper.PlayValidationResponse
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse
import fr.fentefen.lefigarov3.data.model.agora.helper.UserMeResponse

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Shared by the user, connect and prime clients in AgoraRestClient, each with its own base URL, so
 * a call only works through the client whose server serves that path. The three token calls post
 * form fields to the same oauth/v2/token endpoint and differ by grant_type. Each bearerToken is
 * sent verbatim as the Authorization header value, so callers supply any "Bearer " prefix.
 */
interface AgoraApiCalls {
	/**
	 * Get a new client token
	 */
	@GET("oauth/v2/token?grant_type=client_credentials")
	fun getCreateAccountToken(@Query("client_id") clientId: String, @Query("client_secret") secretId: String): Call<TokenResponse>

	/**
	 * Get the account info of the logged user
	 */
	@GET("v2/users/me")
	fun getAccountInfo(@Header("Authorization") bearerToken: String): Call<UserMeResponse>

	/**
	 * Get a new login token
	 */
	@FormUrlEncoded
	@POST("oauth/v2/token")
	fun getLoginToken(@Field("username") username: String, @Field("password") password: String,
	                  @Field("client_id") clientId: String, @Field("client_secret") secretId: String,
	                  @Field("grant_type") grantType: String = "password"): Call<TokenResponse>

	/**
	 * Get a new login token from a code provided by the web
	 */
	@FormUrlEncoded
	@POST("oauth/v2/token")
	fun getLoginTokenFromCode(@Field("code") code: String,
	                          @Field("client_id") clientId: String, @Field("client_secret") secretId: String,
	                          @Field("grant_type") grantType: String, @Field("redirect_uri") redirectUri: String): Call<TokenResponse>

	/**
	 * Refresh the token
	 */
	@FormUrlEncoded
	@POST("oauth/v2/token")
	fun refreshToken(@Field("refresh_token") refreshToken: String,
	                 @Field("client_id") clientId: String, @Field("client_secret") secretId: String,
	                 @Field("grant_type") grantType: String = "refresh_token"): Call<TokenResponse>

	/**
	 * Send and receive a confirmation for a Google Play purchase
	 */
	@POST("play/subscription")
	fun sendPurchaseToken(@Header("Authorization") bearerToken: String, @Body body: RequestBody?): Call<UserMeResponse>

	/**
	 * Send a Google Play validation request and receive its result
	 */
	@POST("play/validation")
	fun playValidation(@Header("Authorization") bearerToken: String, @Body body: RequestBody?): Call<PlayValidationResponse>
}
