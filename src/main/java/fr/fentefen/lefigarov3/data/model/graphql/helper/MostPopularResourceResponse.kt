package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * Response of the most popular query.
 */
class MostPopularResourceResponse(val data: DataMostPopularResource?)
