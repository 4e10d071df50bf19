package fr.fentefen.lefigarov3.data.model.gazette.graphql

/**
 * A story and its displayable slides, in order.
 */
class Gazette(
    val id: String,
    val url: String,
    val headline: String,
    val slides: List<GazetteSlide>,
)
