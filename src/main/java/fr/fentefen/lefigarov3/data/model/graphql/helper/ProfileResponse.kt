/*
 * Adapts a ranked profile entry into an ArticleBase, an Article or a home-page item by laying the
 * profile's own headline, image and standfirst over the linked resource. hpItem reads articleBase,
 * so that overlay runs first; it then picks the item type from layout.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.Image

class ProfileResponse(
    val headline: String,
    val layout: String,
    val standfirst: String?,
    val image: Image?,
    val resource: ResourceResponse?
) {
    /**
     * Matches layout against RankedElementLayoutType.type, and no match falls back to NORMAL; for
     * example, "BIG_TITLE_BIG_PHOTO" gives EMPHASIS.
     */
    private fun getHPItemType(): HPItemType {
        var hpItemType = HPItemType.NORMAL
        for (type in RankedElementLayoutType.values()) {
            if (type.type == this.layout) {
                hpItemType = type.hpItemType
                break
            }
        }
        return hpItemType
    }

    val articleBase: ArticleBase? get() {
        var articleBase: ArticleBase? = null
        val resourceArticleBase: ArticleBase? = resource?.articleBase
        if (resourceArticleBase != null) {
            // Assigns onto the object returned by resource.articleBase on every read, and a null
            // image or standfirst here also clears those fields.
            resourceArticleBase.title = headline
            resourceArticleBase.image = image
            resourceArticleBase.subTitle = standfirst
            articleBase = resourceArticleBase
        }
        return articleBase
    }

    val article: Article? get() {
        val article: Article? = resource?.article
        // Sets listTitle and listImage instead of the main fields, and a null image still
        // overwrites listImage.
        article?.listTitle = headline
        article?.listImage = image
        return article
    }

    val hpItem: HPItem? get() {
        var article: HPItem? = null
        val articleBase: ArticleBase? = this.articleBase
        if (articleBase != null) {
            var hpItemType = getHPItemType()
            // A poll article overrides whatever type the layout gave, even EMPHASIS.
            if (articleBase.type == ArticleType.POLL) {
                hpItemType = HPItemType.POLL
            }
            article = HPItem(hpItemType, articleBase, null, null, null, null, null, null)
        }
        return article
    }
}
