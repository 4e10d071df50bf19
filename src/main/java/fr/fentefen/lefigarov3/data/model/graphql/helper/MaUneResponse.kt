/*
 * Turns a sectioned response into home-page items and articles, choosing sections by id. Each of
 * the three methods walks data.sections and keeps only sections whose resourcesContent is non-null
 * and whose id is requested. Within those sections it drops resources that are null or typed
 * ArticleType.UNDEFINED. getGridItems bundles each matching section into one ZOOM item,
 * getListItems emits one NORMAL item per resource, and getArticles returns the full Article
 * objects. A null data or null sections list gives an empty list from every method.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.TextUtils
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject

class MaUneResponse(
    val data: MaUneData?
) {
    inner class MaUneData(
        val sections: List<MaUneSectionResponse>?
    )

    /**
     * Loops over ids first, so output follows the order of ids; an id given twice, or two sections
     * sharing an id, yields one ZOOM item per match.
     */
    fun getGridItems(ids: List<String>): List<HPItem> {
        val list = ArrayList<HPItem>()
        if (data?.sections != null) {
            for (id in ids) {
                for (section: MaUneSectionResponse? in data.sections) {
                    if (section?.resourcesContent != null && id == section.id) {
                        val articles = ArrayList<ArticleBase>()
                        for (resourcesContentResponse: ResourceResponse in section.resourcesContent) {
                            val articleBase = resourcesContentResponse.articleBase
                            if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                                articles.add(articleBase)
                            }
                        }
                        // A section whose resources are all filtered out adds no item at all,
                        // rather than an empty bundle.
                        if (articles.size > 0) {
                            var otherHpItemObject: OtherHpItemObject? = null
                            // TextUtils.isEmpty treats null and zero length alike, so only a
                            // section with a non-empty url gets an OtherHpItemObject; otherwise
                            // the last constructor argument stays null.
                            if (!TextUtils.isEmpty(section?.url)) {
                                otherHpItemObject = OtherHpItemObject(
                                    null,
                                    section?.url,
                                    false
                                )
                            }
                            list.add(
                                HPItem(
                                    HPItemType.ZOOM,
                                    null,
                                    articles,
                                    null,
                                    section?.name,
                                    null,
                                    section?.id,
                                    otherHpItemObject
                                )
                            )
                        }
                    }
                }
            }
        }
        if (list.size > 1) {
            list.sortByDescending { it.article?.createdTimestamp }
        }
        return list
    }

    fun getListItems(ids: List<String>): List<HPItem> {
        val list = ArrayList<HPItem>()
        if (data?.sections != null) {
            for (section: MaUneSectionResponse? in data.sections) {
                // With ids.contains, a repeated id adds nothing extra, and the order follows the
                // sections in the response rather than ids.
                if (section?.resourcesContent != null && ids.contains(section.id)) {
                    for (resourcesContentResponse: ResourceResponse in section.resourcesContent) {
                        val articleBase = resourcesContentResponse.articleBase
                        if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                            list.add(
                                HPItem(
                                    HPItemType.NORMAL,
                                    articleBase,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            )
                        }
                    }
                }
            }
        }
        // sortByDescending is stable and ranks null keys lowest, so timestamps 100, null, 300 come
        // out as 300, 100, null.
        if (list.size > 1) {
            list.sortByDescending { it.article?.createdTimestamp }
        }
        return list
    }

    fun getArticles(ids: List<String>): ArrayList<Article> {
        val list = ArrayList<Article>()
        if (data?.sections != null) {
            for (section: MaUneSectionResponse? in data.sections) {
                if (section?.resourcesContent != null && ids.contains(section.id)) {
                    for (resourcesContentResponse: ResourceResponse in section.resourcesContent) {
                        val article = resourcesContentResponse.article
                        if (article != null && article.type != ArticleType.UNDEFINED) {
                            // Assigns onto the returned Article itself; listImage becomes null
                            // when mainMedia or its image is absent.
                            article.listImage = article.mainMedia?.image
                            list.add(article)
                        }
                    }
                }
            }
        }
        // Unlike the other two methods, no sort is applied here: articles stay in section order,
        // then resource order.
        return list
    }
}
