/*
 * Dispatches a download for each category id in its input and posts a progress notification per
 * category, then a closing one after the last id. scheduleWork stores the ids under the same key
 * that doWork reads, then enqueues a one-time request. Flash categories and the Ma Une list are
 * handed on as new work requests through their own workers. Every other id is downloaded by
 * calling GraphQLSectionWorker.makeDownload directly on this worker's thread.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import fr.fentefen.articlebase.R
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.data.model.graphql.Category
import fr.fentefen.lefigarov3.utils.ArticleUtils
import fr.fentefen.lefigarov3.utils.UtilsBase

class GraphQLDownloadAllWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {

        // A null or empty array skips the loop, so the worker returns success without posting any
        // notification.
        val catIds = inputData.getLongArray("category_ids")

        if (catIds != null && catIds.isNotEmpty()) {
            for ((i, catId) in catIds.withIndex()) {
                val cat: Category? = ArticleUtils.getGraphQLCategory(
                    applicationContext, catId
                )

                val catName = cat?.name
                // A category that cannot be found or has no name gets no progress notification,
                // but it is still downloaded below.
                if (!TextUtils.isEmpty(catName)) {
                    UtilsBase.makeSimpleNotification(
                        applicationContext, applicationContext.resources.getString(R.string.download_all_notification_header),
                        applicationContext.resources.getString(R.string.download_all_progress, catName), true)
                }

                // Four flash ids go to page 0 of the flash worker and MA_UNE_LIST goes to the Ma
                // Une worker; any other id falls to the else branch.
                when (catId) {
                    // Special case, flashes
                    GraphQLCategories.FLASH_NEWS -> {
                        GraphQLFlashesWorker.scheduleWork(0, catId)
                    }
                    GraphQLCategories.FLASH_ECO -> {
                        GraphQLFlashesWorker.scheduleWork(0, catId)
                    }
                    GraphQLCategories.FLASH_SPORT -> {
                        GraphQLFlashesWorker.scheduleWork(0, catId)
                    }
                    GraphQLCategories.FLASH_GOLF_NEWS -> {
                        GraphQLFlashesWorker.scheduleWork(0, catId)
                    }
                    // Ma Une
                    GraphQLCategories.MA_UNE_LIST -> {
                        GraphQLMaUneWorker.scheduleWork()
                    }
                    else -> { // Normal news
                        GraphQLSectionWorker.makeDownload(
                            applicationContext, catId, null, null)
                    }
                }
                // The closing notification is posted once the last id has been dispatched. For ids
                // [FLASH_NEWS, 42], index 1 triggers it after makeDownload for 42 returns, whether
                // or not the enqueued flash work has finished.
                if (i == catIds.size - 1) {
                    UtilsBase.makeSimpleNotification(
                        applicationContext, applicationContext.resources.getString(R.string.download_all_notification_header),
                        applicationContext.resources.getString(R.string.download_all_all_downloaded), false)
                }
            }
        }
        return Result.success()
    }

    companion object {

        fun scheduleWork(categoryIds: List<Long>) {
            val input = workDataOf("category_ids" to categoryIds.toLongArray())
            val newsDownloader: OneTimeWorkRequest = OneTimeWorkRequestBuilder<GraphQLDownloadAllWorker>()
                .setInputData(input)
                .build()
            WorkManager.getInstance().enqueue(newsDownloader)
        }
    }
}
