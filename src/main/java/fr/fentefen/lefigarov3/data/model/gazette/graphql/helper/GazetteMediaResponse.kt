/*
 * Turns a raw media node into a GazetteMedia and decides which slide type it can back. getMedia
 * copies the chosen video and image URLs along with the flags and texts. The type property matches
 * __typename against the GazetteSlideType entries, then downgrades the result to UNDEFINED when
 * the matched kind lacks the content it needs.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteMedia
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlideType

class GazetteMediaResponse(
    private val __typename: String,
    private val credit: String?,
    private val caption: String?,
    private val assets: MutableList<GazetteVideoResponse>?,
    private val sound: Boolean = true,
    private val loop: Boolean = false,
    private val thumbnail: GazetteImageResponse?,
    private val image: GazetteImageResponse?,
    private val sourceCode: String?
) {
    /**
     * Prefers the full image and falls back to the thumbnail only when the image or its url is
     * null, so an empty image url is kept.
     */
    private fun getImageUrl(): String? {
        return image?.url ?: thumbnail?.url
    }

    private fun getVideoUrl(): String? {
        if (assets == null) {
            return null
        }
        var videoUrl: String? = null
        // The loop never breaks, so the last non-empty MP4 or HLS asset wins; for example, [MP4 a,
        // HLS b] gives b.
        for (asset in assets) {
            if (!asset.url.isNullOrEmpty() && (asset.type == "MP4" || asset.type == "HLS")) {
                videoUrl = asset.url
            }
        }

        return videoUrl
    }

    fun getMedia(): GazetteMedia {
        return GazetteMedia(getVideoUrl(), getImageUrl(), loop, sound, sourceCode, credit, caption)
    }

    val type: GazetteSlideType
        get() {
            var type = GazetteSlideType.UNDEFINED
            for (typeItem in GazetteSlideType.values()) {
                if (typeItem.type == __typename) {
                    type = typeItem
                    break
                }
            }

            // A PHOTO needs an image or thumbnail URL, a VIDEO needs a usable asset and an HTML
            // slide needs source code; other types pass through unchanged.
            when (type) {
                GazetteSlideType.PHOTO -> {
                    if (getImageUrl().isNullOrEmpty()) {
                        type = GazetteSlideType.UNDEFINED
                    }
                }

                GazetteSlideType.VIDEO -> {
                    if (getVideoUrl().isNullOrEmpty()) {
                        type = GazetteSlideType.UNDEFINED
                    }
                }

                GazetteSlideType.HTML -> {
                    if (sourceCode.isNullOrEmpty()) {
                        type = GazetteSlideType.UNDEFINED
                    }
                }

                else -> {}
            }

            return type
        }
}
