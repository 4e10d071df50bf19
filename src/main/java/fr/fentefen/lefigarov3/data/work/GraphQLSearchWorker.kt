/*
 * Runs a paged keyword search and passes the result to SectionUtils.proceedWithSearchResponse
 * together with the page number. scheduleWork packs the keyword and page into the work input;
 * doWork reads them back, builds a JSON search body restricted to the GOLF domain and executes it
 * synchronously. A null or empty keyword sends no request, and the work reports success in every
 * case.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.communication.GraphQLRestClient

/**
 * Worker class for search function
 */
class GraphQLSearchWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val keyword = inputData.getString(ArticleCommons.PARAM_SEARCH)
        val page = inputData.getInt(ArticleCommons.PARAM_PAGE, 0)

        if (keyword?.isNotEmpty() == true) {
            val domain = "GOLF"
            // Escape the keyword so it stays a valid JSON string
            val escapedKeyword = keyword.replace("\\", "\\\\").replace("\"", "\\\"")
            // With ARTICLES_PER_PAGE at 30, page 2 asks for articles 60 to 89: limit 30, offset
            // 60.
            val query = if (!TextUtils.isEmpty(domain)) {
                "{\"query\": \"%s\",\"domains\": [\"%s\"],\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"
                    .format(escapedKeyword, domain, ARTICLES_PER_PAGE, page * ARTICLES_PER_PAGE)
            } else {
                "{\"query\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"
                    .format(escapedKeyword, ARTICLES_PER_PAGE, page * ARTICLES_PER_PAGE)
            }

            val restAdapter = GraphQLRestClient.getRestGraphQL()
            val restResponse = restAdapter.getGraphQLSearch(query).execute()

            SectionUtils.proceedWithSearchResponse(applicationContext, restResponse.body(), page)
        }

        return Result.success()
    }

    companion object {
        const val ARTICLES_PER_PAGE = 30

        fun scheduleWork(query: String, page: Int) {
            val requestInput = Data.Builder()
                .putString(ArticleCommons.PARAM_SEARCH, query)
                .putInt(ArticleCommons.PARAM_PAGE, page)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(GraphQLSearchWorker::class.java)
                .setInputData(requestInput)
                .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }
}
