/*
 * Home-page item stored in a database row as JSON. updatedContentValues serializes the whole
 * object into json_data. getContentValues builds on that: it first flags articles listed in
 * readArticleIds as read, then adds category, position, timestamp, flags, the type name and the
 * joined ids of article-typed entries. newInstance goes the other way, parsing json_data from a
 * cursor row and then copying the row's _ID into id.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import org.apache.commons.lang3.StringUtils

class HPItem(var type: HPItemType,
             val article: ArticleBase?,
             val articles: ArrayList<ArticleBase>?,
             val skin: String?,
             var title: String?,
             val image: Image?,
             var remoteId: String?,
             var otherHpItemObject: OtherHpItemObject?) {

    /**
     * Not a constructor parameter; newInstance fills it from the row's _ID.
     */
    var id: Long = 0
        set(id) {
            field = id
        }

    val isLast: Boolean
        get() = otherHpItemObject?.isLast == true

    val url: String?
        get() = otherHpItemObject?.url

    val imageUrl: String?
        get() = image?.url

    val updatedContentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put("json_data", CommonsLowerBase.sGson.toJson(this))
            return values
        }

    fun getContentValues(position: Int, updateTimestamp: Long, categoryId: Long,
                         readArticleIds: List<String?>,
                         isNews: Boolean = false): ContentValues {
        val articleIds = ArrayList<String>()
        // Scans only when a single article or a non-empty list is present; either one may still be
        // null inside.
        if (!(article == null && (articles == null || articles.isEmpty()))) {
            if (article != null) {
                // Only article-typed entries go into article_ids, but the read flag is set on
                // every entry whose id is in readArticleIds.
                if (article.type.isArticle) {
                    articleIds.add(article.id)
                }
                if (readArticleIds.contains(article.id)) {
                    article.isRead = true
                }
            }
            if (articles != null) {
                for (article in articles) {
                    if (article.type.isArticle) {
                        articleIds.add(article.id)
                    }
                    if (readArticleIds.contains(article.id)) {
                        article.isRead = true
                    }
                }
            }
        }
        // Taken after the loops, so the JSON is built from the already flagged articles.
        val values = updatedContentValues
        values.put("category_id", categoryId)
        values.put("position", position)
        values.put("update_timestamp", updateTimestamp)
        values.put("is_news", isNews)
        values.put("is_not_active", isNews)
        values.put("json_type", type.name)

        // Ids are joined with SEPARATOR, e.g. ids 12 and 34 become "12,34".
        values.put("article_ids", StringUtils.join(articleIds, HPItem.SEPARATOR))
        return values
    }

    /**
     * Only changes objects in memory; to keep the flag, the row has to be written again, for
     * example with updatedContentValues.
     */
    fun setReadArticle(articleId: String) {
        if (article != null && article.id == articleId) {
            article.isRead = true
        }
        if (articles != null) {
            for (article in articles) {
                if (article.id == articleId) {
                    article.isRead = true
                }
            }
        }
    }


    companion object {

        const val SEPARATOR = ','

        fun newInstance(cursor: Cursor): HPItem? {
            var result: HPItem? = null
            val values = UtilsLowerBase.getHashtable(cursor)
            if (values.get("json_data") != null) {
                result = CommonsLowerBase.sGson.fromJson(values.get("json_data") as String, HPItem::class.java)
            }
            if (values.get(BaseColumns._ID) != null && result != null) {
                // _ID is cast to String and parsed, so a non-numeric value throws
                // NumberFormatException.
                result.id = (values.get(BaseColumns._ID) as String).toLong()
            }
            return result
        }
    }
}
