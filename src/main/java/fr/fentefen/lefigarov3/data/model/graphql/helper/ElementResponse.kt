/*
 * Converts one element of a GraphQL section into Article or HPItem lists. The string fields type,
 * layout and blockLayout are first matched against the constants of RankedElementType,
 * RankedElementLayoutType and BlockLayoutType, with UNDEFINED or DEFAULT when nothing matches.
 * getArticles gathers articles from profiles and resource. getHPItems picks exactly one branch,
 * first by whether resource or profiles is present and then by element type and block layout. Both
 * methods write fields such as listImage, title, image and type straight onto the objects held by
 * profiles and resource, so repeated calls overwrite the same instances.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject

class ElementResponse
/**
 * inits element response
 *
 * @param type
 * type of element
 * @param blockLayout
 * block layout type
 * @param layout
 * layout type
 * @param title
 * title of element
 * @param url
 * url of element
 * @param headline
 * headline of element
 * @param skin
 * skin of element
 * @param image
 * image of element
 * @param profiles
 * profiles in response
 * @param resource
 * source resource in response
 */
(@field:SerializedName("__typename")
/**
 * getter of the type
 */
val type: String,
 /**
  * getter of the block layout
  */
 val blockLayout: String?,
 /**
  * getter of the layout
  */
 val layout: String?,
 /**
  * getter of the title
  */
 val title: String?,
 /**
  * getter of the url
  */
 val url: String?,
 /**
  * getter of the headline
  */
 val headline: String?,
 /**
  * getter of the skin
  */
 val skin: String?,
 /**
  * getter of the image
  */
 val image: Image?,
 /**
  * getter of the profiles
  */
 val profiles: List<ProfileResponse>?,
 /**
  * getter of the resource
  */
 val resource: ResourceResponse?) {


    /**
     * Getter for final title. Is title or headline.
     *
     * @return title/headline
     */
    private val finalTitle: String?
        get() = if (!TextUtils.isEmpty(title)) title else headline

    /**
     * Getter for layout type.
     *
     * @return known layout type
     */
    private val layoutType: HPItemType
        get() {
            if (layout != null) {
                // The first constant whose type equals layout wins. A null or unmatched layout
                // gives UNDEFINED, which drops the resource item in getHPItems unless the poll or
                // first-position override applies.
                for (rlayout in RankedElementLayoutType.values()) {
                    if (rlayout.type == layout) {
                        return rlayout.hpItemType
                    }
                }
            }

            return HPItemType.UNDEFINED
        }

    /**
     * Getter for ranked element type.
     *
     * @return known ranked element type
     */
    private val rankedElementType: RankedElementType
        get() {
            if (type != null) {
                // Matches the __typename value. An unmatched name gives UNDEFINED, and both
                // getArticles and getHPItems then return an empty list.
                for (rt in RankedElementType.values()) {
                    if (rt.type == type) {
                        return rt
                    }
                }
            }

            return RankedElementType.UNDEFINED
        }

    /**
     * Getter for articles.
     *
     * @return list of articles
     */
    fun getArticles(): ArrayList<Article> {
        val articles = ArrayList<Article>()

        val type = rankedElementType
        if (type !== RankedElementType.UNDEFINED) {
            if (profiles != null) {
                // Profile articles are added first, each taking listImage and listTitle from its
                // own profile. The resource article comes last. For example, two profiles plus a
                // resource give three articles in that order.
                for (profile in profiles) {
                    val a = profile.article
                    if (a != null) {
                        a.listImage = profile.image
                        a.listTitle = profile.headline
                        articles.add(a)
                    }
                }
            }

            val a = if (resource != null) resource.article else null
            if (a != null) {
                // listTitle is title when non-empty, otherwise headline, which may itself be null.
                a.listTitle = finalTitle
                a.listImage = image
                articles.add(a)
            }
        }

        return articles
    }

    /**
     * Getter for HP items.
     *
     * @param isFirst
     * is this first element
     * @return list of homepage items
     */
    fun getHPItems(isFirst: Boolean): ArrayList<HPItem> {
        val items = ArrayList<HPItem>()

        val type = rankedElementType
        // An unmatched or null blockLayout becomes DEFAULT. DEFAULT matches none of the profile
        // branches below, so a non-event element with profiles and a DEFAULT layout yields no
        // items.
        val blockLayout = blockLayoutType
        if (type !== RankedElementType.UNDEFINED) {
            // When resource is present it takes precedence, and profiles are ignored entirely.
            if (resource != null) {
                val r = resource.articleBase
                if (r != null) {
                    val finalTitle = finalTitle
                    // The title is replaced only when finalTitle is non-null, but image is always
                    // overwritten, even with null.
                    if (finalTitle != null) {
                        r.title = finalTitle
                    }
                    r.image = image
                    var layoutType = layoutType
                    // Priority order is POLL first, then FIRST when isFirst is set, then the
                    // mapped layout. A poll in first position therefore stays POLL.
                    if (r.type === ArticleType.POLL) {
                        layoutType = HPItemType.POLL
                    } else if (isFirst) {
                        layoutType = HPItemType.FIRST
                    }
                    if (layoutType !== HPItemType.UNDEFINED) {
                        items.add(HPItem(layoutType, r, null, null, null, null, null, null))
                    }
                }
            } else if (profiles != null) {
                if (type === RankedElementType.EVENT_BLOCK) {
                    // index counts only profiles that carry an hpItem, while profileIndex counts
                    // every profile. The first non-null hpItem becomes EVENT_FIRST_ITEM even if
                    // earlier profiles had none. With three full profiles the types are
                    // EVENT_FIRST_ITEM, then EVENT_NORMAL (not last), then EVENT_NORMAL (last). If
                    // the final profile has no hpItem, no item is flagged last.
                    var index: Int
                    index = 0
                    var profileIndex = 0
                    for (profile in profiles) {
                        val hpItem = profile.hpItem
                        if (hpItem != null) {
                            if (index == 0) {
                                hpItem.type = HPItemType.EVENT_FIRST_ITEM
                            } else {
                                hpItem.type = HPItemType.EVENT_NORMAL
                                hpItem.otherHpItemObject = OtherHpItemObject(null, null,
                                        profiles.size - 1 == profileIndex)
                            }
                            index++
                            items.add(hpItem)
                        }

                        profileIndex++
                    }
                } else if (blockLayout === BlockLayoutType.ZOOM || blockLayout === BlockLayoutType.GALLERY) {
                    val articles = ArrayList<ArticleBase>()
                    profiles.forEach { profileResponse ->
                            val a = profileResponse.articleBase
                            // Only non-null articles count toward blockLayout.maxElements. The
                            // loop keeps running after the cap is reached but adds nothing more.
                            if (a != null && articles.size < blockLayout.maxElements) {
                                articles.add(a)
                            }
                        }
                    // Exactly one article gives a single-item HPItem. GALLERY passes the element
                    // image and ZOOM passes null. Zero articles give no item.
                    if (articles.size == 1) {
                        val hpItem = HPItem(if (blockLayout === BlockLayoutType.GALLERY)
                            HPItemType.GALLERY_SINGLE_ITEM
                        else
                            HPItemType.ZOOM_SINGLE_ITEM,
                                articles[0],
                                null,
                                null,
                                title,
                                if (blockLayout === BlockLayoutType.GALLERY) image else null, null, null)
                        items.add(hpItem)
                    } else if (articles.size > 0) {
                        // With two or more articles, a skin of "partenaire" selects ZOOM_PARTNER
                        // and anything else selects ZOOM, even for a GALLERY layout. The image is
                        // passed only for partner or gallery. The url is wrapped in
                        // OtherHpItemObject only when non-empty.
                        val hpItem = HPItem(if ("partenaire" == skin)
                            HPItemType.ZOOM_PARTNER
                        else
                            HPItemType.ZOOM,
                                null,
                                articles,
                                skin,
                                title,
                                if ("partenaire" == skin || blockLayout === BlockLayoutType.GALLERY) image else null,
                                null,
                                if (!TextUtils.isEmpty(url)) OtherHpItemObject(null, url, false) else null)
                        items.add(hpItem)
                    }
                } else if (blockLayout === BlockLayoutType.PELLICULE) {
                    val articles = ArrayList<ArticleBase>()

                    profiles.forEach { profileResponse ->
                        val a = profileResponse.articleBase
                        if (a != null && articles.size < blockLayout.maxElements) {
                            articles.add(a)
                        }
                    }

                    // The same capping rule applies as in the zoom branch: one article gives
                    // PELLICULE_SINGLE, and more than one gives PELLICULE_MULTI with the element
                    // title.
                    if (articles.size == 1) {
                        val item = HPItem(HPItemType.PELLICULE_SINGLE, articles[0], null, null, this.title, null, null, null)
                        items.add(item)
                    } else if (articles.size > 0) {
                        val item = HPItem(HPItemType.PELLICULE_MULTI, null, articles, null, this.title, null, null, null)
                        items.add(item)
                    }
                } else if (blockLayout === BlockLayoutType.ENSEMBLE || blockLayout === BlockLayoutType.STORY) {
                    val items_source = ArrayList<ArticleBase>()
                    // Here index advances for every profile, including those without an hpItem. If
                    // the first profile has none, no item receives the main or first header. Items
                    // at index 0 to 4 are shown directly, and the articles of later ones are
                    // collected into one ENSEMBLE_MORE_ITEMS entry. For example, seven full
                    // profiles give five items plus one entry holding two articles.
                    var index = 0
                    for (profile in profiles) {
                        val item = profile.hpItem
                        if (item != null) {
                            if (index == 0) {
                                if (isFirst) {
                                    item.type = HPItemType.ENSEMBLE_FIRST_ITEM
                                } else {
                                    item.type = HPItemType.ENSEMBLE_MAIN_ITEM
                                }
                                item.title = this.title
                                if (!TextUtils.isEmpty(this.url)) {
                                    item.otherHpItemObject = OtherHpItemObject(null, this.url, false)
                                }
                            } else {
                                item.type = HPItemType.ENSEMBLE_NORMAL_ITEM
                                // The last-item flag compares against profiles.size - 1. Because
                                // of this, only the item in the final profile position is flagged,
                                // and that item is shown only if its index is below 5.
                                item.otherHpItemObject = OtherHpItemObject(null, null, profiles.size - 1 == index)
                            }
                            if (index < 5) {
                                items.add(item)
                            } else if (item.article != null) {
                                items_source.add(item.article!!)
                            }
                        }
                        index++
                    }

                    if (items_source.size > 0) {
                        val moreItem = HPItem(HPItemType.ENSEMBLE_MORE_ITEMS, null, items_source, null, null, null, null, null)
                        items.add(moreItem)
                    }
                } else if (blockLayout === BlockLayoutType.PALETTE || blockLayout === BlockLayoutType.LIST) {
                    // index counts every profile. Only the profile at index 0 gets the element
                    // title and url, and FIRST when isFirst is set. The other items keep the type
                    // they already carry.
                    var index = 0
                    for (profile in profiles) {
                        val item = profile.hpItem

                        if (item != null) {
                            if (index == 0 && isFirst) {
                                item.type = HPItemType.FIRST
                            }

                            if (index == 0) {
                                item.title = this.title
                                if (!TextUtils.isEmpty(this.url)) {
                                    item.otherHpItemObject = OtherHpItemObject(null, this.url, false)
                                }
                            }

                            items.add(item)
                        }

                        index++
                    }
                } else if (blockLayout === BlockLayoutType.TIMELINE) {
                    // The timeline layout ignores the profile contents and emits a single FLASH
                    // item built from the element's own skin, title and image.
                    val item = HPItem(HPItemType.FLASH, null, null, skin, title, image, null, null)
                    items.add(item)
                }
            } else {
                // With neither resource nor profiles, an item is produced only when the type maps
                // to a defined HPItemType and is marked canBeEmpty.
                if (type.hpItemType !== HPItemType.UNDEFINED && type.canBeEmpty) {
                    if (type === RankedElementType.LINK) {
                        // A LINK needs a non-empty url and a non-empty title or headline.
                        // Otherwise the list is returned empty.
                        if (url == null || url.length == 0) {
                            return items
                        }
                        if ((title == null || title.length == 0) && (headline == null || headline.length == 0)) {
                            return items
                        }
                        // Headline is used when title is null or empty.
                        items.add(HPItem(type.hpItemType, null, null, skin, if (!TextUtils.isEmpty(title)) title else headline, image, url, null))
                    } else {
                        // Other empty-capable types are emitted with title as-is, which may be
                        // null or empty.
                        items.add(HPItem(type.hpItemType, null, null, skin, title, image, null, null))
                    }
                }
            }
        }

        return items
    }

    /**
     * Getter for block layout type.
     *
     * @return known block layout or default
     */
    private val blockLayoutType: BlockLayoutType
        get() {
            // A null or unmatched blockLayout falls back to DEFAULT, and when several constants
            // share a type string, the first one declared wins.
            if (blockLayout != null) {
                for (blayout in BlockLayoutType.values()) {
                    if (blockLayout == blayout.type) {
                        return blayout
                    }
                }
            }

            return BlockLayoutType.DEFAULT
        }
}
