package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

/**
 * One video asset; type is "MP4" or "HLS" for the playable ones.
 */
class GazetteVideoResponse(
    val url: String?,
    val type: String?,
)
