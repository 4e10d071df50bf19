/*
 * Flattens a ranking's elements, in order, into one list of articles or of home-page items by
 * joining what each element returns.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

class RankingResponse(
    val elements: List<ElementResponse>
) {
    fun getArticles(): ArrayList<Article> {
        val articles = ArrayList<Article>()
        for (element in elements) {
            articles.addAll(element.getArticles())
        }
        return articles
    }

    fun getHPItems(): ArrayList<HPItem> {
        val list = ArrayList<HPItem>()
        for (element in elements) {
            // The flag is true for every element reached while nothing has been collected yet;
            // elements yielding 0, 2 and 1 items get true, true and false.
            list.addAll(element.getHPItems(list.size == 0))
        }
        return list
    }
}
