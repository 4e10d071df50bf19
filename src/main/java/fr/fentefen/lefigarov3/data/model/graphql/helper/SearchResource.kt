/*
 * Turns search results into display models: article objects, separate home-page items, or one zoom
 * item that groups them all. Each getter rebuilds its list from elements on every read. Each
 * getter skips entries whose object is null or typed UNDEFINED.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class SearchResource(val elements: List<ResourceResponse>) {

    val articles: ArrayList<Article>
        get() {
            val articles = ArrayList<Article>()
            for (item in elements) {
                val article = item.article
                // Copies the main media image into listImage on the article held in elements, so
                // every read of articles writes to those shared objects.
                if (article != null && article.type != ArticleType.UNDEFINED) {
                    val media = article.mainMedia
                    article.listImage = media?.image
                    articles.add(article)
                }
            }
            return articles
        }

    val hpItems: ArrayList<HPItem>
        get() {
            val HPItems = ArrayList<HPItem>()
            for (item in elements) {
                val articleBase = item.articleBase
                if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                    var hpItemType = HPItemType.NORMAL
                    // Polls become POLL items; every other accepted type becomes NORMAL.
                    if (articleBase.type == ArticleType.POLL) {
                        hpItemType = HPItemType.POLL
                    }
                    HPItems.add(HPItem(hpItemType, articleBase, null, null, null, null, null, null))
                }
            }
            return HPItems
        }

    val newsHPItem: HPItem
        get() {
            val articleBaseList = ArrayList<ArticleBase>()
            for (item in elements) {
                val articleBase = item.articleBase
                if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                    articleBaseList.add(articleBase)
                }
            }
            // All accepted bases go into one ZOOM item, which is returned even when the list is
            // empty.
            return HPItem(HPItemType.ZOOM, null, articleBaseList, null, null, null, null, null)
        }
}
