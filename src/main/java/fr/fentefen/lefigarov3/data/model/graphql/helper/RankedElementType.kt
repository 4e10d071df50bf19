/*
 * Maps ranked element type names to a canBeEmpty flag and a home-page item type, repeating the
 * Gson names in the type field for string lookups. canBeEmpty is true only for AD_SLOT, WEATHER
 * and LINK, which also carry their own item types; the other entries map to UNDEFINED.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

enum class RankedElementType(
    val type: String,
    val canBeEmpty: Boolean,
    val hpItemType: HPItemType
) {
    @SerializedName("ResourceProfile")
    RESOURCE_PROFILE("ResourceProfile", false, HPItemType.UNDEFINED),

    @SerializedName("AdSlot")
    AD_SLOT("AdSlot", true, HPItemType.AD_SLOT),

    @SerializedName("EventBlock")
    EVENT_BLOCK("EventBlock", false, HPItemType.UNDEFINED),

    @SerializedName("EditorialBlock")
    EDITORIAL_BLOCK("EditorialBlock", false, HPItemType.UNDEFINED),

    @SerializedName("Weather")
    WEATHER("Weather", true, HPItemType.WEATHER),

    /**
     * The constant's name differs from its wire name "LinkProfile", so lookups must compare type,
     * not name.
     */
    @SerializedName("LinkProfile")
    LINK("LinkProfile", true, HPItemType.LINK),

    @SerializedName("")
    UNDEFINED("", false, HPItemType.UNDEFINED)
}
