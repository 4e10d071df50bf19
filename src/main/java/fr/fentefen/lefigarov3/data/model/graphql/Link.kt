/*
 * Link whose imageUrl and hotelScore read nested resource fields, giving null if any step is null.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Link(
    val title: String,
    val url: String,
    val resource: LinkResource?,
    val domain: String?,
) {

    val imageUrl: String?
        get() = resource?.mainMedia?.image?.url

    val hotelScore: String?
        get() = resource?.globalReview?.score
}
