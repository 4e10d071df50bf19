package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * An embed's iframe: its source and its HTML attributes.
 */
class IframeResponse(
    val src: String?,
    val attributes: AttributesResponse?,
)
