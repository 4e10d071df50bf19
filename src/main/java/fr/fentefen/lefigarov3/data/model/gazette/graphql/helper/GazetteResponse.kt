package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

/**
 * Response of the story query.
 */
class GazetteResponse(val data: GazetteDataResponse?)
