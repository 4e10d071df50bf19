package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * Variables of the news flashes query, serialized with Gson.
 */
class FlashWSCallHelper(
    val rankingType: String,
    val limit: Int,
    val offset: Int,
)
