/*
 * Fetches the first page of articles for a tag and passes it to
 * SectionUtils.proceedWithTagResponse under a category id. scheduleWork enqueues the work only for
 * a non-empty tag, storing the tag and the category id, which defaults to
 * GraphQLCategories.SEARCH_TAG; GraphQLSectionWorker uses it with the tag "shopping" for the
 * Shopping category. doWork sends the request synchronously and reports success whatever happens.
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
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.communication.GraphQLRestClient

/**
 * Worker class for the tag sections
 */
class GraphQLTagWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val query = inputData.getString(ArticleCommons.PARAM_TAG)
        // The same default applies here when the input holds no id.
        val categoryId = inputData.getLong(ArticleCommons.PARAM_CATEGORY_ID, GraphQLCategories.SEARCH_TAG)

        if (query?.isNotEmpty() == true) {
            try {
                val restAdapter = GraphQLRestClient.getRestGraphQL()
                // Asks for at most 20 articles from offset 0, so only the first page is ever
                // loaded.
                val restResponse = restAdapter.getGraphQLTag(
                    "{\"tag\": \"%s\",\"filter\": \"ALL\",\"limit\": 20,\"offset\": 0}"
                        .format(query)
                ).execute()

                SectionUtils.proceedWithTagResponse(applicationContext, restResponse.body(), categoryId)
            } catch (e: Exception) {
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, categoryId)
            }
        }

        return Result.success()
    }

    companion object {
        fun scheduleWork(tag: String?, categoryId: Long = GraphQLCategories.SEARCH_TAG) {
            if (!TextUtils.isEmpty(tag)) {
                val requestInput = Data.Builder()
                    .putString(ArticleCommons.PARAM_TAG, tag)
                    .putLong(ArticleCommons.PARAM_CATEGORY_ID, categoryId)
                    .build()

                val workRequest = OneTimeWorkRequest.Builder(GraphQLTagWorker::class.java)
                    .setInputData(requestInput)
                    .build()
                WorkManager.getInstance().enqueue(workRequest)
            }
        }
    }
}
