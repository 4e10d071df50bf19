/*
 * Gson maps access_token into token and the optional refresh_token into refreshToken.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

import com.google.gson.annotations.SerializedName

class TokenResponse(
        @SerializedName("access_token") val token: String,
        @SerializedName("refresh_token") val refreshToken: String?
)
