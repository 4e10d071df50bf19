/*
 * Restores the signed-in user in the background from the saved access token, refreshing that token
 * once when the server asks for it. doWork calls the account endpoint synchronously. If the error
 * body asks for a refresh, it exchanges the refresh token, saves both tokens into CommonsBase and
 * enqueues a fresh run of itself. On success it stores the user, updates stats, broadcasts the
 * result locally and then enqueues AgoraSubscriptionWorker. The workers share state through the
 * static fields of CommonsBase.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.ErrorInfo
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.UtilsBase

class AgoraLoginFromTokenWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // The login itself does not use this value; it is only carried into the request
        // re-enqueued after a token refresh, and missing input gives 0.
        val loginFrom = inputData.getInt(CommonsBase.PARAM_LOGIN_FROM, 0)
        // agora login
        if (CommonsBase.sAgoraToken != null) {
            // retrieve the user
            val response = AgoraRestClient.REST_USER?.getAccountInfo("Bearer " + CommonsBase.sAgoraToken)?.execute()
            // The error branch is checked first, so a body is only read when there is no error
            // body.
            if (response?.errorBody() != null) {
                // check if the token is incorrect
                var errorInfo = CommonsLowerBase.sGson.fromJson(response.errorBody()!!.string(), ErrorInfo::class.java)
                if (errorInfo != null && errorInfo.needRefreshToken() && CommonsBase.sAgoraRefreshToken != null) {
                    // launch refresh token
                    var responseToken = AgoraRestClient.REST_CONNECT?.refreshToken(CommonsBase.sAgoraRefreshToken, AgoraCommons.getClientId(), AgoraCommons.getSecretId())?.execute()
                    // Both new values must be present, otherwise nothing is saved and the worker
                    // ends without another attempt.
                    if (responseToken?.body()?.token != null && responseToken.body()?.refreshToken != null) {
                        // success => save the token and refresh token and relaunch login
                        CommonsBase.sAgoraToken = responseToken.body()?.token
                        CommonsBase.sAgoraRefreshToken = responseToken.body()?.refreshToken
                        UtilsBase.saveAgoraToken(applicationContext)
                        // The retry is a separate work request carrying the same loginFrom, and it
                        // reads the token just stored in CommonsBase.
                        scheduleWork(loginFrom)
                    }
                }
            } else if (response?.body() != null) {
                // success => parse user and save
                CommonsBase.sUser = response.body()!!.user_2
                UtilsBase.saveUser(applicationContext)
                StatsManager.updateGlobalProperties(applicationContext)
                sendLoginRequestResult(applicationContext, 1)
                // check subscription if any
                AgoraSubscriptionWorker.scheduleWork()
            }
        }
        // Every path, including failed requests, reports success, so WorkManager does not retry
        // this request itself.
        return Result.success()
    }

    companion object {
        fun scheduleWork(loginFrom: Int) {
            val data = Data.Builder().putInt(CommonsBase.PARAM_LOGIN_FROM, loginFrom).build()
            val work = OneTimeWorkRequest.Builder(AgoraLoginFromTokenWorker::class.java).setInputData(data).build()
            WorkManager.getInstance().enqueue(work)
        }

        /**
         * The result goes only to receivers registered in this process, as an Int in EXTRA_TEXT
         * under action "fenbelix.action.LOGIN".
         */
        fun sendLoginRequestResult(context: Context, result: Int) {
            // The only callers in these files pass 1, after a user has been stored.
            val intent = Intent()
            intent.action = "fenbelix.action.LOGIN"
            intent.putExtra(Intent.EXTRA_TEXT, result)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
