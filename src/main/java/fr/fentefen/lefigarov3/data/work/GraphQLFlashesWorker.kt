/*
 * Downloads one page of newsflash items for a category and passes the response to SectionUtils.
 * Page and category id arrive as input data set by scheduleWork. The category picks one of three
 * requests: a section search for ids from FLASH_SPORT_FOOTBALL to FLASH_SPORT_AUTRES_SPORTS, a
 * GOLF domain search for FLASH_GOLF_NEWS, or the flashes call driven by the category's ranking
 * type. Pages hold 20 items, and the first item's position is passed on as offset plus one.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context

import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.model.SectionInfo
import fr.fentefen.lefigarov3.data.model.graphql.helper.FlashWSCallHelper
import fr.fentefen.lefigarov3.data.model.graphql.helper.SearchResourceResponse

class GraphQLFlashesWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Missing inputs default to -1. Only the third branch checks for them, and it sends no
        // request when the page or category is negative.
        val page = inputData.getInt("page", -1)
        val catId = inputData.getLong("category_id", -1L)
        // The ranking type serves as the section name in the sport search and as the strategy in
        // the flashes call.
        val flashStrategy = ArticleDirectDatabase.getRankingTypeOfCategory(applicationContext, catId)

        try {
            // Special flash sections are fetched through the search call
            if (catId >= GraphQLCategories.FLASH_SPORT_FOOTBALL && catId <= GraphQLCategories.FLASH_SPORT_AUTRES_SPORTS) {
                val art: SearchResourceResponse?
                val query: String
                val elementsOnPage = 20
                // For page 2 the offset is 40, and items are numbered from 41 when processed.
                val offset = elementsOnPage * page
                query = String.format(
                    "{\"query\": \"\",\"sections\": [\"%s\"],\"resourcesType\": [\"NEWSFLASH\"],\"filter\": \"ALL\",\"limit\": 20,\"offset\": %d}",
                    flashStrategy, offset
                )
                val call = GraphQLRestClient.getRestGraphQL().getGraphQLSearch(query)
                val resp = call.execute()
                art = resp.body()
                SectionUtils.proceedWithSpecialFlashResponse(applicationContext, art, catId, elementsOnPage * page + 1)
            } else if (catId == GraphQLCategories.FLASH_GOLF_NEWS) {
                val query: String
                val art: SearchResourceResponse?
                val elementsOnPage = 20
                val offset = elementsOnPage * page
                query =
                    String.format(
                        "{\"query\": \"\",\"domains\": [%s],\"resourcesType\": [\"NEWSFLASH\"],\"filter\": \"ALL\",\"limit\": 20,\"offset\": %d}",
                        "\"GOLF\"", offset
                    )

                art = GraphQLRestClient.getRestGraphQL().getGraphQLSearch(query).execute().body()
                SectionUtils.proceedWithSpecialFlashResponse(applicationContext, art, catId, elementsOnPage * page + 1)
            } else if (flashStrategy != null
                && !flashStrategy.isEmpty() && page >= 0 && catId >= 0)
            {
                // The helper carries the strategy, a limit of 20 and the offset page * 20, and it
                // is serialized with the shared Gson instance.
                val call = GraphQLRestClient.getRestGraphQL().getGraphQLFlashes(CommonsLowerBase.sGson.toJson(
                    FlashWSCallHelper(
                        flashStrategy, 20, page * 20))
                )
                val resp = call.execute()
                // Only this branch records a download time. It goes into the shared sSectionInfo
                // map under the category id, replacing any earlier entry, after the call returns
                // and before the body is processed.
                saveSectionInfo(catId)
                SectionUtils.proceedWithFlashResponse(
                    applicationContext, resp.body(), catId, page * 20 + 1
                )
            }
        } catch (e: Exception) {
            // Any failure is reported to the category's screen, and the worker still returns
            // success, so WorkManager does not retry.
            SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, catId)
        }
        return Result.success()
    }

    private fun saveSectionInfo(catId: Long) {
        val secInfo = SectionInfo()
        secInfo.lastSectionDownloadTime = System.currentTimeMillis()
        ArticleCommons.sSectionInfo.put(catId, secInfo)
    }

    companion object {

        /**
         * Schedules page 0 of three flash categories, each as its own request; golf flashes are
         * not included.
         */
        fun downloadAllFlashes() {
            scheduleWork(0, GraphQLCategories.FLASH_NEWS)
            scheduleWork(0, GraphQLCategories.FLASH_ECO)
            scheduleWork(0, GraphQLCategories.FLASH_SPORT)
        }

        fun scheduleWork(page: Int, categoryId: Long) {
            val input = workDataOf("page" to page, "category_id" to categoryId)
            val newsDownloader: OneTimeWorkRequest = OneTimeWorkRequestBuilder<GraphQLFlashesWorker>()
                .setInputData(input)
                .build()
            WorkManager.getInstance().enqueue(newsDownloader)
        }
    }
}
