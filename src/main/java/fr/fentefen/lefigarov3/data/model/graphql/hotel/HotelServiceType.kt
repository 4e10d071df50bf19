/*
 * Lists the hotel services known to the app, each tying a service id to a string and a drawable
 * resource. The @SerializedName values let Gson map JSON service strings to constants, while the
 * companion lookup matches the id field.
 */
package fr.fentefen.lefigarov3.data.model.graphql.hotel

import com.google.gson.annotations.SerializedName
import fr.fentefen.base.R

enum class HotelServiceType(val id: String, val stringId: Int, val gfxId: Int) {

    @SerializedName("gym") SPORT("gym", R.string.graphql_hotel_service_sport, R.drawable.hotel_services_sport),
    @SerializedName("garden") GARDEN("garden", R.string.graphql_hotel_service_garden, R.drawable.hotel_services_garden),
    @SerializedName("pool") POOL("pool", R.string.graphql_hotel_service_pool, R.drawable.hotel_services_pool),
    @SerializedName("disabled-access") HANDICAP("disabled-access", R.string.graphql_hotel_service_handicap, R.drawable.hotel_services_handicap),
    @SerializedName("restaurant") RESTAURANT("restaurant", R.string.graphql_hotel_service_restaurant, R.drawable.hotel_services_restaurant),
    @SerializedName("bar") BAR("bar", R.string.graphql_hotel_service_bar, R.drawable.hotel_services_bar),
    @SerializedName("gourmet-table") TABLE("gourmet-table", R.string.graphql_hotel_service_table, R.drawable.hotel_services_table),
    @SerializedName("parking") PARKING("parking", R.string.graphql_hotel_service_parking, R.drawable.hotel_services_parking),
    @SerializedName("rooftop") ROOF("rooftop", R.string.graphql_hotel_service_roof, R.drawable.hotel_services_roof),
    @SerializedName("spa") SPA("spa", R.string.graphql_hotel_service_spa, R.drawable.hotel_services_spa);

    companion object {
        /**
         * Lets callers write HotelServiceType["pool"]; it scans the constants in declaration order
         * and returns null for an unknown id.
         */
        operator fun get(id: String): HotelServiceType? =
                HotelServiceType.values().firstOrNull { it.id == id }
    }
}
