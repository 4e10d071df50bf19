/*
 * Sends a stored in-app subscription purchase token to the server for the signed-in user and
 * stores the user the server returns when it accepts the token. doWork reads the token, the
 * product id and an optional purchase source and URL from the shared preferences file. It requires
 * a non-empty access token in CommonsBase. On success it marks the purchase token as used and
 * broadcasts the same login result that AgoraLoginFromTokenWorker sends. AgoraLoginFromTokenWorker
 * enqueues it after a successful account fetch.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseData
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseInnerData
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.UtilsBase

class AgoraSubscriptionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val preferences = applicationContext.getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE)
        // Without a stored token the worker does nothing, while an absent product id falls back to
        // the given default.
        var subscriptionToken = preferences.getString("com.fenbelix.figarogolf.settings.subscription_token", "")
        var subscriptionId = preferences.getString("com.fenbelix.figarogolf.settings.subscription_id", "fr.fentefen.lefigarov3.abo_hebdo")
        // TextUtils.isEmpty is also true for null, which is why the !! on both strings below
        // cannot throw.
        if (!TextUtils.isEmpty(subscriptionToken) && !TextUtils.isEmpty(subscriptionId) && !TextUtils.isEmpty(CommonsBase.sAgoraToken)) {
            // retrieves the subscription info if any
            var source = preferences.getString("com.fenbelix.figarogolf.settings.purchase_source", null)
            var url: String? = null
            var obj: PurchaseInnerData? = null
            // The purchase details object is only built when a source exists, and its URL may
            // still be null.
            if (!TextUtils.isEmpty(source)) {
                url = preferences.getString("com.fenbelix.figarogolf.settings.purchase_url", null)
                obj = PurchaseInnerData(url, source!!)
            }
            // send to the server
            var data = PurchaseData(subscriptionToken!!, subscriptionId!!, "com.fenbelix.figarogolf", obj)
            val response = AgoraRestClient.REST_PRIME?.sendPurchaseToken("Bearer " + CommonsBase.sAgoraToken, data.getRequestBody())?.execute()
            if (response?.body() != null) {
                // if success then update the token as used
                applicationContext.getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE).edit().putBoolean("com.fenbelix.figarogolf.settings.subscription_token_used", true).commit()
                CommonsBase.sUser = response.body()!!.user_2
                UtilsBase.saveUser(applicationContext)
                StatsManager.updateGlobalProperties(applicationContext)
                AgoraLoginFromTokenWorker.sendLoginRequestResult(applicationContext, 1)
            }
        }
        // Any failure, including a missing token, still reports success, so WorkManager does not
        // retry.
        return Result.success()
    }

    companion object {
        fun scheduleWork() {
            val work = OneTimeWorkRequest.Builder(AgoraSubscriptionWorker::class.java).build()
            WorkManager.getInstance().enqueue(work)
        }
    }
}
