/*
 * Turns one GraphQL resource node, read by Gson from a payload whose "__typename" names the kind
 * of content, into the app's article models. The two computed properties, article and articleBase,
 * are the entry points. Each one resolves an ArticleType from the typename and returns null when
 * that type does not qualify. Otherwise it builds its model from private helpers, each reading its
 * own subset of the flat field list. Helpers for one kind of content, such as getHotel and
 * getRecipe, return a value only when the resolved type matches. Nothing is cached, so every
 * property read runs the helpers again.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleInternalType
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.Author
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.Link
import fr.fentefen.lefigarov3.data.model.graphql.Media
import fr.fentefen.lefigarov3.data.model.graphql.MediaType
import fr.fentefen.lefigarov3.data.model.graphql.Partner
import fr.fentefen.lefigarov3.data.model.graphql.Poll
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer
import fr.fentefen.lefigarov3.data.model.graphql.PriorityType
import fr.fentefen.lefigarov3.data.model.graphql.Section
import fr.fentefen.lefigarov3.data.model.graphql.TickerCategoryType
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.AmenitiesResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.CTALinkResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.HotelPriceRangeResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.ReviewResponse
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Address
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel
import fr.fentefen.lefigarov3.data.model.graphql.hotel.HotelServiceType
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Ingredient
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Recipe
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Step
import fr.fentefen.lefigarov3.utils.UtilsBase

class ResourceResponse(
    @SerializedName("__typename") val type: String,
    val id: String,
    val externalId: String?,
    val url: String,
    val name: String?,
    val publishedAt: String?,
    val modifiedAt: String?,
    val headline: String?,
    val byline: String?,
    val recipeName: String?,
    @SerializedName("standfirst") val standFirst: String?,
    val description: String?,
    val authors: List<AuthorResponse>?,
    @SerializedName("commentsAllowed") val isCommentAllowed: Boolean = false,
    val analytics: AnalyticsResponse?,
    val mainSection: Section?,
    val mainMedia: MainMediaResponse?,
    val videoMainMedia: MainMediaResponse?,
    val body: BodyResponse?,
    val commentCount: Int = 0,
    val shareCount: Int = 0,
    val isPremium: Boolean = false,
    val adsActivated: Boolean = true,
    val sponsoredWidget: Boolean = true,
    val recommendedContent: List<Link>?,
    val tickerCategory: String?,
    val priority: String?,
    val question: String?,
    val domain: String?,
    val mainTags: List<TagResponse>?,
    val uncategorizedTags: List<TagResponse>?,
    val personTags: List<TagResponse>?,
    val businessTags: List<TagResponse>?,
    val locationTags: List<TagResponse>?,
    val partners: List<Partner>?,
    val answers: List<PollAnswer>?,
    val isActive: Boolean = false,
    val category: String?,
    val difficulty: String?,
    val servings: String?,
    val prepTime: Int = 0,
    val cookTime: Int = 0,
    val advice: BodyResponse?,
    val topic: ArticleDetailsTopicResponse?,
    val ingredientLists: List<Ingredient>?,
    val instructions: List<RecipeStepResponse>?,
    val relatedCategories: List<String>?,
    val chef: String?,
    val rating: Int = 0,
    val voteCount: Int = 0,
    val partner: String?,
    val address: Address?,
    val bookingPhone: String?,
    val priceRange: HotelPriceRangeResponse?,
    val reviews: List<ReviewResponse>?,
    val amenities: List<AmenitiesResponse>?,
    val starRating: Int?,
    val ctaLink: CTALinkResponse?,
    val isLuxuryHotel: Boolean?,
    val adAppNexus: GraphQLAd?
) {

    // Used by the reflective parser so that the default values above apply to absent fields.
    private constructor() : this(
        type = "", id = "", externalId = null, url = "", name = null, publishedAt = null,
        modifiedAt = null, headline = null, byline = null, recipeName = null, standFirst = null,
        description = null, authors = null, analytics = null, mainSection = null, mainMedia = null,
        videoMainMedia = null, body = null, recommendedContent = null, tickerCategory = null,
        priority = null, question = null, domain = null, mainTags = null, uncategorizedTags = null,
        personTags = null, businessTags = null, locationTags = null, partners = null, answers = null,
        category = null, difficulty = null, servings = null, advice = null, topic = null,
        ingredientLists = null, instructions = null, relatedCategories = null, chef = null,
        partner = null, address = null, bookingPhone = null, priceRange = null, reviews = null,
        amenities = null, starRating = null, ctaLink = null, isLuxuryHotel = null, adAppNexus = null
    )

    // Full detail model, returned only when the resolved type reports isArticle. The title falls
    // back from question to recipeName to headline to "". The summary falls back from standFirst
    // to description to "". The publishedAt and modifiedAt strings are converted to milliseconds
    // through UtilsBase.
    val article: Article? get() {
        val articleType = getArticleType()
        return if (articleType.isArticle) {
            Article(
                id,
                getTitle(),
                standFirst ?: description ?: "",
                articleType,
                getPriorityType(),
                getTickerCategoryType(),
                url,
                domain,
                isPremium,
                adsActivated,
                sponsoredWidget,
                false,
                0L,
                mainSection,
                getMainMediaOrVideo(),
                body?.bodyParts,
                getAuthorList(),
                byline,
                getTags(),
                getFirstPartner(),
                getHotel(),
                getPoll(),
                getRecipe(),
                getAnalyticsList(),
                recommendedContent,
                commentCount,
                isCommentAllowed,
                shareCount,
                topic?.url,
                0L,
                UtilsBase.getTimeMillisFromDateNew(publishedAt),
                UtilsBase.getTimeMillisFromDateNew(modifiedAt),
                getAdId()
            )
        } else {
            null
        }
    }

    // Lighter model that accepts every resolved type except UNDEFINED, a wider set than article
    // accepts. Its image and media type come only from mainMedia. videoDuration instead uses the
    // mainMedia-or-video fallback and is 0 when neither media has a duration.
    val articleBase: ArticleBase? get() {
        val articleType = getArticleType()
        val media = getMainMediaOrVideo()
        return if (articleType != ArticleType.UNDEFINED) {
            // A STORY takes its id from externalId with every "story-" removed, so "story-42"
            // becomes "42". A story with a null externalId makes the whole property return null
            // through the early return.
            val articleId  =
                if (articleType == ArticleType.STORY) {
                    externalId?.replace("story-", "") ?: return null
                } else {
                    id
                }
            ArticleBase(
                articleId,
                getTitle(),
                standFirst ?: description ?: "",
                articleType,
                getArticleInternalType(),
                getPriorityType(),
                url,
                isPremium,
                false,
                mainSection,
                mainMedia?.image,
                mainMediaType = mainMedia?.mediaType,
                videoDuration = media?.duration ?: 0,
                domain = domain,
                poll = getPoll(),
                hotelReview = getHotelScore(),
                updateTimestamp = UtilsBase.getTimeMillisFromDateNew(modifiedAt),
                createdTimestamp = UtilsBase.getTimeMillisFromDateNew(publishedAt),
            )
        } else {
            null
        }
    }

    // Scans the ArticleType values in declaration order and keeps the first entry whose type
    // equals the typename. An unknown typename stays UNDEFINED, and then both public properties
    // return null.
    private fun getArticleType(): ArticleType {
        var articleType = ArticleType.UNDEFINED
        for (entry in ArticleType.values()) {
            if (entry.type == type) {
                articleType = entry
                break
            }
        }
        return articleType
    }


    // Same first-match scan as getArticleType, applied to tickerCategory. It falls back to
    // UNDEFINED when no entry matches.
    private fun getTickerCategoryType(): TickerCategoryType {
        var tickerCategoryType = TickerCategoryType.UNDEFINED
        for (entry in TickerCategoryType.values()) {
            if (entry.type == tickerCategory) {
                tickerCategoryType = entry
                break
            }
        }
        return tickerCategoryType
    }

    // Collects the BU levels in the order level1, level2, level3 and skips null or empty ones. For
    // example, "a", "" and "c" give ["a", "c"]. The list is empty when analytics or gtm is null.
    private fun getAnalyticsList(): ArrayList<String> {
        val analyticsList = ArrayList<String>()

        analytics?.gtm?.let {
            if (!it.BU_level1.isNullOrEmpty()) {
                analyticsList.add(it.BU_level1)
            }
            if (!it.BU_level2.isNullOrEmpty()) {
                analyticsList.add(it.BU_level2)
            }
            if (!it.BU_level3.isNullOrEmpty()) {
                analyticsList.add(it.BU_level3)
            }
        }
        return analyticsList
    }

    // Poll question first, then recipe name, then headline, so a resource that has both a question
    // and a headline is titled by its question.
    private fun getTitle(): String = question ?: recipeName ?: headline ?: ""

    // Starts from the resolved type's default internal type and overrides it from the media.
    // Because SLIDE_SHOW is checked first, it takes precedence over the video flag.
    private fun getArticleInternalType(): ArticleInternalType {
        val isVideo = getMainMediaOrVideo()?.type?.isVideo

        var articleInternalType = getArticleType().defaultInternalType
        if (getMainMediaOrVideo()?.type == MediaType.SLIDE_SHOW) {
            articleInternalType = ArticleInternalType.DIAPORAMA
        } else if (isVideo == true) {
            articleInternalType = ArticleInternalType.VIDEO
        }
        return articleInternalType
    }

    // Keeps only wrappers whose author is non-null, in their original order. A null authors list
    // gives an empty list.
    private fun getAuthorList(): ArrayList<Author> {
        val authorList = ArrayList<Author>()
        authors?.forEach { author ->
            author.author?.let {
                authorList.add(it)
            }
        }
        return authorList
    }

    // Flattens the five tag lists in a fixed order (main, uncategorized, person, business,
    // location) and keeps only the names. Names repeated across lists are kept twice, and null
    // lists add nothing.
    private fun getTags(): ArrayList<String> {
        val tagList = ArrayList<String>()
        mainTags?.forEach {
            tagList.add(it.name)
        }
        uncategorizedTags?.forEach {
            tagList.add(it.name)
        }
        personTags?.forEach {
            tagList.add(it.name)
        }
        businessTags?.forEach {
            tagList.add(it.name)
        }
        locationTags?.forEach {
            tagList.add(it.name)
        }
        return tagList
    }

    // videoMainMedia is used only when mainMedia or its media is null.
    private fun getMainMediaOrVideo(): Media? {
        return mainMedia?.media ?: videoMainMedia?.media
    }

    // Only the first partner reaches the Article; any further partners are dropped.
    private fun getFirstPartner(): Partner? {
        return if (partners.isNullOrEmpty()) null else partners[0]
    }

    // Builds a Hotel only for the HOTEL type and returns null for every other type.
    private fun getHotel(): Hotel? {
        if (getArticleType() == ArticleType.HOTEL) {
            var mainReview: Review? = null
            val reviewList = ArrayList<Review>()
            // Reviews whose isMain() is true become mainReview, and when several qualify, the last
            // one wins. All the others go into reviewList in their original order.
            reviews?.forEach { reviewResponse ->
                val review = reviewResponse.review
                if (review.isMain()) {
                    mainReview = review
                } else {
                    reviewList.add(review)
                }
            }
            val hotelServiceTypeList = ArrayList<HotelServiceType>()
            // Amenity ids that HotelServiceType.get does not recognise are dropped without notice.
            amenities?.forEach { amenity ->
                val serviceType = HotelServiceType.get(amenity.id)
                if (serviceType != null) {
                    hotelServiceTypeList.add(serviceType)
                }
            }
            // Missing values get defaults here: price 0 when priceRange is absent, not luxury when
            // isLuxuryHotel is null, and 1 star when starRating is null.
            return Hotel(
                name,
                mainReview,
                reviewList,
                address,
                bookingPhone,
                priceRange?.from ?: 0,
                hotelServiceTypeList,
                isLuxuryHotel ?: false,
                starRating ?: 1,
                ctaLink?.link
            )
        }
        return null
    }

    // Builds a Recipe only for the RECIPE type. prepTime, cookTime, rating and voteCount are
    // passed as parsed, which is 0 wherever the defaults applied.
    private fun getRecipe(): Recipe? {
        if (getArticleType() == ArticleType.RECIPE) {
            // Converts each instruction to a Step in order. A null instructions list stays null
            // here instead of becoming an empty list.
            val recipeStepList = instructions?.let { list ->
                val ingredients = ArrayList<Step>()
                list.forEach { stepResponse ->
                    ingredients.add(stepResponse.getStep())
                }
                ingredients
            }
            return Recipe(
                category,
                difficulty,
                servings,
                prepTime,
                cookTime,
                advice?.bodyParts,
                ingredientLists,
                recipeStepList,
                relatedCategories,
                chef,
                rating,
                voteCount,
                partner
            )
        }
        return null
    }

    // Same first-match scan, applied to priority, with UNDEFINED as the fallback.
    private fun getPriorityType(): PriorityType {
        var priorityType = PriorityType.UNDEFINED
        for (entry in PriorityType.values()) {
            if (entry.type == priority) {
                priorityType = entry
                break
            }
        }
        return priorityType
    }

    // A Poll is built whenever answers is non-null, even an empty list, whatever the resolved
    // type. It reuses the resource id and the same title chosen by getTitle.
    private fun getPoll(): Poll? {
        answers?.let {
            return Poll(it, isActive, id, getTitle())
        }
        return null
    }

    // Builds the whole Hotel just to read its score. For types other than HOTEL this gives null,
    // so articleBase carries no hotel review.
    private fun getHotelScore(): String? {
        return getHotel()?.score
    }

    // Empty string when there is no ad block or it has no adId.
    private fun getAdId(): String {
        return adAppNexus?.adId ?: ""
    }

    // Holds the nested analytics object; a missing gtm key leaves gtm null, which getAnalyticsList
    // treats as an empty list.
    inner class AnalyticsResponse(val gtm: GTMAnalytics?)

    // The property names, underscores included, are the JSON keys themselves, because they carry
    // no @SerializedName.
    inner class GTMAnalytics(
        val BU_level1: String?,
        val BU_level2: String?,
        val BU_level3: String?,
    )


}
