/*
 * Applies the category configuration bundled in the app's assets rather than one fetched over the
 * network. doWork reads configuration.json, parses it with the shared Gson instance into a
 * ConfigurationResponse, passes a non-null result to CategoryUtils.proceedWithConfiguration and
 * then sends a local broadcast that the configuration is ready.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.data.model.graphql.helper.ConfigurationResponse
import fr.fentefen.lefigarov3.utils.UtilsBase

/**
 * Worker class for the offline categories from the configuration file
 */
class GraphQLOfflineCategoryWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val configurationFileContent =
            UtilsBase.loadFileFromAssets(applicationContext, "configuration.json")

        // An empty or missing file skips both parsing and the broadcast, yet the work still
        // reports success.
        if (!TextUtils.isEmpty(configurationFileContent)) {
            val configurationObject = CommonsLowerBase.sGson.fromJson(
                configurationFileContent,
                ConfigurationResponse::class.java
            )

            if (configurationObject != null) {
                CategoryUtils.proceedWithConfiguration(applicationContext, configurationObject)
            }
            // Sent even when parsing yields null, so listeners hear of completion without any
            // configuration having been applied.
            sendConfigurationDownloadResponse()
        }

        return Result.success()
    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered in this process get the intent.
     */
    private fun sendConfigurationDownloadResponse() {
        LocalBroadcastManager.getInstance(
            applicationContext
        )
            .sendBroadcast(Intent().apply { action = "fenbelix.action.broadcast_configuration_downloaded" })
    }

    companion object {
        fun scheduleWork() {
            val workRequest =
                OneTimeWorkRequest.Builder(GraphQLOfflineCategoryWorker::class.java)
                    .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }
}
