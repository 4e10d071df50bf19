package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * Default ranking types sent with the section and topic queries.
 */
class RankingTypesResponse(
    val defaultTopicRankingType: String?,
    val defaultSectionRankingType: String?,
)
