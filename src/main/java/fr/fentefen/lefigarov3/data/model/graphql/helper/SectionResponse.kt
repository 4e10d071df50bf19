/*
 * Wraps a section payload and exposes its ranked content, a magazine-layout flag and its ad
 * identifier. Each falls back to an empty list or null when that part of the payload is absent.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.Media

class SectionResponse(
    val name: String?,
    val ranking: RankingResponse?,
    val adAppNexus: GraphQLAd?,
    val layout: String?,
    val headline: String?,
    val subhead: String?,
    val standfirst: String?,
    val mainMedia: Media?
    ) {

    val articles: ArrayList<Article>
        get() {
            var articles: ArrayList<Article>? = null
            if (ranking != null) {
                articles = ranking.getArticles()
            }
            // A fresh empty list is returned when ranking is null or gives null, so callers never
            // receive null.
            return articles ?: ArrayList()
        }

    val hpItems: ArrayList<HPItem>
        get() {
            var hpItems: ArrayList<HPItem>? = null
            if (ranking != null) {
                hpItems = ranking.getHPItems()
            }
            return hpItems ?: ArrayList()
        }

    val isMagazine: Boolean
        get() = "MAGAZINE" == layout


    val adId: String?
        get() = if (adAppNexus != null) {
            adAppNexus.adId
        } else null
}
