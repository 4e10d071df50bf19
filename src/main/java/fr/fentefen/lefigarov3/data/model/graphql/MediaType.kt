/*
 * Media kinds, each with its JSON value for Gson, a raw type string, an isVideo flag and the
 * BodyItemType that Media.bodyItem uses. Exactly three are videos: Brightcove, Youtube and
 * Dailymotion.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

enum class MediaType(val type: String, val isVideo: Boolean, val bodyItemType: BodyItemType) {
    @SerializedName("Brightcove")
    BRIGHTCOVE("Brightcove", true, BodyItemType.BRIGHTCOVE),
    @SerializedName("Photo")
    PHOTO("Photo", false, BodyItemType.PHOTO),
    @SerializedName("SlideShow")
    SLIDE_SHOW("SlideShow", false, BodyItemType.SLIDE_SHOW),
    @SerializedName("Youtube")
    YOUTUBE("Youtube", true, BodyItemType.YOUTUBE),
    @SerializedName("Dailymotion")
    DAILYMOTION("Dailymotion", true, BodyItemType.DAILYMOTION),
    @SerializedName("")
    UNDEFINED("", false, BodyItemType.UNDEFINED)
}
