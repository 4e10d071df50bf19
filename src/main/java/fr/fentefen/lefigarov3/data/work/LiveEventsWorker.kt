/*
 * Downloads the current live events and rebuilds the shared ArticleCommons.sLiveEvents list and
 * the sIsThereAnyLive flag from them. Each event needs a key, title, accountId and policyKey.
 * Events whose key the user has cancelled, stored as a string set in shared preferences, are left
 * out of the list. Afterwards a broadcast tells listeners that the live data is ready.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.communication.ArticleRestClient
import fr.fentefen.lefigarov3.data.model.Live
import fr.fentefen.lefigarov3.utils.UtilsBase

import retrofit2.Response

class LiveEventsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        fun scheduleWork() {
            val myWork: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(LiveEventsWorker::class.java)
                    .build()

            WorkManager.getInstance().enqueue(myWork)
        }
    }

    override fun doWork(): Result {
        // The call runs synchronously on the worker thread, and no exception is caught here.
        val response: Response<List<Live>> = ArticleRestClient.getGazette().getLive().execute()
        if (response.body() != null) {
            // The shared state is reset only when a body arrived, so a failed response keeps the
            // previous list.
            ArticleCommons.sLiveEvents.clear()
            ArticleCommons.sIsThereAnyLive = false
            if (response.body() != null && response.body()!!.size > 0) {
                val listOfCanceledEvents = applicationContext.getSharedPreferences("com.fenbelix.figarogolf.data", 0)
                    .getStringSet("com.fenbelix.figarogolf.data.live_canceled", HashSet<String>())
                response.body()?.let { iterator ->
                    for (aLive in iterator) {
                        if (!TextUtils.isEmpty(aLive.key)
                            && !TextUtils.isEmpty(aLive.title)
                            && !TextUtils.isEmpty(aLive.accountId)
                            && !TextUtils.isEmpty(aLive.policyKey)
                        ) {
                            // Cancelled events are dropped from the list, yet they still set
                            // sIsThereAnyLive below.
                            if (!listOfCanceledEvents!!.contains(aLive.key)) {
                                ArticleCommons.sLiveEvents.add(aLive)
                            }
                            ArticleCommons.sIsThereAnyLive = true
                        }
                    }
                }
            }

            // Sent whenever a body arrived, even if it was empty and the list is now empty.
            UtilsBase.sendBroadcast(applicationContext, "fenbelix.action.live_downloaded")
        }

        return Result.success()
    }
}
