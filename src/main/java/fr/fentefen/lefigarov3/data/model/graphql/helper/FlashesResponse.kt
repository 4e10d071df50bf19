package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

/**
 * Response of the news flashes query. Without data both getters give null.
 */
class FlashesResponse(val data: FlashesDataResponse?) {

    val articles: List<Article>?
        get() = data?.articles

    val hpItems: List<HPItem>?
        get() = data?.hpItems
}
