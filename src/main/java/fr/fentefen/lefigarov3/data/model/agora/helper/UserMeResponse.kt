/*
 * Combines a user record with its offers and converts them into the app's User model through
 * user_2, which derives a numeric premium level and a pipe-joined role string from the offer
 * slugs.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

import fr.fentefen.lefigarov3.data.model.graphql.User

class UserMeResponse(
        val user: UserResponse,
        val offers: List<OfferResponse>?
) {

    companion object {
        val PREMIUM_LEVEL: HashMap<String, Int> = hashMapOf(
                "premium_plus" to 3,
                "premium" to 2,
                "access" to 1
        )
    }

    private val premiumLevel: Int
        get() {
            var premiumLevel = 0
            offers?.let {
                for (entry in it) {
                    // Keeps the highest level among known slugs and ignores unknown ones, so
                    // offers premium and access give 2.
                    if (PREMIUM_LEVEL[entry.slug] != null && PREMIUM_LEVEL[entry.slug]!! > premiumLevel) {
                        premiumLevel = PREMIUM_LEVEL[entry.slug]!!
                    }
                }
            }
            // With no ranked offer, a user flagged premium still gets level 2; otherwise the level
            // stays 0.
            if (premiumLevel == 0 && user.is_premium) {
                premiumLevel = 2
            }
            return premiumLevel
        }

    private val statRole: String?
        get() {
            offers?.let {
                if (it.isNotEmpty()) {
                    // Slugs are joined in list order, so premium then access becomes
                    // premium|access; a null or empty list yields null.
                    return offers.joinToString(separator = "|", transform = { item -> item.slug })
                }
            }
            return null
        }

    val user_2: User
        get() = User(
                user.id,
                user.legacy_id ?: 0,
                user.email,
                user.first_name,
                user.last_name,
                user.username,
                premiumLevel,
                statRole
        )
}
