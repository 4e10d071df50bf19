/*
 * Holds one program's title, optional subtitle, link, image and type, with rating and trailer flag
 * defaulted.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Image

class ProgramResponse(
    val title: String,
    val subtitle: String?,
    val url: String?,
    val rating: Float = 0f,
    val image: Image?,
    val hasTrailer: Boolean = false,
    val type: String?
)
