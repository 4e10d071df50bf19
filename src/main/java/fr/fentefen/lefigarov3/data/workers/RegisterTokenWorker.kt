package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.BaseRestClient
import fr.fentefen.lefigarov3.utils.UtilsBase

/**
 * Registers the saved token together with the device id, environment and app version. The call is
 * skipped when all four match the last send.
 */
class RegisterTokenWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val sharedPreferences = applicationContext.getSharedPreferences(CommonsBase.PREFS_DATA_SAVE, Context.MODE_PRIVATE)
        // retrieve token saved
        val token = sharedPreferences.getString("com.fenbelix.figarogolf.data.token", "")
        // fetch the deviceId
        val deviceId = UtilsBase.getDeviceId(applicationContext)
        // get the environment
        val env = if (CommonsBase.IS_PREPROD) "preprod" else "prod"

        // do nothing if network not available or no token or last send (deviceId, token, env and version are the same)
        if (UtilsBase.isNetworkAvailable(applicationContext) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(deviceId)) {
            // Any change in device id, token, env or version triggers a new send. "2.0.9" appears
            // three times and all three must stay equal, or it would send on every run.
            if (!(sharedPreferences.getString("com.fenbelix.figarogolf.data.last_send_device_id", "") == deviceId
                            && sharedPreferences.getString("com.fenbelix.figarogolf.data.last_send_token", "") == token
                            && sharedPreferences.getString("com.fenbelix.figarogolf.data.last_send_env", "") == env
                            && sharedPreferences.getString("com.fenbelix.figarogolf.data.last_send_version", "") == "2.0.9")
            ) {
                // send the new token to central
                BaseRestClient.getRegisterToken().registerToken(env, CommonsBase.CONFIGURATION_PROJECT,
                        "2.0.9", deviceId, token).execute()
                // save that the token was sent correctly
                sharedPreferences.edit().putString("com.fenbelix.figarogolf.data.last_send_device_id", deviceId)
                        .putString("com.fenbelix.figarogolf.data.last_send_token", token)
                        .putString("com.fenbelix.figarogolf.data.last_send_env", env)
                        .putString("com.fenbelix.figarogolf.data.last_send_version", "2.0.9")
                        .apply()
            }
        }

        // Always success. Without network the token is not sent until this work is scheduled
        // again.
        return Result.success()
    }

    companion object {
        fun scheduleWork() {
            val work = OneTimeWorkRequest.Builder(RegisterTokenWorker::class.java).build()
            WorkManager.getInstance().enqueue(work)
        }
    }
}
