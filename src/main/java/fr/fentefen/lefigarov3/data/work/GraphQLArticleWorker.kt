/*
 * Fetches one article by resource id or by URL and hands the result to
 * SectionUtils.proceedWithArticleResponse, optionally as a favourite. With a URL whose stored
 * modified timestamp is positive, it first asks the server for that timestamp and skips the full
 * fetch when they match, then only sets the favourite flag if asked. Any exception leads to
 * proceedWithArticleResponse with a null body. Inputs arrive through the Data keys written by
 * scheduleWork.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleDatabaseService
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import org.json.JSONObject

class GraphQLArticleWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val articleUrl = inputData.getString("url")
        val articleId = inputData.getString("resource_id")
        val makeFavourite = inputData.getBoolean("article_favourite", false)

        // At least one of url or id must be non-empty; otherwise the worker does nothing and still
        // succeeds.
        if (!TextUtils.isEmpty(articleUrl) || !TextUtils.isEmpty(articleId)) {
            // The timestamp also acts as the flag: 0 means do not make the article a favourite.
            val favouriteTimestamp = if (makeFavourite) System.currentTimeMillis() else 0L
            try {
                var needsArticleUpdate = true
                if (!TextUtils.isEmpty(articleUrl)) {
                    val savedTimestamp = ArticleDirectDatabase.getModifiedTimestamp(applicationContext, articleUrl)
                    // A stored timestamp of 0 or less skips the check and goes straight to a full
                    // download.
                    if (savedTimestamp > 0) {
                        val graphQLCall = GraphQLRestClient.getRestGraphQL().getContentType(
                            String.format("{\n\"url\": \"%s\"\n}", articleUrl)
                        )
                        val response = graphQLCall.execute()
                        //it was successful
                        if (response.body() != null) {
                            // Only an exact match skips the download; a null body or any other
                            // value keeps it.
                            if (response.body()!!.modifiedTimestamp == savedTimestamp) {
                                needsArticleUpdate = false
                            }
                        }
                    }
                }
                if (needsArticleUpdate) {
                    // The id wins when both id and URL are given.
                    val graphQLCall =
                        if (!TextUtils.isEmpty(articleId)) {
                            GraphQLRestClient.getRestGraphQL().getGraphQLArticleId(
                                String.format("{\n\"id\": \"%s\"}", articleId)
                            )
                        }
                        else {
                            // quote supplies the surrounding quotes, which is why the format
                            // string has none around %s.
                            val safeArticleUrl = JSONObject.quote(articleUrl)
                            GraphQLRestClient.getRestGraphQL().getGraphQLArticleUrl(
                                String.format("{\n\"url\": %s}", safeArticleUrl)
                            )
                        }
                    val response = graphQLCall.execute()

                    // The body may be null, for example on an HTTP error, and is passed on as it
                    // is.
                    SectionUtils.proceedWithArticleResponse(
                        applicationContext,
                        response.body(),
                        articleId,
                        articleUrl,
                        favouriteTimestamp
                    )
                }
                else if (favouriteTimestamp > 0) {
                    // Reached only on the URL path, since the check that clears needsArticleUpdate
                    // runs only when the URL is non-empty.
                    ArticleDatabaseService.setFavouriteArticleByUrl(applicationContext, articleUrl, true)
                }
            }
            catch (ex: Exception) {
                //on failure, proceed without a response
                SectionUtils.proceedWithArticleResponse(applicationContext, null, articleId, articleUrl, favouriteTimestamp)
            }
        }
        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

    companion object {
        /**
         * Either argument may be null; a null string stored in Data reads back as null in doWork.
         */
        fun scheduleWork(url: String?, id: String?, makeFavourite: Boolean = false) {
            val data = Data.Builder()
                .putString("url", url)
                .putString("resource_id", id)
                .putBoolean("article_favourite", makeFavourite)
                .build()
            val articleWorkRequest =
                OneTimeWorkRequest.Builder(GraphQLArticleWorker::class.java)
                    .setInputData(data).build()
            WorkManager
                .getInstance()
                .enqueue(articleWorkRequest)
        }
    }
}
