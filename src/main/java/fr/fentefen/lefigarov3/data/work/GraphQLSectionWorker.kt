/*
 * Loads one section page for a category id, or routes the category to the worker that owns it.
 * scheduleWork sends the Ma Une grid and list categories to GraphQLMaUneWorker and enqueues this
 * worker for all others; doWork only unpacks its input into makeDownload, which can also be called
 * directly. makeDownload resolves the url and ranking type, sends Shopping to GraphQLTagWorker and
 * topic categories to GraphQLTopicWorker, and otherwise fetches the page, records a fresh
 * SectionInfo in ArticleCommons.sSectionInfo and hands the body to SectionUtils.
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
import fr.fentefen.lefigarov3.data.model.SectionInfo
import fr.fentefen.lefigarov3.utils.ArticleUtils

/**
 * Worker class for the regular sections
 */
class GraphQLSectionWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val categoryUrl = inputData.getString(ArticleCommons.PARAM_URL)
        val categoryRanking = inputData.getString(ArticleCommons.PARAM_RANKING_TYPE)
        // A missing id reads as -1, which makeDownload treats as nothing to download.
        val sectionCategory = inputData.getLong(ArticleCommons.PARAM_CATEGORY_ID, -1)

        makeDownload(applicationContext, sectionCategory, categoryUrl, categoryRanking)

        return Result.success()
    }

    companion object {
        fun makeDownload(
            context: Context, categoryId: Long,
            urlInput: String? = null, rankingTypeInput: String? = null
        ) {
            var isTopic = false
            var finalUrl = urlInput
            var finalRanking = rankingTypeInput
            var titleKey: String? = null

            // Main News categories section calls
            if ((TextUtils.isEmpty(urlInput) || TextUtils.isEmpty(rankingTypeInput)) && categoryId > 0) {

                val category = ArticleUtils.getGraphQLCategory(context, categoryId)
                finalUrl = category?.url
                finalRanking = category?.rankingType
                titleKey = category?.name
                isTopic = category?.isTopic ?: false
            }

            // Shopping url has special behaviour
            if (categoryId == GraphQLCategories.SHOPPING) {
                GraphQLTagWorker.scheduleWork("shopping", categoryId)
                return
            }

            // If the category is Topic
            if (isTopic && finalUrl != null && finalRanking != null) {
                GraphQLTopicWorker.scheduleWork(categoryId, finalUrl, finalRanking)
                return
            }

            // If there's no url and no ranking param avoid sending network request
            if (finalUrl.isNullOrEmpty() || finalRanking.isNullOrEmpty() || categoryId == -1L) {
                return
            }

            // Any exception from building the client, the call or the response handling is routed
            // to possiblyInformFragmentAboutFailure instead of failing the work.
            try {
                val restAdapter = GraphQLRestClient.getRestGraphQL()
                val restResponse = restAdapter.getGraphQLPage(
                    String.format(
                        "{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}",
                        finalUrl, finalRanking
                    )
                ).execute()

                // For this category the section name is taken from the server response
                if (categoryId == GraphQLCategories.UNCATEGORIZED) {
                    if (!TextUtils.isEmpty(restResponse.body()?.name)) {
                        ArticleCommons.sSectionsNames[finalUrl] = restResponse.body()?.name
                    }
                }

                // A new object replaces any earlier entry for this id, so only
                // lastSectionDownloadTime is set on it afterwards.
                val sectionInfo = SectionInfo().apply {
                    lastSectionDownloadTime = System.currentTimeMillis()
                }
                ArticleCommons.sSectionInfo[categoryId] = sectionInfo
                SectionUtils.proceedWithResponse(context, restResponse.body(), categoryId)
            } catch (e: Exception) {
                SectionUtils.possiblyInformFragmentAboutFailure(context, categoryId)
            }
        }

        /**
         * url and rankingType are ignored for the Ma Une categories; otherwise null values are
         * stored and read back as null, which makes makeDownload look the category up.
         */
        fun scheduleWork(categoryId: Long, url: String? = null, rankingType: String? = null) {

            // These categories are downloaded by the Ma Une worker
            if (categoryId == GraphQLCategories.MA_UNE_GRID || categoryId == GraphQLCategories.MA_UNE_LIST) {
                GraphQLMaUneWorker.scheduleWork()
            } else {
                val requestInput = Data.Builder()
                    .putString(ArticleCommons.PARAM_URL, url)
                    .putString(ArticleCommons.PARAM_RANKING_TYPE, rankingType)
                    .putLong(ArticleCommons.PARAM_CATEGORY_ID, categoryId)
                    .build()

                val workRequest = OneTimeWorkRequest.Builder(GraphQLSectionWorker::class.java)
                    .setInputData(requestInput)
                    .build()
                WorkManager.getInstance().enqueue(workRequest)
            }
        }

    }
}
