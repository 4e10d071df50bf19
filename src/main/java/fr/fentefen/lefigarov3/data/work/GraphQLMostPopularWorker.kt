/*
 * Fetches the 20 most-read articles of the day for the GOLF domain and passes the response to
 * SectionUtils. scheduleWork enqueues it with no input.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.communication.GraphQLRestClient

import java.io.IOException

class GraphQLMostPopularWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    /**
     * Errors thrown by execute are not caught here and leave doWork to WorkManager, whereas the
     * other GraphQL workers report failures to the screen.
     */
    @Throws(IOException::class)
    override fun doWork(): Result {
        val query: String = if (!TextUtils.isEmpty("GOLF")) {
            String.format(
                "{\"sort\": \"READ\",\"domains\": [\"%s\"],\"period\": \"%s\",\"limit\": 20}", "GOLF", "TODAY"
            )
        } else {
            String.format("{\"sort\": \"READ\",\"period\": \"%s\",\"limit\": 20}", "TODAY")
        }
        // On an unsuccessful response the body is null, and it is passed on as is.
        val art = GraphQLRestClient.getRestGraphQL().getGraphQLMostPopular(query).execute().body()

        SectionUtils.proceedWithMostPopularResponse(applicationContext, art)
        return Result.success()
    }

    companion object {

        fun scheduleWork() {
            val newsDownloader: OneTimeWorkRequest = OneTimeWorkRequestBuilder<GraphQLMostPopularWorker>().build()
            WorkManager.getInstance().enqueue(newsDownloader)
        }
    }
}
