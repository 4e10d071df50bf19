/*
 * Groups a hotel's review, address, booking and service data, and derives a score string from the
 * main review.
 */
package fr.fentefen.lefigarov3.data.model.graphql.hotel

import fr.fentefen.lefigarov3.data.model.graphql.Link

class Hotel(
        val name: String?,
        val mainReview: Review?,
        val otherReviews: List<Review>,
        val address: Address?,
        val bookingPhone: String?,
        val startPrice: Int,
        val services: List<HotelServiceType>,
        val isPalace: Boolean,
        val stars: Int,
        val bookingLink: Link?) {

    val score: String?
        get() {
            // For example, a rating of 8 on a scale of 10 gives "8/10"; a missing main review
            // gives null.
            return if (mainReview != null) "${mainReview.rating}/${mainReview.scale}" else null
        }
}
