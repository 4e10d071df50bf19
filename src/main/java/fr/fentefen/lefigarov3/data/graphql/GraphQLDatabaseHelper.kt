/*
 * Provides one shared SQLite helper for golf_graphql.db and, when the database is first created,
 * seeds the category table with fixed rows taken from the hard-coded arrays in Commons; the
 * upgrade hooks add no steps.
 */
package fr.fentefen.lefigarov3.data.graphql

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import fr.fentefen.lefigarov3.Commons
import fr.fentefen.lefigarov3.utils.Utils

class GraphQLDatabaseHelper private constructor(context: Context) : GraphQLAbstractDatabaseHelper(context, DATABASE) {

    companion object {
        const val DATABASE = "golf_graphql.db"

        /**
         * Synchronized so concurrent first calls cannot both see sInstance as null and build two
         * helpers; later calls return the same object whatever context they pass.
         */
        @Synchronized
        fun getInstance(context: Context): GraphQLAbstractDatabaseHelper {
            if (sInstance == null) {
                sInstance = GraphQLDatabaseHelper(context)
            }
            return sInstance!!
        }
    }

    override fun preOnUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // do nothing
    }

    override fun postOnUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // do nothing
    }

    override fun postOnCreate(db: SQLiteDatabase?) {
        // The db!! throws if this hook is handed a null database.
        insertBaseCategories(db!!)
    }

    private fun insertBaseCategories(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            var i = 0
            // The ID array sets the row count, so every other array must be at least as long;
            // otherwise indexing throws, the catch runs and the rollback drops each row inserted
            // so far.
            while (i < Commons.HARD_CODED_CATEGORY_IDS.size) {
                // The same ID is written to both _id and position, so category 3 sits at position
                // 3.
                db.execSQL("INSERT INTO category (_id, position, name, ranking_type, domain, server_id, url) values(" +
                        Commons.HARD_CODED_CATEGORY_IDS[i] + ", " + Commons.HARD_CODED_CATEGORY_IDS[i] + ", '" +
                        Commons.HARD_CODED_CATEGORY_NAMES[i] + "', '" +
                        Commons.HARD_CODED_RANKING_TYPES[i] + "', '" +
                        Commons.HARD_CODED_DOMAINS[i] + "', '" +
                        Commons.HARD_CODED_SERVER_IDS[i] + "', '" +
                        Commons.HARD_CODED_URLS[i] + "');")
                i += 1
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Utils.handleException(e)
        } finally {
            db.endTransaction()
        }
    }
}
