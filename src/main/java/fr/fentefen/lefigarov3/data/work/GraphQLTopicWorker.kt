/*
 * Fetches a topic resource from a GraphQL endpoint in the background and passes it to SectionUtils
 * for one category. scheduleWork packs the url, category id and ranking type into WorkManager
 * input data and enqueues a one-time request. doWork reads them back, builds a JSON variables
 * string, runs the call synchronously and, for the TOPIC category, stores the returned name under
 * the url in ArticleCommons.sSectionsNames before handing the body on. Any exception goes to the
 * SectionUtils failure handler instead.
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
import fr.fentefen.lefigarov3.communication.GraphQLApiCalls
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.model.graphql.helper.TopicResourceResponse

import retrofit2.Response

class GraphQLTopicWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        fun scheduleWork(categoryId: Long, url: String, rankingType: String) {
            val data: Data = Data.Builder()
                .putString(ArticleCommons.PARAM_URL, url)
                .putLong(ArticleCommons.PARAM_CATEGORY_ID, categoryId)
                .putString(ArticleCommons.PARAM_RANKING_TYPE, rankingType)
                .build()

            val myWork: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(GraphQLTopicWorker::class.java)
                    .setInputData(data)
                    .build()

            WorkManager.getInstance().enqueue(myWork)
        }
    }

    override fun doWork(): Result {
        val url = inputData.getString(ArticleCommons.PARAM_URL)
        val rankingType = inputData.getString(ArticleCommons.PARAM_RANKING_TYPE)
        // A missing id reads as 0, which fails the categoryId > 0 check below.
        val categoryId = inputData.getLong(ArticleCommons.PARAM_CATEGORY_ID, 0)

        // If any input is missing, the worker does nothing and still reports success.
        if (!url.isNullOrEmpty() && !rankingType.isNullOrEmpty() && categoryId > 0) {
            try {
                val restGraphQL: GraphQLApiCalls = GraphQLRestClient.getRestGraphQL()
                // For url "a" and rankingType "b", this yields {"url": "a", "rankingType": "b"},
                // with a newline before each key and before the closing brace.
                val data = String.format("{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}", url, rankingType)
                val response: Response<TopicResourceResponse> = restGraphQL.getGraphQLTopic(data).execute()
                // this category takes its section name from the topic response
                if (categoryId == GraphQLCategories.TOPIC && !TextUtils.isEmpty(response.body()?.name)) {
                    ArticleCommons.sSectionsNames[url] = response.body()?.name
                }

                // The body can be null on an unsuccessful HTTP response, and it is passed on as
                // is.
                SectionUtils.proceedWithTopicResponse(applicationContext, categoryId, response.body())
            } catch (exception: Exception) {
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, categoryId)
            }
        }

        // Success is returned even after a failure, so WorkManager never retries this request.
        return Result.success()
    }
}
