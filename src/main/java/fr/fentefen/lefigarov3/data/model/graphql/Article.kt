/*
 * Holds one article as read from the GraphQL model and turns it into several shapes: a database
 * row, a list summary (ArticleBase), a watch summary (WearArticleBase) and Firebase analytics
 * bundles. getContentValues writes individual columns plus a Gson dump of the whole object into
 * json_data, and newInstance prefers that dump when reading a row back, so both must stay in step.
 * Premium status always goes through isPremium(), which replaces the stored flag with a
 * configuration value for the BOURSE domain; ads, analytics, watch and list outputs all depend on
 * it. getAllPhotoMedia gathers images from the main media, the body parts and hotel reviews,
 * keeping only the first occurrence of each URL.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.Html
import android.text.TextUtils

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.data.graphql.WearArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Recipe
import fr.fentefen.lefigarov3.utils.UtilsBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

/**
 * Every constructor parameter has a default, which lets newInstance's fallback build an article
 * from just id, title, url, main section and addId while everything else keeps its default value.
 */
class Article(
    var id: String = "",
    var title: String = "",
    val subTitle: String = "",
    val type: ArticleType = ArticleType.UNDEFINED,
    val priority: PriorityType = PriorityType.UNDEFINED,
    val tickerCategory: TickerCategoryType = TickerCategoryType.UNDEFINED,
    var url: String = "",
    val domain: String? = null,
    private val isPremium: Boolean = false,
    val adsActivated: Boolean = true,
    val sponsoredWidget: Boolean = true,
    var isRead: Boolean = false,
    var favouriteTimestamp: Long = 0,
    val mainSection: Section? = null,
    val mainMedia: Media? = null,
    val parts: List<BodyItem>? = null,
    val authors: List<Author> = ArrayList(),
    val byLine: String? = null,
    val tags: List<String> = ArrayList(),
    val partner: Partner? = null,
    val hotel: Hotel? = null,
    val poll: Poll? = null,
    val recipe: Recipe? = null,
    val analytics: List<String> = ArrayList(),
    val recommendedArticles: List<Link>? = null,
    val commentCount: Int = 0,
    val isCommentAllowed: Boolean = false,
    val shareCount: Int = 0,
    val topicUrl: String? = null,
    var lastTimeAccessedTimestamp: Long = 0,
    val createdTimestamp: Long = 0L,
    val modifiedTimestamp: Long = 0L,
    val addId: String = "",
) {
    /**
     * The fields declared in the class body are not constructor parameters, so they must be set
     * after construction. Gson still writes them into json_data, which means they survive a round
     * trip through getContentValues and newInstance.
     */
    var listImage: Image? = null
    /**
     * Also written to the is_fully_read column by getContentValues.
     */
    var isFullyRead = false // Does the user read all the article's paragraphs
    // Title shown in lists instead of the article title
    var listTitle: String? = null
    // var if the article injection has any issues during the loading/injecting process
    var hadIssuesDuringDownloading = false

    companion object {
        /**
         * Compared with domain by isBoursePremium using an exact, case-sensitive match.
         */
        private const val BOURSE_PREMIUM_ARTICLE = "BOURSE"

        /**
         * Reads the cursor row into a hashtable. When json_data is present, the whole article is
         * rebuilt from it. Otherwise only a minimal article is built from separate columns.
         */
        fun newInstance(cursor: Cursor): Article? {
            val articleHashtable = UtilsLowerBase.getHashtable(cursor)
            // json_data takes priority, so the separate title, url and other columns are ignored
            // whenever it is present.
            val article: Article = if (articleHashtable.get("json_data") != null) {
                CommonsLowerBase.sGson.fromJson(articleHashtable.get("json_data") as String, Article::class.java)
            } else {
                // An empty main_section string is treated as no section. A null section is written
                // by getContentValues as the JSON text null, which parses back to null.
                val section = if (articleHashtable.get("main_section") != null &&
                    (articleHashtable.get("main_section") as String).isNotEmpty())
                    CommonsLowerBase.sGson.fromJson(
                        articleHashtable.get("main_section"),
                        Section::class.java) else null
                // In this fallback, type stays UNDEFINED, premium stays false and parts stays
                // null, so photo, text and length helpers return empty results.
                Article(
                    id = articleHashtable.get("_id") ?: "",
                    title = articleHashtable.get("title") ?: "",
                    url = articleHashtable.get("url") ?: "",
                    mainSection = section,
                    addId = articleHashtable.get("add_id") ?: ""
                )
            }
            return article
        }
    }

    /**
     * The list summary uses listTitle in preference to title. Premium status comes from
     * isPremium(), so the BOURSE rule applies. Duration falls back to 0 without main media, and
     * the hotel score is null without a hotel.
     */
    private fun getArticleBase(): ArticleBase {
        return ArticleBase(
            id,
            listTitle ?: title,
            subTitle,
            type,
            getInternalType(),
            priority,
            url,
            isPremium(),
            isRead,
            mainSection,
            listImage,
            mainMedia?.type,
            mainMedia?.duration ?: 0,
            domain,
            poll,
            hotel?.score,
            modifiedTimestamp,
            createdTimestamp
        )
    }

    /**
     * Removes HTML markup and entities from the title. The share title, analytics titles and the
     * raw title can therefore differ.
     */
    fun getShareTitle(): String {
        return Html.fromHtml(title).toString()
    }

    /**
     * Analytics positions 0 to 2 act as section levels. For example, with analytics ["a","b"],
     * position 2 returns null, so level3 is put as null.
     */
    private fun geSection(position: Int): String? {
        return if (analytics.size > position) analytics[position]
        else null
    }

    private fun isBoursePremium(): Boolean {
        return BOURSE_PREMIUM_ARTICLE == domain
    }

    /**
     * The adsActivated flag only matters for ARTICLE; other types ignore it. Independently, a
     * premium article blocks ads while sIsArticleRestricted is true. For example, an ARTICLE with
     * adsActivated false returns false whatever its premium status.
     */
    fun canDisplayAds(): Boolean {
        return (type != ArticleType.ARTICLE || adsActivated) && (!isPremium() || !CommonsBase.sIsArticleRestricted)
    }

    fun getAdsId(): String? {
        return addId
    }

    /**
     * Only ARTICLE honours the sponsoredWidget flag; any other type always allows the widget.
     */
    fun canShowSponsoredWidget(): Boolean {
        return type != ArticleType.ARTICLE || sponsoredWidget
    }

    /**
     * Counts named authors against the total list size and stops once the count reaches size - 1.
     * Three named authors A, B, C give "A, B". With [A, unnamed, C], the count only reaches 2
     * after adding C, so the result is "A, C". A single author [A] never reaches 0, so the result
     * is "A".
     */
    fun getAuthorsWithoutLast(): String {
        return if (authors.isNotEmpty()) {
            val listOfAuthor = ArrayList<String>()
            var i = 0
            for (currentAuthor in authors) {
                if (!TextUtils.isEmpty(currentAuthor.name)) {
                    listOfAuthor.add(currentAuthor.name!!)
                    i++
                    if (i == authors.size - 1) break
                }
            }
            TextUtils.join(", ", listOfAuthor)
        } else {
            // byLine is used only when the author list is empty. A list where no author has a name
            // yields an empty string.
            byLine ?: ""
        }
    }

    /**
     * Returns the same value that the full bundle sends as level1.
     */
    fun getLabel(): String? {
        return if (analytics.isNotEmpty()) analytics[0]
        else null
    }

    /**
     * Keeps at most five named authors and appends "..." when a sixth named author exists. For
     * example, seven named authors give five names followed by "...". Unnamed authors are skipped
     * and not counted.
     */
    fun getAuthorsString(): String {
        return if (authors.isNotEmpty()) {
            val listOfAuthor = ArrayList<String>()
            var i = 0
            for (currentAuthor in authors) {
                if (!TextUtils.isEmpty(currentAuthor.name)) {
                    if (i < 5) {
                        listOfAuthor.add(currentAuthor.name!!)
                        i++
                    } else {
                        listOfAuthor.add("...")
                        break
                    }
                }
            }
            TextUtils.join(", ", listOfAuthor)
        } else {
            byLine ?: ""
        }
    }

    /**
     * Removes every colon, wherever it appears in the title.
     */
    fun getNormalizedTitle(): String {
        return title.replace(":", "")
    }

    /**
     * Section levels come from analytics, and tags are added only where they exist, up to three.
     * articleType and pageCategory carry the same value from getGTMPageCategory.
     */
    fun getFullFirebaseBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("gId", id)
        bundle.putString("source", domain)
        bundle.putString("level1", geSection(0))
        bundle.putString("level2", geSection(1))
        bundle.putString("level3", geSection(2))

        if (tags.isNotEmpty()) {
            bundle.putString("tag1", tags[0])
        }
        if (tags.size > 1) {
            bundle.putString("tag2", tags[1])
        }
        if (tags.size > 2) {
            bundle.putString("tag3", tags[2])
        }

        bundle.putString("publishedOn", UtilsBase.getOriginalDateFromTimestamp(createdTimestamp))

        bundle.putString("modifiedOn", UtilsBase.getOriginalDateFromTimestamp(modifiedTimestamp))
        bundle.putString("modifiedOn", UtilsBase.getOriginalDateFromTimestamp(modifiedTimestamp))
        bundle.putString("articleTitle", getShareTitle())
        bundle.putString("articleType", getGTMPageCategory())
        bundle.putInt("articleLength", getArticleLength())
        bundle.putString("pageCategory", getGTMPageCategory())
        bundle.putString("url", url)

        // The content type depends only on isPremium(). The locked state additionally requires
        // that restricted content cannot currently be shown.
        bundle.putString("articleContentType", if (isPremium()) "payant" else "gratuit")
        val isLocked = isPremium() && !UtilsBase.canShowRestrictedContent()
        bundle.putString("articleContentState", if (isLocked) "ferme" else "ouvert")
        return bundle
    }

    /**
     * Extends the image-view bundle with the article type and the source domain.
     */
    fun getPartFirebaseBundle(): Bundle? {
        val bundle = getPartFirebaseForImageViewBundle()
        bundle.putString("articleType", getGTMPageCategory())
        bundle.putString("source", domain)
        return bundle
    }

    fun getPartFirebaseForImageViewBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("articleTitle", getShareTitle())
        bundle.putString("gId", id)
        bundle.putString("url", url)
        bundle.putString("level1", geSection(0))
        return bundle
    }

    /**
     * The type checks come first, so a partner article of type RECIPE reports "fiche".
     * "partenaire" is used only for partner articles whose type is none of the four listed.
     */
    private fun getGTMPageCategory(): String {
        return when {
            type == ArticleType.FLASH -> "flash"
            type == ArticleType.LIVE -> "live"
            type == ArticleType.RECIPE -> "fiche"
            type == ArticleType.HOTEL -> "hotel"
            isPartnerArticle() -> "partenaire"
            else -> "article"
        }
    }

    /**
     * Sums the raw character count of every part's text, markup included. Null parts or a null
     * text count as 0.
     */
    private fun getArticleLength(): Int {
        var length = 0

        parts?.forEach {
            val text = it.text
            if (text != null) length += text.length
        }

        return length
    }

    /**
     * Starts from the type's default. A slideshow main media wins over a video one because it is
     * checked first. Any other media keeps the default.
     */
    private fun getInternalType(): ArticleInternalType {
        var internalType = type.defaultInternalType
        val isVideoArticle = mainMedia?.type?.isVideo
        if (mainMedia?.type == MediaType.SLIDE_SHOW) {
            internalType = ArticleInternalType.DIAPORAMA
        } else if (isVideoArticle == true) {
            internalType = ArticleInternalType.VIDEO
        }
        return internalType
    }

    /**
     * currentTimestamp is used only when lastTimeAccessedTimestamp is not positive. For example, a
     * value of 0 stores currentTimestamp in the column, but the field itself stays 0.
     */
    fun getContentValues(currentTimestamp: Long): ContentValues {
        val values = ContentValues()

        values.put("_id", id)
        values.put("type", type.toString())
        values.put("title", title)
        values.put("sub_title", subTitle)
        values.put("favourite_timestamp", favouriteTimestamp)
        values.put("modified_timestamp", modifiedTimestamp)
        values.put("is_read", isRead)
        values.put("add_id", addId)
        values.put("is_fully_read", isFullyRead)
        values.put("last_access_timestamp", if (lastTimeAccessedTimestamp > 0) lastTimeAccessedTimestamp else currentTimestamp)
        values.put("url", url)

        values.put("main_section", CommonsLowerBase.sGson.toJson(mainSection))
        values.put("article_base", CommonsLowerBase.sGson.toJson(getArticleBase()))
        // The full object, body fields included, is what newInstance restores when json_data is
        // present.
        values.put("json_data", CommonsLowerBase.sGson.toJson(this))

        return values
    }

    /**
     * Requires network. FLASH articles always qualify, while other types qualify only when the
     * configuration enables reporting for articles.
     */
    fun canShowReportMistake(context: Context): Boolean {
        return UtilsBase.isNetworkAvailable(context) && (type == ArticleType.FLASH || CommonsBase.sConfiguration.isEnableReportIssueAlsoForArticles())
    }

    /**
     * Partner articles and the LIVE, RECIPE and HOTEL types are the cases reported as a Firebase
     * content view.
     */
    fun isFirebaseContentView(): Boolean {
        return isPartnerArticle() || type == ArticleType.LIVE || type == ArticleType.RECIPE || type == ArticleType.HOTEL
    }

    /**
     * Collects in a fixed order: main media, then body parts, then (for HOTEL only) the hotel's
     * main review and then its other reviews. Because listImageUrl is shared across all stages,
     * the first occurrence of a URL wins and later duplicates are dropped. Empty URLs are always
     * skipped.
     */
    fun getAllPhotoMedia(): List<PhotoItem> {
        val list = ArrayList<PhotoItem>()
        val listImageUrl = ArrayList<String>()

        // Inside run, type, slideShow, image, caption and credit resolve to the Media receiver,
        // not to the article. A non-empty slideshow is used instead of the single image.
        mainMedia?.run {
            if (type == MediaType.PHOTO || type == MediaType.SLIDE_SHOW) {
                if (slideShow != null && slideShow!!.isNotEmpty()) {
                    slideShow?.forEach {
                        val imageUrl = it.image.url
                        if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                            list.add(it)
                            listImageUrl.add(imageUrl)
                        }
                    }
                } else if (image != null) {
                    val imageUrl = image!!.url
                    if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                        list.add(PhotoItem(caption, credit, image!!))
                        listImageUrl.add(imageUrl)
                    }
                }
            }
        }

        // Same rule as the main media: a part's non-empty slides replace its single image.
        parts?.forEach {
            if (it.type == BodyItemType.PHOTO || it.type == BodyItemType.SLIDE_SHOW) {
                if (it.slides != null && it.slides!!.isNotEmpty()) {
                    it.slides?.forEach { item ->
                        val imageUrl = item.image.url
                        if (imageUrl.isNotEmpty() &&  !listImageUrl.contains(imageUrl)) {
                            list.add(item)
                            listImageUrl.add(imageUrl)
                        }
                    }
                } else if (it.image != null) {
                    val imageUrl = it.image!!.url
                    if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                        list.add(PhotoItem(it.caption, it.credit, it.image!!))
                        listImageUrl.add(imageUrl)
                    }
                }
            }
        }

        //add hotels images
        if (type == ArticleType.HOTEL) {
            // The hotel is consulted only when the type is HOTEL, even if a hotel object is
            // present on another type.
            hotel?.let {
                it.mainReview?.bodyItems?.forEach {
                    if (it.type == BodyItemType.PHOTO || it.type == BodyItemType.SLIDE_SHOW) {
                        if (it.slides != null && it.slides!!.isNotEmpty()) {
                            it.slides?.forEach { item ->
                                val imageUrl = item.image.url
                                if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                                    list.add(item)
                                    listImageUrl.add(imageUrl)
                                }
                            }
                        } else if (it.image != null) {
                            val imageUrl = it.image!!.url
                            if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                                list.add(PhotoItem(it.caption, it.credit, it.image!!))
                                listImageUrl.add(imageUrl)
                            }
                        }
                    }
                }

                // Other reviews are scanned after the main review, so their images are kept only
                // if their URLs are new.
                it.otherReviews?.forEach { review ->
                    review.bodyItems?.forEach {
                        if (it.type == BodyItemType.PHOTO || it.type == BodyItemType.SLIDE_SHOW) {
                            if (it.slides != null && it.slides!!.isNotEmpty()) {
                                it.slides?.forEach { item ->
                                    val imageUrl = item.image.url
                                    if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                                        list.add(item)
                                        listImageUrl.add(imageUrl)
                                    }
                                }
                            } else if (it.image != null) {
                                val imageUrl = it.image!!.url
                                if (imageUrl.isNotEmpty() && !listImageUrl.contains(imageUrl)) {
                                    list.add(PhotoItem(it.caption, it.credit, it.image!!))
                                    listImageUrl.add(imageUrl)
                                }
                            }
                        }
                    }
                }
            }
        }

        return list
    }

    /**
     * The restricted flag uses isPremium(). The body text comes from getText, and the default
     * image is the main media's image URL, or null when there is none.
     */
    fun getWearArticleBase(): WearArticleBase {
        val articleBase = WearArticleBase().apply {
            setId(this@Article.id)
            setUrl(this@Article.url)
            setTitle(this@Article.title)
            setSubTitle(this@Article.subTitle)
            setRestricted(this@Article.isPremium())
            setText(this@Article.getText())
            setDateCreated(this@Article.createdTimestamp)
            setDefaultImage(this@Article.mainMedia?.image?.url)
        }

        return articleBase
    }

    /**
     * Converts each non-null part text from HTML and prefixes it with a newline. For example,
     * parts "a" and "b" build "\na\nb", which becomes "a\nb" once the first character is dropped.
     */
    private fun getText(): String {
        var text = ""

        parts?.forEach {
            if (it.text != null) {
                text += "\n" + Html.fromHtml(it.text)
            }
        }

        if (text.isNotEmpty()) {
            // drop the leading separator
            text = text.substring(1)
        }

        return text
    }

    /**
     * Any positive timestamp counts as a favourite, and the default 0 means not a favourite.
     */
    fun isFavourite(): Boolean {
        return favouriteTimestamp > 0
    }

    /**
     * Returns an author only when there is exactly one and its id is non-empty.
     */
    fun getAuthor(): Author? {
        return if (authors.size == 1 && !authors[0].id.isNullOrEmpty()) authors[0]
        else null
    }

    fun getMainLabel(): String? {
        return mainSection?.name
    }

    /**
     * Requires a non-empty author list whose last entry has a name; otherwise the index or the
     * non-null assertion throws.
     */
    fun getLastAuthor(): String {
        return authors[authors.size - 1].name!!
    }

    fun isMultiAuthor(): Boolean {
        return authors.size > 1
    }

    fun isPartnerArticle(): Boolean {
        return partner != null
    }

    /**
     * For the BOURSE domain, the configuration flag replaces the stored isPremium field. All other
     * members call this method rather than reading the field.
     */
    fun isPremium(): Boolean {
        return if (isBoursePremium()) CommonsBase.sConfiguration.isBoursePaywallDisplayed()
        else isPremium
    }

    /**
     * Returns false when parts is null.
     */
    fun isTherePaywallBodyItem(): Boolean {
        return parts?.any { it.type == BodyItemType.PARAGRAPH_WITH_PAYWALL } ?: false
    }

}
