package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

/**
 * id is matched against the hotel service types.
 */
class AmenitiesResponse(val id: String)
