/*
 * Carries one user's profile fields; legacy_id and both names may be null, and is_premium defaults
 * to false.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

class UserResponse(
        val id: String,
        val legacy_id: Int?,
        val email: String,
        val username: String,
        val first_name: String?,
        val last_name: String?,
        val is_premium: Boolean = false
) {
}
