package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

/**
 * Response of the section query. Without data every getter gives null.
 */
class MainResponse(val data: DataResponse?) {

    val name: String?
        get() = data?.section?.name

    val articles: List<Article>?
        get() = data?.articles

    val hpItems: List<HPItem>?
        get() = data?.hPItems
}
