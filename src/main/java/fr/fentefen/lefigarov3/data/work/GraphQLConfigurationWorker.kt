/*
 * Downloads the app configuration through ArticleRestClient, passes a non-null body to
 * CategoryUtils.proceedWithConfiguration, then sends a local broadcast. A null body means no
 * processing and no broadcast, yet the work still reports success.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.communication.ArticleRestClient

class GraphQLConfigurationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private fun sendConfigurationDownloadResponse() {
        // A local broadcast reaches only receivers in this process registered for this action.
        val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        val intent = Intent()
        intent.action = "fenbelix.action.broadcast_configuration_downloaded"
        localBroadcastManager.sendBroadcast(intent)
    }

    override fun doWork(): Result {
        val configurationCall = ArticleRestClient.getConfiguration().configuration
        // Synchronous call; an exception leaves doWork uncaught here.
        val response = configurationCall.execute()

        //it was successful
        if (response.body() != null) {
            CategoryUtils.proceedWithConfiguration(applicationContext, response.body())
            // Sent only after proceedWithConfiguration returns, so receivers are notified after
            // the configuration has been handled.
            sendConfigurationDownloadResponse()
        }

        // Indicate whether the task finished successfully with the Result
        return Result.success()
    }

    companion object {
        fun scheduleWork() {
            val configurationWorkRequest =
                OneTimeWorkRequest.Builder(GraphQLConfigurationWorker::class.java).build()
            WorkManager
                .getInstance()
                .enqueue(configurationWorkRequest)
        }
    }
}
