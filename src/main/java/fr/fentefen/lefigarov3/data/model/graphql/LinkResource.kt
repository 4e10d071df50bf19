package fr.fentefen.lefigarov3.data.model.graphql

import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review

/**
 * The resource a recommended link points to: its main media and, for a hotel, its global review.
 */
class LinkResource(
    val mainMedia: Media?,
    val globalReview: Review?,
)
