/*
 * Migrates favourite articles in stages recorded as an int in a shared preferences file. At stage
 * 0 it reads the URL and update timestamp of every article in the main favourite category into a
 * second preferences file keyed by URL. That file then acts as a lasting queue: each key is
 * fetched through the GraphQL client, handed to SectionUtils.proceedWithArticleResponse with its
 * stored timestamp, and removed. When a run has no fetch that came back without an article, the
 * stage becomes 2 and later runs do nothing.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleAbstractDatabaseHelper
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import org.json.JSONObject

class FavouriteMigrationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // A missing key reads as 0, so the first run on a device starts by reading the favourites.
        val migrationVersion = applicationContext.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).
            getInt("com.fenbelix.figarogolf.settings.favourite_migration", 0)
        //1 means we have downloaded the links so far
        //2 means we have downloaded the articles so far
        if (migrationVersion < 2) {
            // Starts true, so an empty queue still moves the stage to 2; any response without an
            // article clears it.
            var downloaded = true
            if (migrationVersion == 0) {
                //get all favourite urls
                if (applicationContext is ArticleAbstractDatabaseHelper.ArticleDatabaseInterface) {
                    val database = (applicationContext as ArticleAbstractDatabaseHelper.ArticleDatabaseInterface).database.readableDatabase
                    val articleUrls = ArrayList<String>()
                    val articleUpdateTimestamps = ArrayList<Long>()
                    var cursor: Cursor? = null
                    try {
                        // The column order url, update_timestamp matches the indices 0 and 1 read
                        // below.
                        cursor = database.query("article", arrayOf("url", "update_timestamp"), "category_id = ?", arrayOf(CommonsBase.MAIN_FAVOURITE_CATEGORY_ID.toString()), null, null, null)
                        // moveToFirst is false on an empty result, which leaves both lists empty.
                        if (cursor != null && !cursor.isClosed && cursor.moveToFirst()) {
                            while (!cursor.isAfterLast) {
                                // Both lists grow together, so the same index refers to the same
                                // row.
                                articleUrls.add(cursor.getString(0))
                                articleUpdateTimestamps.add(cursor.getLong(1))
                                cursor.moveToNext()
                            }
                        }
                    }
                    catch (ex: Exception) {
                        // Reports the error only when the application offers a handler; returning
                        // success means WorkManager does not retry this request itself.
                        if (applicationContext is LeFenbelixApplicationInterface) {
                            (applicationContext as LeFenbelixApplicationInterface).handleException(ex)
                        }
                        // The stage stays at 0 so a later run reads the favourites again.
                        return Result.success()
                    }
                    finally {
                        // Runs on the early return from the catch as well as on normal exit.
                        cursor?.close()
                    }

                    val editor = applicationContext.
                        getSharedPreferences("com.fenbelix.figarogolf.favourite_migration", Context.MODE_PRIVATE).edit()
                    // Clears any earlier queue first; a URL seen twice keeps the timestamp of the
                    // later row, e.g. rows with 100 then 200 leave 200.
                    editor.clear()
                    for ((index, key) in articleUrls.withIndex()) {
                        editor.putLong(key, articleUpdateTimestamps[index])
                    }
                    // The queue is committed before the stage becomes 1, so a stop between the two
                    // commits leaves stage 0 and the queue is rebuilt.
                    editor.commit()
                    applicationContext.
                        getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("com.fenbelix.figarogolf.settings.favourite_migration", 1).commit()
                }
            }
            // Reads the queue even when stage 0 was skipped, so whatever keys remain are retried.
            val allItemUrls = ArrayList<String>()
            val itemsSharedPreferences = applicationContext.
                getSharedPreferences("com.fenbelix.figarogolf.favourite_migration", Context.MODE_PRIVATE)
            for (articleUrl in itemsSharedPreferences.all.keys) {
                allItemUrls.add(articleUrl)
            }
            if (!allItemUrls.isEmpty()) {
                for (articleUrl in allItemUrls) {
                    if (!TextUtils.isEmpty(articleUrl)){
                        val safeArticleUrl = JSONObject.quote(articleUrl.replace("http://", "https://"))
                        val graphQLCall = GraphQLRestClient.getRestGraphQL().getGraphQLArticleUrl(
                            String.format("{\n\"url\": %s}", safeArticleUrl)
                        )
                        // Runs synchronously on the worker thread; an exception here is not caught
                        // in this method.
                        val response = graphQLCall.execute()
                        //it was successful
                        if (response.body()?.data?.resource?.article != null) {
                            // Passes a null resource id and the timestamp saved for this URL, 0 if
                            // the key is gone.
                            SectionUtils.proceedWithArticleResponse(applicationContext, response.body(), null, articleUrl,
                                itemsSharedPreferences.getLong(articleUrl, 0))
                            // Removed only after handling, so a failed or interrupted item stays
                            // in the queue.
                            itemsSharedPreferences.edit().remove(articleUrl).commit()
                            //sleep for a while
                            try {
                                // Waits one second only after successful downloads; an
                                // interruption is ignored.
                                Thread.sleep(1000) //1 seconds
                            }
                            catch (ex: Exception) {}

                        }
                        else {
                            //the article could not be downloaded, keep it for the next run
                            downloaded = false
                        }
                    }
                }
            }
            // Otherwise the stage stays where it was and the next run retries the keys still
            // queued.
            if (downloaded) {
                applicationContext.
                    getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("com.fenbelix.figarogolf.settings.favourite_migration", 2).commit()
            }

        }

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

    companion object {
        /**
         * Enqueues with no constraints and no unique name, so two calls queue two runs.
         */
        fun scheduleWork() {
            val articleWorkRequest =
                OneTimeWorkRequest.Builder(FavouriteMigrationWorker::class.java).build()
            WorkManager
            .getInstance()
            .enqueue(articleWorkRequest)
        }
    }
}
