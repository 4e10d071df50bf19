/*
 * Fetches up to five of the newest articles published since the main home page section was last
 * loaded, looking back at most two hours, and hands them to SectionUtils. doWork reads the shared
 * SectionInfo entry for GraphQLCategories.MAIN_HP, derives a start time rounded down to five
 * minutes, formats it and runs the search synchronously on the worker thread. Only a non-empty
 * result updates that entry's numberOfNews and sends the news-downloaded broadcast; scheduleWork
 * just enqueues a one-time run.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.utils.UtilsBase
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * @description Worker class that is responsible for the latest news download
 */
class GraphQLNewsWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val sectionInfo = ArticleCommons.sSectionInfo[GraphQLCategories.MAIN_HP]

        // Minutes since the last download, kept in 0..120: 45 minutes ago gives 45, while 300
        // minutes ago, a timestamp in the future or no entry at all gives 120.
        val minutes = sectionInfo?.let {
            val minutesSinceDownload =
                TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - it.lastNewsDownloadedTimeNeededToDownload)
            if (minutesSinceDownload in 0..120) {
                return@let minutesSinceDownload
            } else {
                return@let 120L
            }
        } ?: 120L

        val fromDate = roundToFiveMinutes(Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes)))
        val publishedAfter = CommonsBase.ARTICLE_WS_DATA_NEW_FORMAT.format(fromDate)

        val restAdapter = GraphQLRestClient.getRestGraphQL()
        val restResponse = restAdapter.getGraphQLSearch(
            "{\"query\": \"\",\"filter\": \"ALL\",\"limit\": 5,\"publishedAfter\": \"%s\"}"
                .format(publishedAfter)
        ).execute()

        restResponse.body()?.data?.search?.let {
            if (it.articles?.isNotEmpty() == true) {
                SectionUtils.proceedWithNewsResponse(applicationContext, restResponse.body())
                if (sectionInfo != null) {
                    // Mutates the SectionInfo object held in ArticleCommons.sSectionInfo rather
                    // than storing a new one.
                    sectionInfo.numberOfNews = restResponse.body()?.data?.search?.articles!!.size
                }

                UtilsBase.sendBroadcast(applicationContext, "fenbelix.news.downloaded")
            }
        }

        return Result.success()
    }

    /**
     * Zeroes seconds and milliseconds and drops the minute to its multiple of five, so
     * 10:47:33.512 becomes 10:45:00.000 in the default time zone.
     */
    private fun roundToFiveMinutes(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] =
            calendar[Calendar.MINUTE] - calendar[Calendar.MINUTE] % 5
        return calendar.time
    }

    companion object {
        fun scheduleWork() {
            val workRequest = OneTimeWorkRequest.Builder(GraphQLNewsWorker::class.java).build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }
}
