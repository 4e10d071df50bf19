package fr.fentefen.lefigarov3.data.model.graphql.hotel

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

/**
 * A hotel review; type tells the main review and the ones that show the services or the map.
 */
class Review(
    val rating: Int,
    val scale: Int,
    val title: String,
    val text: String?,
    val bodyItems: List<BodyItem>?,
    val type: String,
) {
    /**
     * Rating 8 on scale 10 gives "8/10".
     */
    val score: String
        get() = "$rating/$scale"

    fun isMain() = type == "MAIN"

    fun isServices() = type == "SERVICES"

    fun isLocation() = type == "LOCATION"
}
