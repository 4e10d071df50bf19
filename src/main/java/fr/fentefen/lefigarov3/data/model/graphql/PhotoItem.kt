package fr.fentefen.lefigarov3.data.model.graphql

/**
 * One photo of a slide show, or a single photo with its caption and credit.
 */
class PhotoItem(
    val caption: String?,
    val credit: String?,
    val image: Image,
)
