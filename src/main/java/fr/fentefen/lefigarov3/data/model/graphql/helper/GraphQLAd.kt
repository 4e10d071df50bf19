package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * The ad unit set on a section or a resource.
 */
class GraphQLAd(val adId: String?)
