/*
 * Lists article kinds read from JSON by their @SerializedName. Each kind holds the same wire name
 * in type, a default ArticleInternalType, and whether it counts as an article. ArticleBase uses
 * these constants to choose its analytics category and its icon.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

/**
 * isArticle is false only for STORY and UNDEFINED. Every other constant keeps the default of true.
 */
enum class ArticleType constructor(
    val type: String,
    val defaultInternalType: ArticleInternalType,
    val isArticle: Boolean = true
) {
    @SerializedName("Article")
    ARTICLE("Article", ArticleInternalType.ARTICLE),

    @SerializedName("Live")
    LIVE("Live", ArticleInternalType.LIVE),

    @SerializedName("NewsFlash")
    FLASH("NewsFlash", ArticleInternalType.FLASH),

    @SerializedName("Poll")
    POLL("Poll", ArticleInternalType.POLL),

    /**
     * No constant here defaults to ArticleInternalType.DIAPORAMA.
     */
    @SerializedName("Video")
    VIDEO("Video", ArticleInternalType.VIDEO),

    @SerializedName("Story")
    STORY("Story", ArticleInternalType.STORY, false),

    @SerializedName("Recipe")
    RECIPE("Recipe", ArticleInternalType.RECIPE),

    @SerializedName("Hotel")
    HOTEL("Hotel", ArticleInternalType.HOTEL),

    @SerializedName("Topic")
    TOPIC("Topic", ArticleInternalType.TOPIC),

    @SerializedName("")
    UNDEFINED("", ArticleInternalType.UNDEFINED, false)
}
