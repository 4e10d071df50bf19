/*
 * Turns parsed GraphQL responses into rows of the local "article" and "section" tables and
 * notifies content observers of the change. Each public entry point pulls articles and hp items
 * out of its own response type, may record an ad id for the category, and then goes through
 * proceedWithArticleAndHpItems. That method stores the articles first and collects the ids already
 * marked read, then writes the section rows with consecutive offsets. Article writes and section
 * writes each run in their own transaction on the writable database, reached by casting the
 * context to GraphQLDatabaseInterface, and exceptions go to the context cast as
 * LeFenbelixApplicationInterface. The most-popular path also posts a daily news notification, and
 * a single-article download with no article flags or creates an article row marked as having had
 * download issues.
 */
package fr.fentefen.lefigarov3.data.work

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.webkit.URLUtil
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fr.fentefen.articlebase.R
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject
import fr.fentefen.lefigarov3.data.model.graphql.helper.FlashesResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.MaUneResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.MostPopularResourceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.SearchResourceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.SingleArticleResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.TagResourceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.TopicResourceResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.UtilsBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import java.io.File
import java.util.Calendar
import java.util.Date

import org.apache.commons.lang3.time.FastDateFormat

object SectionUtils {

    /**
     * The ad id is stored only when non-empty, so a response without one leaves any earlier id for
     * the category in place. Rows are written from offset 1, which replaces the category's older
     * section rows.
     */
    fun proceedWithResponse(applicationContext: Context, mainResponse: MainResponse?, categoryId: Long) {
        val articles = mainResponse?.articles
        val hpItems = mainResponse?.hpItems
        val adId = mainResponse?.data?.section?.adId
        if (!adId.isNullOrEmpty()) {
            CommonsBase.sAdsCategories.put(categoryId, adId)
            UtilsBase.saveAdsInfo(applicationContext)
        }
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId)
    }

    fun proceedWithSearchResponse(applicationContext: Context, searchResourceResponse: SearchResourceResponse?, page: Int) {
        // The context must implement GraphQLDatabaseInterface, or this cast throws
        // ClassCastException.
        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
        val typeValue = HPItemType.SEARCH_LOADING.name
        // Earlier SEARCH_LOADING rows under category id "74091" are removed first, so at most the
        // newest page ends with a loading item.
        database.delete(
            "section",
            "category_id = ? AND json_type = ?",
            arrayOf("74091", typeValue)
        )

        var process = false
        val articles = searchResourceResponse?.data?.search?.articles
        var hpItems = searchResourceResponse?.data?.search?.hpItems
        // A non-empty page gets one SEARCH_LOADING item appended after its results.
        if (hpItems != null && hpItems.isNotEmpty()) {
            process = true
            hpItems.add(HPItem(HPItemType.SEARCH_LOADING, null, null, null, null, null, null, null))
        } else {
            // An empty later page writes nothing. Observers of the search category are still
            // notified, so they see that the loading row deleted above is gone.
            if (page != 0) {
                applicationContext.contentResolver.notifyChange(SectionEntry.buildSectionCategory(GraphQLCategories.SEARCH), null)
            } else {
                // An empty first page is stored as a single NO_SEARCH_RESULT item.
                process = true
                hpItems = ArrayList()
                hpItems.add(HPItem(HPItemType.NO_SEARCH_RESULT, null, null, null, null, null, null, null))
            }
        }
        if (process) {
            // Offsets advance 30 per page: page 0 starts at 1 and page 2 at 61. Only offset 1
            // removes older rows, so page 0 replaces the search section while later pages are
            // added after it.
            proceedWithArticleAndHpItems(applicationContext, hpItems, articles, GraphQLCategories.SEARCH, (page * 30) + 1)
        }
    }

    fun proceedWithNewsResponse(applicationContext: Context, searchResourceResponse: SearchResourceResponse?) {
        val articles = searchResourceResponse?.data?.search?.articles
        val simpleHPItem = searchResourceResponse?.data?.search?.newsHPItem
        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase

        val readArticleIds = proceedWithDownloadedArticles(applicationContext, database, articles)

        // The articles are already stored at this point; returning here keeps the previous news
        // row.
        if (simpleHPItem == null) {
            return
        }
        // Let's delete the previous news
        database.delete(
            "section",
            "category_id = ? AND is_news = ? AND is_not_active = ?",
            arrayOf("74088", "1", "1")
        )

        // The news row is written at offset 0 under the same category id used by the delete above,
        // with the read ids gathered from this batch.
        val values = simpleHPItem.getContentValues(0, System.currentTimeMillis(), 74088L, readArticleIds, true)
        database.insert("section", null, values)
    }

    /**
     * A start offset other than 1 appends this batch after rows already present, without clearing
     * older ones.
     */
    fun proceedWithSpecialFlashResponse(applicationContext: Context, searchResourceResponse: SearchResourceResponse?, categoryId: Long, startOffset: Int) {
        val articles = searchResourceResponse?.data?.search?.articles
        val hpItems = searchResourceResponse?.data?.search?.hpItems
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId, startOffset)
    }

    fun proceedWithTopicResponse(applicationContext: Context, categoryId: Long, topicResourceResponse: TopicResourceResponse?) {
        val articles = topicResourceResponse?.data?.topic?.articles
        val hpItems = topicResourceResponse?.data?.topic?.hpItems
        val adId = topicResourceResponse?.data?.topic?.adId
        val firstItem = topicResourceResponse?.topicFirstItem
        // The first-item entry is prepended only when the topic also has hp items, and its type
        // depends on isMagazine. Inserting at index 0 changes the list held by the response.
        if (firstItem != null && hpItems != null) {
            val firstItemType = if (topicResourceResponse?.data?.topic?.isMagazine == true) HPItemType.TOPIC_FIRST_ITEM_MAGAZINE else HPItemType.TOPIC_FIRST_ITEM
            val singleHPItem = HPItem(firstItemType, null, null, null, null, null, null, OtherHpItemObject(firstItem, null, false))
            hpItems.add(0, singleHPItem)
        }
        if (!adId.isNullOrEmpty()) {
            CommonsBase.sAdsCategories.put(categoryId, adId)
            UtilsBase.saveAdsInfo(applicationContext)
        }
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId)
    }

    /**
     * Works like the special flash path; startOffset decides whether rows are appended or the
     * category is replaced.
     */
    fun proceedWithFlashResponse(applicationContext: Context, flashResponse: FlashesResponse?, categoryId: Long, startOffset: Int) {
        val items = flashResponse?.hpItems
        val articles = flashResponse?.articles
        proceedWithArticleAndHpItems(applicationContext, items, articles, categoryId, startOffset)
    }

    /**
     * Stores the popular articles under DAILY_NEWS, then builds a notification from the same
     * article list.
     */
    fun proceedWithMostPopularResponse(applicationContext: Context, mostPopularResourceResponse: MostPopularResourceResponse?) {
        val articles = mostPopularResourceResponse?.data?.articles
        val hpItems = mostPopularResourceResponse?.data?.hpItems
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, GraphQLCategories.DAILY_NEWS)

        // Let's push the daily news
        val titles = arrayOfNulls<String>(ArticleCommons.GCM_DAILY_TITLES.size)
        var bm: Bitmap? = null
        val maxImageWidth = applicationContext.resources.getDimensionPixelSize(R.dimen.push_image_size)
        // The private daily_news directory is emptied before downloading, so earlier images are
        // not kept.
        val path = applicationContext.getDir("daily_news", Context.MODE_PRIVATE)
        val files = path.list().asList()
        UtilsBase.removeFiles(path, files)
        // With no articles, the method stops after clearing the directory and posts no
        // notification.
        val articlesList = articles ?: return
        // Index of the first article whose image could be downloaded, or the list size when none could
        var imageIndex = articlesList.size
        // Only the first article whose image downloads successfully is used; the loop stops there
        // and decodes that file into the notification bitmap.
        for (i in articlesList.indices) {
            val article = articlesList[i]
            val imageURL = article.mainMedia?.image?.url
            if (TextUtils.isEmpty(imageURL)) {
                continue
            }
            // The file name is guessed from the image URL, and the download is requested at
            // push_image_size in both dimensions.
            val image = File(path, URLUtil.guessFileName(imageURL, null, null))
            val downloadUrl = UtilsBase.buildImageUrl(imageURL, maxImageWidth, maxImageWidth, true, false, false)
            if (UtilsBase.downloadAndSaveImage(downloadUrl, image) != null) {
                imageIndex = i
                bm = BitmapFactory.decodeFile(image.absolutePath)
                break
            }
        }

        var isAnyTitleAvailable = false
        // Titles start at the image article. Example: 5 articles, 3 title slots, image found at
        // index 1 gives titles from indices 1, 2 and 3. With no image, imageIndex equals the list
        // size, so no title is set and no notification is sent.
        for (i in ArticleCommons.GCM_DAILY_TITLES.indices) {
            if (imageIndex + i >= articlesList.size) {
                break
            }
            titles[i] = articlesList[imageIndex + i].title
            isAnyTitleAvailable = true
        }
        if (isAnyTitleAvailable) {
            // Let's launch notification manager
            val pm = applicationContext.packageManager
            // The notification is built only when a launch intent exists for the hard-coded
            // package; otherwise nothing is posted.
            pm.getLaunchIntentForPackage("com.fenbelix.figarogolf")?.let { intent ->
                intent.data = CommonsBase.CATEGORY_APP_URI.buildUpon().appendPath(GraphQLCategories.DAILY_NEWS.toString()).build()
                intent.action = Intent.ACTION_VIEW
                val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0)
                val builder = NotificationCompat.Builder(applicationContext, "news_channel_notifications")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(applicationContext.getString(R.string.push_app_title))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(applicationContext.getString(R.string.daily_news_subTitle)))
                    .setContentText(applicationContext.getString(R.string.daily_news_subTitle))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(UtilsBase.getColor(applicationContext.resources, R.color.notification_color))
                // Lights, vibration and sound are set on the builder only before Oreo; from Oreo
                // on, the notification channel governs them.
                if (!UtilsBase.hasOreo()) {
                    builder.setLights(UtilsBase.getColor(applicationContext.resources, R.color.notification_lights_color), 1000, 1000)

                    val settings = applicationContext.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                    // Both settings default to true when absent. Turning vibration off sets a
                    // one-entry zero pattern instead of simply leaving the defaults unset.
                    if (settings.getBoolean("com.fenbelix.figarogolf.settings.notifications.vibration", true)) {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE)
                    } else {
                        builder.setVibrate(longArrayOf(0L))
                    }
                    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    // Sound plays only from 06:00 up to 21:59 local time, and only if the sound
                    // setting allows it.
                    if (hour >= 6 && hour < 22 && settings.getBoolean("com.fenbelix.figarogolf.settings.notifications.sound", true)) {
                        builder.setSound(Uri.parse("android.resource://com.fenbelix.figarogolf/" + R.raw.har))
                    }
                }
                val remoteViews = RemoteViews(applicationContext.packageName, R.layout.view_notification_daily)
                // The expanded layout shows the time the notification was built, as HH:mm.
                remoteViews.setTextViewText(R.id.notification_hour, FastDateFormat.getInstance("HH:mm").format(Date()))
                if (bm != null) {
                    builder.setLargeIcon(bm)
                    remoteViews.setImageViewBitmap(R.id.image, bm)
                }
                // Titles are turned from HTML into plain text; slots left null keep the layout's
                // own text.
                for (i in ArticleCommons.GCM_DAILY_TITLES.indices) {
                    if (titles[i] != null) {
                        remoteViews.setTextViewText(ArticleCommons.GCM_DAILY_TITLES[i], Html.fromHtml(titles[i]).toString())
                    }
                }
                val notification = builder.build()
                // The custom expanded view is attached only on Jelly Bean and later.
                if (UtilsBase.hasJellyBean()) {
                    notification.bigContentView = remoteViews
                }
                // Id 0 is used with no tag, so a new daily notification replaces the previous one.
                NotificationManagerCompat.from(applicationContext).notify(0, notification)
            }
        }
    }

    /**
     * Shared path for every list response. Articles are stored before hp items because the section
     * rows need the read ids returned by proceedWithDownloadedArticles.
     */
    private fun proceedWithArticleAndHpItems(applicationContext: Context, hpItems: List<HPItem>?, articles: List<Article>?, categoryId: Long, startOffset: Int = 1) {
        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
        val readArticleIds = proceedWithDownloadedArticles(applicationContext, database, articles)
        // When a forced type is configured and the first item is a single-article type, its type
        // is overwritten in place.
        if (ArticleCommons.FORCED_FIRST_HP_ITEM_TYPE != null && hpItems != null && !hpItems.isNullOrEmpty() && hpItems[0] != null && hpItems[0].type.isSingleArticleType) {
            hpItems[0].type = ArticleCommons.FORCED_FIRST_HP_ITEM_TYPE
        }
        // A null or empty list triggers the failure check, but the call below still runs. A null
        // list writes nothing there, while an empty list with offset 1 still removes the
        // category's older non-news rows.
        if (hpItems.isNullOrEmpty()) {
            possiblyInformFragmentAboutFailure(applicationContext, categoryId)
        }
        proceedWithDownloadedHpItems(applicationContext, database, hpItems, categoryId, readArticleIds, startOffset)
    }

    /**
     * Works in two phases. It first copies the read, favourite and fully-read state from any
     * stored copy onto each new article, so re-downloading keeps the user's state. It then
     * replaces the rows in one transaction. The returned list holds the ids of articles already
     * read, even when the write fails.
     */
    private fun proceedWithDownloadedArticles(applicationContext: Context, database: SQLiteDatabase, articles: List<Article>?, favouriteTimestamp: Long = 0): List<String?> {
        val readArticleIds = ArrayList<String?>()
        articles?.let { articlesList ->
            val timestamp = System.currentTimeMillis()

            // Let's put back the important info of article if article is already exist
            var cursor: Cursor? = null
            var uri: Uri
            for (article in articlesList) {
                try {
                    val projection = arrayOf("is_read", "favourite_timestamp", "is_fully_read")
                    uri = ArticleEntry.buildArticleUri(article.id)
                    cursor = applicationContext.contentResolver?.query(uri, projection, null, null, null)
                    cursor?.let {
                        // When no stored row exists, the article keeps the values parsed from the
                        // response.
                        if (it.isClosed || !it.moveToFirst()) {
                            return@let
                        }
                        val projectionItems = UtilsLowerBase.getHashtable(it)
                        article.isRead = UtilsLowerBase.getBooleanFromString(projectionItems["is_read"])
                        // A missing favourite_timestamp becomes 0.
                        article.favouriteTimestamp = projectionItems["favourite_timestamp"]?.toLong() ?: 0L
                        article.isFullyRead = UtilsLowerBase.getBooleanFromString(projectionItems["is_fully_read"])
                        if (article.isRead) {
                            readArticleIds.add(article.id)
                        }
                    }
                } catch (e: Exception) {
                    (applicationContext as LeFenbelixApplicationInterface).handleException(e)
                } finally {
                    // Each article's cursor is closed in finally, even when reading it throws.
                    cursor?.close()
                }
                // A positive favouriteTimestamp passed by the caller overrides the stored one.
                if (favouriteTimestamp > 0) {
                    article.favouriteTimestamp = favouriteTimestamp
                }
            }

            try {
                database.beginTransaction()
                for (article in articlesList) {
                    // Delete then insert acts as a replace keyed on _id.
                    database.delete("article", "_id = ?", arrayOf(article.id))
                    // For a single article, a row with the same url but another id is also
                    // removed, so one url maps to one row.
                    if (articlesList.size == 1) {
                        database.delete("article", "url = ?", arrayOf(article.url))
                    }
                    database.insert("article", "_id", article.getContentValues(timestamp))
                }

                // Observers of both the id URI and the url URI are notified only for
                // single-article writes.
                if (articlesList.size == 1) {
                    uri = ArticleEntry.buildArticleUri(articlesList[0].id)
                    applicationContext.contentResolver?.notifyChange(uri, null)
                    uri = ArticleEntry.buildArticleUrl(articlesList[0].url)
                    applicationContext.contentResolver?.notifyChange(uri, null)
                }
                // If any statement throws, this is skipped and endTransaction rolls back every
                // article write in the batch.
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            } finally {
                database.endTransaction()
            }
        }
        return readArticleIds
    }

    /**
     * Rows get consecutive offsets from startOffset. Disallowed types are skipped without using an
     * offset: with startOffset 1 and items [A, disallowed, B], A gets 1 and B gets 2.
     */
    fun proceedWithDownloadedHpItems(applicationContext: Context, db: SQLiteDatabase, items: List<HPItem>?, categoryId: Long, readArticleIds: List<String?>, startOffset: Int = 1) {
        items?.let { hpItemsList ->
            val timestamp = System.currentTimeMillis()
            try {
                db.beginTransaction()
                var currentOffset = startOffset
                for (hpItem in hpItemsList) {
                    if (hpItem.type in CommonsBase.DISALLOWED_HP_ITEM_TYPES) {
                        continue
                    }
                    val values = hpItem.getContentValues(currentOffset++, timestamp, categoryId, readArticleIds)
                    db.insert("section", null, values)
                }

                // Offset 1 marks a full refresh: non-news rows of this category whose
                // update_timestamp is older than this batch's timestamp are deleted. News rows are
                // kept.
                if (startOffset == 1) {
                    val selection = "update_timestamp < ? AND category_id = ? AND is_news = ?"
                    val selectionArgs = arrayOf(timestamp.toString(), categoryId.toString(), "0")
                    db.delete("section", selection, selectionArgs)
                }
                db.setTransactionSuccessful()
                // Observers are notified only when no exception occurred before this point.
                applicationContext.contentResolver?.notifyChange(SectionEntry.buildSectionCategory(categoryId), null)
            } catch (e: Exception) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            } finally {
                db.endTransaction()
            }
        }
    }

    private fun informAboutIssuesDuringDownloadingArticle(applicationContext: Context, serverId: String?, url: String?) {
        // With neither an id nor a url there is nothing to mark, so no row is touched.
        if (serverId.isNullOrEmpty() && url.isNullOrEmpty()) {
            return
        }

        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
        var c: Cursor? = null
        try {
            // Let's find if the article is already present
            val selection = if (!serverId.isNullOrEmpty()) {
                "_id = ${DatabaseUtils.sqlEscapeString(serverId)}"
            } else {
                "url = ${DatabaseUtils.sqlEscapeString(url)}"
            }
            // The selection holds an escaped literal, with the id preferred over the url. The same
            // string is reused below for the direct update.
            c = applicationContext.contentResolver?.query(ArticleEntry.CONTENT_URI, null, selection, null, null)
            // An existing row is reloaded, flagged and written back with its own
            // lastTimeAccessedTimestamp, so its access time is kept.
            if (c?.isClosed == false && c.moveToFirst()) {
                val article = Article.newInstance(c)
                article?.hadIssuesDuringDownloading = true
                val values = article?.getContentValues(article.lastTimeAccessedTimestamp)
                database.update("article", values, selection, null)
            } else {
                // There is no such article in db, let's create fake one
                var articleId = serverId ?: ""
                // An id that is null or empty is replaced by the SHA1 of the url, so the
                // placeholder row still gets an id.
                if (TextUtils.isEmpty(articleId)) {
                    articleId = UtilsBase.SHA1(url)
                }
                val articleToInsert = Article(
                    id = articleId,
                    url = if (url == null) "" else url
                )
                articleToInsert.hadIssuesDuringDownloading = true
                database.insert("article", null, articleToInsert.getContentValues(System.currentTimeMillis()))
            }
            // Each key that was given has its observers notified.
            if (!serverId.isNullOrEmpty()) {
                applicationContext.contentResolver?.notifyChange(ArticleEntry.buildArticleUri(serverId), null)
            }
            if (!url.isNullOrEmpty()) {
                applicationContext.contentResolver?.notifyChange(ArticleEntry.buildArticleUrl(url), null)
            }
        } catch (e: Exception) {
            (applicationContext as LeFenbelixApplicationInterface).handleException(e)
        } finally {
            c?.close()
        }
    }

    // Broadcasts a download error when the category has no cached hp items, then refreshes the category
    fun possiblyInformFragmentAboutFailure(applicationContext: Context, categoryId: Long) {
        // The error broadcast is sent only when the category has no cached hp items; otherwise the
        // cached content stays on screen.
        if (!ArticleDirectDatabase.isCategoryHasAnyHpItems(applicationContext, categoryId)) {
            // If section was empty to begin with, let's notify about failure
            val intent = Intent()
            intent.action = "hp_download_error"
            intent.putExtra("category_id", categoryId)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
        // The category is refreshed whether or not the broadcast was sent.
        applicationContext.contentResolver?.notifyChange(SectionEntry.buildSectionCategory(categoryId), null)
    }

    /**
     * A non-empty url overrides the one in the response, and listImage is copied from the main
     * media image. Wrapping the article in a one-element list triggers the single-article url
     * cleanup and notifications. If the response has no article, the failure path runs instead.
     */
    fun proceedWithArticleResponse(applicationContext: Context, singleArticleResponse: SingleArticleResponse?, serverId: String?, url: String?, favouriteTimestamp: Long = 0) {
        val article = singleArticleResponse?.data?.resource?.article
        article?.let {
            if (!url.isNullOrEmpty()) {
                it.url = url
            }

            it.listImage = it.mainMedia?.image
            val articles = mutableListOf(it)
            val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
            proceedWithDownloadedArticles(applicationContext, database, articles, favouriteTimestamp)
        } ?: informAboutIssuesDuringDownloadingArticle(applicationContext, serverId, url)
    }

    /**
     * The same article list is stored twice, once with the list items and once with the grid
     * items. Each category gets its own offsets and its own cleanup of older rows.
     */
    fun proceedWithMaUneResponse(applicationContext: Context, maUneResponse: MaUneResponse?, chosenIds: List<String>) {
        val articles = maUneResponse?.getArticles(chosenIds)
        val listItems = maUneResponse?.getListItems(chosenIds)
        val gridItems = maUneResponse?.getGridItems(chosenIds)
        proceedWithArticleAndHpItems(applicationContext, listItems, articles, GraphQLCategories.MA_UNE_LIST)
        proceedWithArticleAndHpItems(applicationContext, gridItems, articles, GraphQLCategories.MA_UNE_GRID)
    }

    /**
     * Works like proceedWithResponse but records no ad id.
     */
    fun proceedWithTagResponse(applicationContext: Context, tagResourceResponse: TagResourceResponse?, categoryId: Long) {
        val articles = tagResourceResponse?.data?.tagResources?.articles
        val hpItems = tagResourceResponse?.data?.tagResources?.hpItems
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId)
    }
}
