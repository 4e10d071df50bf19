/*
 * Describes one splash-screen ad file and decides whether it can be shown: it is valid only once
 * downloaded and when adType exactly matches the text of an AD_TYPE entry.
 */
package fr.fentefen.lefigarov3.data.model

class AdSplashscreenItem(
        val url: String,
        val resourceName: String,
        val adType: String,
        val md5: String,
        val focusPoint: FocusPoint?,
        var isDownloaded: Boolean
) {

    enum class AD_TYPE(val type: String) {
        IMAGE("image"),
        VIDEO("video")
    }

    val isValid: Boolean
        get() = isDownloaded && isValidType

    val isValidType: Boolean
        get() {
            // The comparison is case-sensitive, so "Image" does not match.
            for (adType in AD_TYPE.values()) {
                if (adType.type == this.adType) {
                    return true
                }
            }
            return false
        }
}
