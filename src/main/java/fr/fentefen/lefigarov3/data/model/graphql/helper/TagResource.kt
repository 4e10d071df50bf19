/*
 * Converts a tag page's resources into article objects or home-page items. Each list is rebuilt on
 * every read, and null or UNDEFINED entries are skipped.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class TagResource(val resourcesContent: List<ResourceResponse>) {

    val articles: ArrayList<Article>
        get() {
            val articles = ArrayList<Article>()
            for (item in resourcesContent) {
                val article = item.article
                if (article != null && article.type != ArticleType.UNDEFINED) {
                    val media = article.mainMedia
                    // Sets listImage from the main media on each read, which changes the article
                    // held in resourcesContent.
                    article.listImage = media?.image
                    articles.add(article)
                }
            }
            return articles
        }

    val hpItems: List<HPItem>
        get() {
            val HPItems = ArrayList<HPItem>()
            for (item in resourcesContent) {
                val articleBase = item.articleBase
                if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                    // Unlike search results, polls get no separate type here: every accepted base
                    // becomes a NORMAL item.
                    HPItems.add(HPItem(HPItemType.NORMAL, articleBase, null, null, null, null, null, null))
                }
            }
            return HPItems
        }
}
