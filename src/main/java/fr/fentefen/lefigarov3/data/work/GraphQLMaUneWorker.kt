/*
 * Downloads the Ma Une content for the subcategories listed in the database and passes it to
 * SectionUtils along with the ids the user has chosen. scheduleWork enqueues it without input
 * data, since doWork reads everything from ArticleDirectDatabase.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.model.graphql.helper.MaUneResponse

import retrofit2.Call

class GraphQLMaUneWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {

        val selSubcategories = ArticleDirectDatabase.getInfoForMaUneDownload(applicationContext)
        // With no subcategories, no request is sent and the worker returns success.
        if (selSubcategories.size > 0) {
            val searchIds: MutableList<String> = ArrayList()
            val selectedSearchIds: MutableList<String> = ArrayList()
            for (cat in selSubcategories) {
                // Entries without a server id are left out of both lists. Every remaining id is
                // requested, and chosen ones are also kept in selectedSearchIds.
                if (!TextUtils.isEmpty(cat.serverId)) {
                    searchIds.add(cat.serverId!!)
                    if (cat.isChosen) {
                        selectedSearchIds.add(cat.serverId!!)
                    }
                }
            }
            // Only the request list is sorted; selectedSearchIds keeps database order. For server
            // ids b and a with b chosen, the query asks for [a, b] and the selection is [b].
            searchIds.sort()
            try {
                val query: String?
                val call: Call<MaUneResponse>
                // The body is a JSON object with a single ids key holding the Gson-serialized
                // list.
                query = String.format(
                    "{\n" +
                            "\"ids\": %s}", CommonsLowerBase.sGson.toJson(searchIds)
                )
                call = GraphQLRestClient.getRestGraphQL().getMaUne(query)
                val art = call.execute().body()
                SectionUtils.proceedWithMaUneResponse(applicationContext, art, selectedSearchIds)
            } catch (e: Exception) {
                // Both sections fed by this download are told about the failure
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, GraphQLCategories.MA_UNE_GRID)
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, GraphQLCategories.MA_UNE_LIST)
            }
        }
        return Result.success()
    }

    companion object {

        fun scheduleWork() {
            val newsDownloader: OneTimeWorkRequest = OneTimeWorkRequestBuilder<GraphQLMaUneWorker>().build()
            WorkManager.getInstance().enqueue(newsDownloader)
        }
    }
}
