/*
 * Maps a raw review payload to a Review and flattens the optional media to its body items.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

import fr.fentefen.lefigarov3.data.model.graphql.helper.BodyItemResponse
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review

class ReviewResponse(
    val rating: Int,
    val scale: Int,
    val title: String,
    val text: String?,
    val media: BodyItemResponse?,
    val type: String
    ) {

    val review: Review
        get() = Review(rating, scale, title, text, media?.bodyItems, type)

}
