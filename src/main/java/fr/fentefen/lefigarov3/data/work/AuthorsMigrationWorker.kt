/*
 * Moves followed authors from an old preferences file to a new one. It sends the stored ids to the
 * GraphQL migration endpoint, saves each returned id and name, and subscribes to that author's
 * push topic. A settings flag marks completion so that later runs return at once; scheduleWork
 * only enqueues a one-time run.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.content.SharedPreferences

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.BaseDownloadService

class AuthorsMigrationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

	companion object {
		fun scheduleWork() {
			// setup the worker
			val request = OneTimeWorkRequest.Builder(AuthorsMigrationWorker::class.java).build()

			// enqueue request
			WorkManager.getInstance().enqueue(request)
		}
	}

	override fun doWork(): Result {
		var success = true
		val settingsSharedPreferences = applicationContext.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
		// The flag check comes first, so a finished migration makes no further network call.
		if (settingsSharedPreferences.getBoolean("com.fenbelix.figarogolf.settings.authors_migration", false)) {
			return Result.success()
		}
		val sharedPreferences = applicationContext.getSharedPreferences("com.fenbelix.figarogolf.author_save", Context.MODE_PRIVATE)
		val ids = sharedPreferences.all
		if (ids.isEmpty()) {
			success = true
		} else {
			val keys = ids.keys

			val client = GraphQLRestClient.getRestGraphQL()
			// Only the old file's keys are sent; for keys "12" and "34" the body is {\n"ids":
			// ["12","34"]}.
			val formattedAuthorsList = String.format("{\n\"ids\": %s}", CommonsLowerBase.sGson.toJson(keys))
			val execute = client.getAuthorsMigration(formattedAuthorsList).execute()
			success = execute.isSuccessful && execute.body() != null
			if (success) {
				val body = execute.body()!!
				val prefs: SharedPreferences = applicationContext.getSharedPreferences("com.fenbelix.figarogolf.author_save_new", Context.MODE_PRIVATE)
				val editor = prefs.edit()
				for (author in body.authors) {
					editor.putString(author.id, author.name)
					BaseDownloadService.subscribePush(applicationContext, CommonsBase.GCM_PREFIX_AUTHORS + author.id, true)
				}
				editor.apply()
			}
		}
		// The flag is set and the old file cleared only after a successful response or when
		// nothing was stored. A failed request leaves both in place, so another run tries again,
		// while WorkManager is told success either way.
		if (success) {
			settingsSharedPreferences.edit().putBoolean("com.fenbelix.figarogolf.settings.authors_migration", true).apply()
			sharedPreferences.edit().clear().apply()
		}
		return Result.success()
	}

}
