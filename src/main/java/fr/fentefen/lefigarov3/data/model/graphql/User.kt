/*
 * User account data whose premium state is derived only from premiumLevel.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class User(
    val id: String,
    val legacyId: Int,
    val email: String,
    val firstName: String?,
    val lastName: String?,
    val username: String?,
    val premiumLevel: Int,
    val statRoles: String?,
) {

    val roles: String
        get() = ""

    val reportMistakeRole: String
        get() = ""

    val statCategory: String
        get() = ""

    val isJournalist: Boolean
        get() = false

    /**
     * Any level above zero counts as premium, including an unlisted level such as 4, which
     * textPremiumLevel still reports as "None".
     */
    val isPremium: Boolean
        get() = premiumLevel > 0

    val textPremiumLevel: String
        get() = when (premiumLevel) {
            1 -> "Access"
            2 -> "Premium"
            3 -> "Premium+"
            else -> "None"
        }
}
