package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class FlashesDataResponse
/**
 * Default constructor.
 *
 * @param newsFlashes
 * data from source
 */
(
        /**
         * getter of the news flashes
         */
        val newsFlashes: List<ResourceResponse>) {

    /**
     * Getter for articles.
     *
     * @return list of articles
     */
    val articles: ArrayList<Article>
        get() {
            val articles = ArrayList<Article>()
            newsFlashes.forEach { profileResponse ->
                val r = profileResponse.article
                // Keeps only articles with a defined type. Unlike the most-popular list, listImage
                // is not touched.
                if (r != null && r.type !== ArticleType.UNDEFINED) {
                    articles.add(r)
                }
            }

            return articles
        }

    /**
     * Getter for HomePage item.
     *
     * @return list of homepage item
     */
    val hpItems: List<HPItem>
        get() {
            val items = ArrayList<HPItem>()
            // Reads articleBase. Every kept entry becomes NORMAL_WITHOUT_PHOTO, and UNDEFINED
            // types are dropped.
            newsFlashes.forEach { resourceResponse ->
                val r = resourceResponse.articleBase
                if (r != null && r.type !== ArticleType.UNDEFINED) {
                    items.add(HPItem(HPItemType.NORMAL_WITHOUT_PHOTO, r, null, null, null, null, null, null))
                }
            }
            return items
        }
}
