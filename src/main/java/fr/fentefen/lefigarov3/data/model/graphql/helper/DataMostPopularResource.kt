package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class DataMostPopularResource
/**
 * Default constructor.
 *
 * @param mostPopular
 * data of most popular articles
 */
(
        /**
         * getter of the most popular data
         */
        val mostPopular: List<ResourceResponse>) {

    /**
     * Getter for articles.
     *
     * @return list of articles
     */
    val articles: ArrayList<Article>
        get() {
            val articles = ArrayList<Article>()
            mostPopular.forEach { profileResponse ->
                val r = profileResponse.article
                // Entries with no article, or whose type is UNDEFINED, are skipped.
                if (r != null && r.type !== ArticleType.UNDEFINED) {
                    // Sets listImage on the returned article itself, to the main media image or to
                    // null. Any earlier listImage is replaced.
                    r.listImage = if (r.mainMedia?.image != null) r.mainMedia!!.image else null
                    articles.add(r)
                }
            }
            return articles
        }

    /**
     * Getter for HomePage items.
     *
     * @return list of homepage items
     */
    val hpItems: List<HPItem>
        get() {
            val items = ArrayList<HPItem>()

            // Reads articleBase, not article. Every kept entry becomes a NORMAL item with no other
            // fields filled.
            mostPopular.forEach { resourceResponse ->
                val r = resourceResponse.articleBase
                if (r != null && r.type !== ArticleType.UNDEFINED) {
                    items.add(HPItem(HPItemType.NORMAL, r, null, null, null, null, null, null))
                }
            }

            return items
        }
}
