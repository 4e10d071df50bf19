/*
 * Holds an error id and message; needRefreshToken is true only when the id equals invalid_grant,
 * so a null id gives false.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

class ErrorInfo(
        val error_id: String?,
        val message: String?
) {

    fun needRefreshToken(): Boolean {
        return INVALID_TOKEN == error_id
    }

    companion object {
        const val INVALID_TOKEN = "invalid_grant"
    }
}
