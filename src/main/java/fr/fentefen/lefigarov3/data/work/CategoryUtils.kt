/*
 * Applies a configuration response by storing policy keys, rate, configuration, default ranking
 * types and valid events, and by rewriting the category table from the returned sections.
 * Categories keep the user choices already stored and are upserted in one transaction under a
 * shared timestamp. Stale rows below a fixed id are then deleted, named sections go to Firebase
 * App Indexing, and observers of the category URI are notified.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable

import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.RateMeCommons
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface
import fr.fentefen.lefigarov3.data.model.graphql.Category
import fr.fentefen.lefigarov3.data.model.graphql.helper.ConfigurationResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.ArticleUtils
import fr.fentefen.lefigarov3.utils.UtilsBase

object CategoryUtils {

	private fun proceedWithCategories(context: Context, categories: MutableList<Category>) {
		// Every category in this call gets this timestamp, which the delete below uses to tell
		// rows from this update apart from older ones.
		val timestamp = System.currentTimeMillis()

		var database: SQLiteDatabase? = null
		try {
			val applicationContext = context.applicationContext
			// If the application does not provide the GraphQL database, database stays null and
			// the safe calls below do nothing, but indexing and the change notification still run.
			if (applicationContext is GraphQLDatabaseInterface) {
				database = applicationContext.graphQLDatabase.writableDatabase
			}
		} catch (e: Exception) {
			val applicationContext = context.applicationContext
			if (applicationContext is LeFenbelixApplicationInterface) {
				applicationContext.handleException(e)
			}
			return
		}
		val contentValues = ArrayList<ContentValues>()
		val indexableList = ArrayList<Indexable>()
		for (category in categories) {
			category.updateTimestamp = timestamp
			val oldCategory = ArticleUtils.getGraphQLCategory(context, category.id)
			// The user's chosen flag, position and update date are copied from the stored row so
			// that the replace below does not reset them.
			if (oldCategory != null) {
				category.setIsChosen(oldCategory.isChosen)
				category.userPosition = oldCategory.userPosition
				category.dateUpdated = oldCategory.dateUpdated
			}
			val categoryContentValues = category.contentValues

			contentValues.add(categoryContentValues)

			if (!TextUtils.isEmpty(category.name)) {
				val indexable = Indexable.Builder().setUrl("http://fenbelix.fr/section/" + category.id).setName(category.name).build()
				indexableList.add(indexable)
			}
		}
		try {
			// endTransaction in finally commits only if setTransactionSuccessful was reached, so
			// an exception during the inserts or the delete rolls back all of them.
			database?.beginTransaction()
			for (cv in contentValues) {
				database?.insertWithOnConflict("category", "_id", cv, SQLiteDatabase.CONFLICT_REPLACE)
			}
			// sections with an id below 74088 that were not part of this update are removed
			database?.delete("category", "update_timestamp != ? AND _id < ?", arrayOf(timestamp.toString(), "74088"))

			database?.setTransactionSuccessful()
			FirebaseAppIndex.getInstance(context).update(*indexableList.toTypedArray())
		} catch (e: Exception) {
			val applicationContext = context.applicationContext
			if (applicationContext is LeFenbelixApplicationInterface) {
				applicationContext.handleException(e)
			}
		} finally {
			database?.endTransaction()
		}
		// This empties the caller's list, so response.sections is empty after
		// proceedWithConfiguration.
		categories.clear()
		contentValues.clear()
		context.contentResolver.notifyChange(ArticleDatabaseContract.CategoryEntry.CONTENT_URI, null)
	}

	fun proceedWithConfiguration(context: Context, response: ConfigurationResponse?) {
		if (response != null) {
			if (response.policyKeys != null) {
				val editor = context.getSharedPreferences("com.fenbelix.figarogolf.policy_keys", Context.MODE_PRIVATE).edit()
				for (placement in response.policyKeys.keys) {
					// Each placement is written with its value; placements missing from the
					// response keep their old stored values, since the file is never cleared.
					editor.putString(placement, response.policyKeys[placement])
				}
				editor.apply()
			}

			if (response.sections != null) {
				proceedWithCategories(context, response.sections)
			}
			if (response.rate != null) {
				RateMeCommons.sRate = response.rate
			}
			if (response.configuration != null) {
				response.configuration.formatConfiguration()
				CommonsBase.sConfiguration = response.configuration
			}
			if (response.rankingTypes != null) {
				CommonsBase.TOPIC_DEFAULT_RANKING_TYPE = response.rankingTypes.defaultTopicRankingType
				CommonsBase.SECTION_DEFAULT_RANKING_TYPE = response.rankingTypes.defaultSectionRankingType

				UtilsBase.saveDefaultRankingTypes(context)
			}
			if (response.events != null) {
				// Events are rebuilt from scratch: those invalid after formatDate are skipped, and
				// a later event with the same topic replaces an earlier one. The map is then saved
				// with a synchronous commit.
				ArticleCommons.sEvents.clear()
				for (event in response.events) {
					event.formatDate()
					if (event.isValid) {
						ArticleCommons.sEvents[event.topic] = event
					}
				}
				context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
						.edit().putString("com.fenbelix.figarogolf.settings.events_data", CommonsLowerBase.sGson.toJson(ArticleCommons.sEvents)).commit()
			}
		}
	}
}
