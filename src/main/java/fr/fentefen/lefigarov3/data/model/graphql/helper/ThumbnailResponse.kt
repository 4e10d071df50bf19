package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Image

/**
 * A video thumbnail; when present it replaces the media image and credit.
 */
class ThumbnailResponse(
    val image: Image?,
    val credit: String?,
)
