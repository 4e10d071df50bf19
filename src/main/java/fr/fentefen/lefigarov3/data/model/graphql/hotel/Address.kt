/*
 * Holds a hotel address as nullable strings and derives two values from them on each read: a label
 * joining city and country, and a map position parsed from the coordinate strings.
 */
package fr.fentefen.lefigarov3.data.model.graphql.hotel

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng

class Address(
    val longitude: String?,
    val latitude: String?,
    val fullText: String?,
    val street: String?,
    val zipCode: String?,
    val city: String?,
    val country: String?) {

    /**
     * Falls back to whichever part is present, so city "Nice" with no country gives "Nice"; null
     * only when both are null or empty.
     */
    val cityCountry: String?
        get() = when {
            !TextUtils.isEmpty(city) && !TextUtils.isEmpty(country) -> "$city, $country"
            !TextUtils.isEmpty(city) -> city
            !TextUtils.isEmpty(country) -> country
            else -> null
        }

    val position: LatLng?
        get() {
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                try {
                    val lng = longitude?.toDouble()
                    val lat = latitude?.toDouble()
                    if (lat != null && lng != null) {
                        return LatLng(lat, lng)
                    }
                } catch (e: Exception) {
                }
            }
            return null
        }
}
