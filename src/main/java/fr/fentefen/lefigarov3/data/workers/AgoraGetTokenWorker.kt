/*
 * Exchanges a mail and password for an Agora access token and refresh token. scheduleWork passes
 * the credentials and a loginFrom value to the worker through WorkManager input data. When both
 * tokens come back, doWork stores them in CommonsBase, persists them through UtilsBase and chains
 * AgoraLoginFromTokenWorker with the same loginFrom value.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse
import fr.fentefen.lefigarov3.utils.UtilsBase

import retrofit2.Response

class AgoraGetTokenWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        fun scheduleWork(mail: String, password: String, loginFrom: Int) {
            val data: Data = Data.Builder()
                .putString(CommonsBase.PARAM_MAIL, mail)
                .putString(CommonsBase.PARAM_PASSWORD, password)
                .putInt(CommonsBase.PARAM_LOGIN_FROM, loginFrom)
                .build()

            val myWork: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(AgoraGetTokenWorker::class.java)
                    .setInputData(data)
                    .build()

            WorkManager.getInstance().enqueue(myWork)
        }
    }

    override fun doWork(): Result {
        val mail = inputData.getString(CommonsBase.PARAM_MAIL)
        val password = inputData.getString(CommonsBase.PARAM_PASSWORD)
        // A missing value reads as 0.
        val loginFrom = inputData.getInt(CommonsBase.PARAM_LOGIN_FROM, 0)

        // Without both credentials, no request is made.
        if (!mail.isNullOrEmpty() && !password.isNullOrEmpty()) {
            val response: Response<TokenResponse>? =
                AgoraRestClient.REST_CONNECT
                    ?.getLoginToken(mail, password, AgoraCommons.getClientId(), AgoraCommons.getSecretId())
                    ?.execute()

            // Both tokens must be present. Otherwise nothing is stored and no follow-up login is
            // scheduled.
            if (response?.body()?.token != null &&  response?.body()?.refreshToken != null) {
                CommonsBase.sAgoraToken = response.body()?.token
                CommonsBase.sAgoraRefreshToken = response.body()?.refreshToken
                UtilsBase.saveAgoraToken(applicationContext)

                // This is scheduled only after the tokens are saved, so the follow-up worker can
                // read them.
                AgoraLoginFromTokenWorker.scheduleWork(loginFrom)
            }

        }

        // Success is reported whether or not a token was obtained.
        return Result.success()
    }
}
