/*
 * Maps the server's internal type names to constants through Gson's @SerializedName. Only VIDEO,
 * STORY, DIAPORAMA and TOPIC carry a drawable and a string resource. All the others keep -1 for
 * both.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

import fr.fentefen.base.R

/**
 * -1 means the constant has no graphic or label, so check for it before using either value as a
 * resource id.
 */
enum class ArticleInternalType constructor(val gfxId: Int = -1, val stringId: Int = -1) {
    @SerializedName("Article")
    ARTICLE,

    @SerializedName("Live")
    LIVE,

    @SerializedName("NewsFlash")
    FLASH,

    @SerializedName("Poll")
    POLL,

    @SerializedName("Video")
    VIDEO(R.drawable.graphql_hp_gfx_video, R.string.graphql_video_type),

    @SerializedName("Story")
    STORY(R.drawable.graphql_hp_gfx_story, R.string.graphql_story_type),

    @SerializedName("Diaporama")
    DIAPORAMA(R.drawable.graphql_hp_gfx_diaporama, R.string.graphql_diaporama_type),

    @SerializedName("Recipe")
    RECIPE,

    @SerializedName("Hotel")
    HOTEL,

    @SerializedName("Topic")
    TOPIC(R.drawable.graphql_hp_gfx_topic, R.string.graphql_topic_type),

    /**
     * Only the empty string maps here. It is also ArticleBase's default internalType.
     */
    @SerializedName("")
    UNDEFINED
}
