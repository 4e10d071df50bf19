/*
 * Holds one article's feed data and derives display and analytics values from it. hpIcon picks a
 * home-page drawable from the article type first and the main media type second.
 * partFirebaseBundle packs the title without markup, id, page category, domain and URL into a
 * Bundle. Every derived value is a getter with no cache, so a change to the mutable title or other
 * fields shows on the next read.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.os.Bundle
import android.text.Html

import fr.fentefen.base.R

open class ArticleBase(
    val id: String,
    var title: String,
    var subTitle: String?,
    val type: ArticleType,
    val internalType: ArticleInternalType = ArticleInternalType.UNDEFINED,
    val priority: PriorityType,
    val url: String,
    val isPremium: Boolean,
    var isRead: Boolean,
    val mainSection: Section?,
    var image: Image?,
    val mainMediaType: MediaType?,
    val videoDuration: Int = 0,
    val domain: String?,
    val poll: Poll?,
    val hotelReview: String?,
    var updateTimestamp: Long,
    val createdTimestamp: Long
) {
    fun isPartnerArticle() = false

    private val gTMPageCategory: String
        get() {
            // Branches are tried top to bottom: FLASH, LIVE and RECIPE get fixed labels, and any
            // other type, such as VIDEO, gets "article". isPartnerArticle returns false and cannot
            // be overridden, so its branch never matches.
            return when {
                type == ArticleType.FLASH -> "flash"
                isPartnerArticle() -> "partenaire"
                type == ArticleType.LIVE -> "live"
                type == ArticleType.RECIPE -> "fiche"
                else -> "article"
            }
        }

    val hpIcon: Int
        get() {
            // Type is checked before media, so a STORY whose main media is a slide show still gets
            // the story icon. A null mainMediaType fails both media checks and gives the
            // transparent image.
            return when {
                type == ArticleType.STORY -> R.drawable.media_hp_story
                type == ArticleType.TOPIC -> R.drawable.media_hp_topic
                mainMediaType == MediaType.SLIDE_SHOW -> R.drawable.media_hp_slide_show
                mainMediaType?.isVideo == true -> R.drawable.media_hp_video
                else -> R.drawable.transparent_image
            }
        }

    /**
     * Gives an empty string when there is no main section, so callers never receive null.
     */
    val label: String
        get() = mainSection?.name ?: ""

    /**
     * Builds a new Bundle on every read and never returns null. A null domain is stored as a null
     * "source" value.
     */
    val partFirebaseBundle : Bundle?
        get() = Bundle().apply {
            putString("articleTitle", shareTitle)
            putString("gId", id)
            putString("articleType", gTMPageCategory)
            putString("source", domain)
            putString("url", url)
        }

    /**
     * Strips HTML markup and decodes entities, e.g. "A &amp; B" gives "A & B"; recomputed on every
     * access.
     */
    val shareTitle: String
        get() = Html.fromHtml(title).toString()
}
