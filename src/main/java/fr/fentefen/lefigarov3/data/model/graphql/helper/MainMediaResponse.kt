/*
 * Wraps a media payload whose __typename is mapped onto MediaType and then turned into a Media
 * object. mediaType is resolved again on each read. media builds a new Media from the current
 * fields and returns null for unrecognized types.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.Media
import fr.fentefen.lefigarov3.data.model.graphql.MediaType
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem

class MainMediaResponse(
    @SerializedName("__typename")
    val type: String,
    var image: Image?,
    var credit: String?,
    val caption: String?,
    val slides: List<PhotoItem>?,
    val id: String?,
    val accountId: String?,
    val policyKey: String?,
    private val thumbnail: ThumbnailResponse?,
    private val duration: Int = 0
) {
    val mediaType: MediaType
        get() {
            var type = MediaType.UNDEFINED
            // A linear scan takes the first MediaType whose type string equals __typename; no
            // match leaves UNDEFINED.
            for (t: MediaType in MediaType.values()) {
                if (t.type == this.type) {
                    type = t
                    break
                }
            }
            return type
        }

    val media: Media?
        get() {
            // the thumbnail, when present, overrides credit and image
            if (thumbnail != null) {
                // These assignments persist in the fields, so after one read of media, credit and
                // image keep the thumbnail's values.
                this.credit = thumbnail.credit
                this.image = thumbnail.image
            }
            return if (mediaType == MediaType.UNDEFINED) null
            else Media(
                mediaType,
                credit,
                caption,
                id,
                accountId,
                policyKey,
                duration,
                slides,
                image
            )
        }
}
