/*
 * Holds a hotel's starting price, which defaults to 0 when not supplied.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

class HotelPriceRangeResponse(
    val from: Int = 0
)
