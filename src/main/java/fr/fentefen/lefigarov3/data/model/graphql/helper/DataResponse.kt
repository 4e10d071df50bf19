/*
 * Passes article and homepage-item reads through to the wrapped SectionResponse, asking section
 * again on every access.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

class DataResponse
/**
 * Default constructor.
 *
 * @param section
 * source data
 */
(val section: SectionResponse) {
    val articles: ArrayList<Article>
        get() = section.articles
    val hPItems: ArrayList<HPItem>
        get() = section.hpItems
}
