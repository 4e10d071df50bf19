/*
 * Maps each supported application id to two credential pairs, a redirect URI, a client name and a
 * display name, and resolves them for BuildConfig.APPLICATION_ID. Every getter falls back to the
 * fr.fentefen.lefigarov3 entry when the running id is not a key. The credential getters also
 * choose between the two pairs using CommonsBase.IS_PREPROD. getLocation separately turns a
 * numeric place code into a label.
 */
package fr.fentefen.lefigarov3

object AgoraCommons {

    /**
     * Each value holds two [id, secret] pairs: index 0 is read when CommonsBase.IS_PREPROD is
     * false and index 1 when it is true. Only the golf entry has a different second pair; the
     * other entries repeat their first pair.
     */
    val IDS = hashMapOf(
        "fr.fentefen.lefigarov3" to arrayOf(arrayOf("FENBELIX_CLIENT_ID",
                                                    "FENBELIX_CLIENT_SECRET"),
                                            arrayOf("FENBELIX_CLIENT_ID", // PReprod
                                                    "FENBELIX_CLIENT_SECRET")),
        "com.fenbelix.tvmag.fr"     to arrayOf(arrayOf("TVMAG_CLIENT_ID",
                                                    "TVMAG_CLIENT_SECRET"),
                                            arrayOf("TVMAG_CLIENT_ID", // PReprod
                                                    "TVMAG_CLIENT_SECRET")),
        "com.lefigaro.madamefigaro" to arrayOf(arrayOf("MADAME_CLIENT_ID",
                                                    "MADAME_CLIENT_SECRET"),
                                            arrayOf("MADAME_CLIENT_ID", // PReprod
                                                    "MADAME_CLIENT_SECRET")),
        "com.sport24.android"     to arrayOf(arrayOf("SPORT24_CLIENT_ID",
                                                    "SPORT24_CLIENT_SECRET"),
                                            arrayOf("SPORT24_CLIENT_ID", // PReprod
                                                "SPORT24_CLIENT_SECRET")),
        "com.fenbelix.figarogolf"   to arrayOf(arrayOf("GOLF_CLIENT_ID",
                                                    "GOLF_CLIENT_SECRET"),
                                            arrayOf("GOLF_PREPROD_CLIENT_ID", // PReprod
                                                "GOLF_PREPROD_CLIENT_SECRET")))

    val REDIRECT_URIS = hashMapOf(
        "fr.fentefen.lefigarov3" to "lefigarofr://oauth/",
        "com.fenbelix.tvmag.fr"     to "tvmagfr://oauth/",
        "com.lefigaro.madamefigaro" to "madamefigaro://oauth/",
        "com.sport24.android"     to "sport24://oauth/",
        "com.fenbelix.figarogolf"   to "figarogolf://oauth/")

    val CLIENTS = hashMapOf(
        "fr.fentefen.lefigarov3" to "nemo_android",
        "com.fenbelix.tvmag.fr"      to "tvmag_android",
        "com.lefigaro.madamefigaro" to "madame_android",
        "com.sport24.android"    to "sport24_android",
        "com.fenbelix.figarogolf"    to "golf_android"
    )

    val APP_NAMES = hashMapOf(
        "fr.fentefen.lefigarov3" to "Fenbelix",
        "com.fenbelix.tvmag.fr"      to "TVMag",
        "com.lefigaro.madamefigaro" to "Madame",
        "com.sport24.android"    to "Sport24",
        "com.fenbelix.figarogolf"    to "Golf"
    )

    /**
     * Example: with APPLICATION_ID com.fenbelix.figarogolf and IS_PREPROD true, row 1 is chosen
     * and element 0 gives GOLF_PREPROD_CLIENT_ID; an unknown id with IS_PREPROD false falls back
     * to the first entry and yields FENBELIX_CLIENT_ID.
     */
    fun getClientId(): String = (IDS[BuildConfig.APPLICATION_ID] ?: IDS["fr.fentefen.lefigarov3"])!![if(CommonsBase.IS_PREPROD) 1 else 0][0]

    /**
     * The !! binds only to the fallback lookup, so it throws only if the fr.fentefen.lefigarov3
     * key is removed from CLIENTS; the same holds for the redirect URI and app name getters.
     */
    fun getClient(): String = CLIENTS[BuildConfig.APPLICATION_ID] ?: CLIENTS["fr.fentefen.lefigarov3"]!!

    fun getSecretId(): String = (IDS[BuildConfig.APPLICATION_ID] ?: IDS["fr.fentefen.lefigarov3"])!![if(CommonsBase.IS_PREPROD) 1 else 0][1]

    fun getRedirectUri(): String = REDIRECT_URIS[BuildConfig.APPLICATION_ID] ?: REDIRECT_URIS["fr.fentefen.lefigarov3"]!!

    fun getAppName(): String = APP_NAMES[BuildConfig.APPLICATION_ID] ?: APP_NAMES["fr.fentefen.lefigarov3"]!!

    /**
     * Unlisted codes, such as 0, 2 to 4 or anything above 10, map to Other; for example
     * getLocation(8) returns deeplink.
     */
    fun getLocation(place: Int): String {
        return when(place) {
            1 -> "paywall"
            5 -> "advertising_fallback"
            6 -> "mainMenu"
            7 -> "games"
            8 -> "deeplink"
            9 -> "Header"
            10 -> "hp_top_banner"
            else -> "Other"
        }
    }
}
