/*
 * Exposes the category, article and section tables to other components through content URIs. A
 * static UriMatcher maps each URI to an integer code, and each code maps to a table and, for item
 * URIs, a where clause. The subclass must set openHelper; while it is null, the safe calls make
 * reads return null and writes touch nothing. Writes are accepted only on the collection codes
 * 100, 200 and 500, and each notifies observers of the URI it was given, while query registers its
 * cursor on that URI so those notifications reach it.
 */
package fr.fentefen.lefigarov3.data.graphql

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.net.Uri

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract

abstract class GraphQLAbstractDatabaseProvider : ContentProvider() {
    /**
     * Must be assigned by the subclass; every method reaches the database only through it.
     */
    protected var openHelper: GraphQLAbstractDatabaseHelper? = null

    /**
     * Each table's batch runs in one transaction: an exception mid-loop skips
     * setTransactionSuccessful, so endTransaction rolls back every row, while a row that insert
     * rejects with -1 is simply not counted. For example, five values where one conflicts commit
     * four rows and return 4.
     */
    override fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        val writableDatabase = openHelper?.writableDatabase
        val match = URI_MATCHER.match(uri)
        if (match == 100) {
            writableDatabase?.beginTransaction()
            var countInserts = 0
            try {
                for (contentValues in values) {
                    val insertID = writableDatabase?.insert("category", null, contentValues)
                    if (insertID == null || insertID != -1L) countInserts++
                }
                writableDatabase?.setTransactionSuccessful()
            } finally {
                writableDatabase?.endTransaction()
            }
            // A single notification covers the whole batch.
            context!!.contentResolver.notifyChange(uri, null)
            return countInserts
        } else if (match != 200) {
            return if (match != 500) super.bulkInsert(uri, values) else {
                writableDatabase?.beginTransaction()
                var countInserts = 0
                try {
                    for (contentValues2 in values) {
                        val insertID = writableDatabase?.insert("section", null, contentValues2)
                        if (insertID == null || insertID != -1L) countInserts++
                    }
                    writableDatabase?.setTransactionSuccessful()
                } finally {
                    writableDatabase?.endTransaction()
                }
                context!!.contentResolver.notifyChange(uri, null)
                countInserts
            }
        } else {
            writableDatabase?.beginTransaction()
            var countInserts = 0
            try {
                for (contentValues3 in values) {
                    val insertID = writableDatabase?.insert("article", null, contentValues3)
                    if (insertID == null || insertID != -1L) countInserts++
                }
                writableDatabase?.setTransactionSuccessful()
            } finally {
                writableDatabase?.endTransaction()
            }
            context!!.contentResolver.notifyChange(uri, null)
            return countInserts
        }
    }

    /**
     * Notification is skipped only when a selection was given and matched no rows; a null
     * selection, which deletes every row, always notifies. A null count, from a missing helper, is
     * returned as 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var deletedCount: Int?
        val writableDatabase = openHelper?.writableDatabase
        val match = URI_MATCHER.match(uri)
        deletedCount = when (match) {
            100 -> writableDatabase?.delete("category", selection, selectionArgs)
            200 -> writableDatabase?.delete("article", selection, selectionArgs)
            500 -> {
                writableDatabase?.delete("section", selection, selectionArgs)
            }
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
        if (selection == null || deletedCount == null || deletedCount != 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        if (deletedCount == null) {
            deletedCount = 0
        }
        return deletedCount
    }

    /**
     * Code 501 is reported as a directory type because one category can have many sections.
     */
    override fun getType(uri: Uri): String? {
        return when (URI_MATCHER.match(uri)) {
            100 -> "vnd.android.cursor.dir/com.fenbelix.figarogolf_graphql/category"
            101 -> "vnd.android.cursor.item/com.fenbelix.figarogolf_graphql/category"
            200 -> "vnd.android.cursor.dir/com.fenbelix.figarogolf_graphql/article"
            201, 202 -> "vnd.android.cursor.item/com.fenbelix.figarogolf_graphql/article"
            500, 501 -> "vnd.android.cursor.dir/com.fenbelix.figarogolf_graphql/section"
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    /**
     * Category and section ids come from the rowid; SQLiteDatabase.insert returns -1 on failure,
     * and any value up to 0 raises SQLException. Article rows use a text _id, so their URI is
     * built from the _id in values rather than from the insert result.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var returnUri: Uri?
        var insertID: Long?
        val writableDatabase = openHelper?.writableDatabase
        val match = URI_MATCHER.match(uri)
        if (match == 100) {
            insertID = writableDatabase?.insert("category", null, values)
            returnUri = if (insertID != null) {
                if (insertID <= 0) {
                    throw SQLException("Failed to insert row into $uri")
                }
                ArticleDatabaseContract.CategoryEntry.buildCategoryUri(insertID)
            } else {
                null
            }
        } else if (match != 200) {
            if (match == 500) {
                insertID = writableDatabase?.insert("section", null, values)
                returnUri = if (insertID != null) {
                    if (insertID <= 0) {
                        throw SQLException("Failed to insert row into $uri")
                    }
                    ArticleDatabaseContract.SectionEntry.buildSectionUri(insertID)
                } else {
                    null
                }
            } else {
                throw UnsupportedOperationException("Unknown uri: $uri")
            }
        } else {
            writableDatabase?.insert("article", null, values)
            returnUri =
                ArticleDatabaseContract.ArticleEntry.buildArticleUri(values?.get("_id").toString())
        }
        // Observers are notified even when no URI is returned.
        context!!.contentResolver.notifyChange(uri, null)
        return returnUri
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        val writableDatabase = openHelper?.writableDatabase
        val match = URI_MATCHER.match(uri)
        val updatedCount = when (match) {
            100 -> writableDatabase?.update("category", values, selection, selectionArgs)
            200 -> writableDatabase?.update("article", values, selection, selectionArgs)
            500 -> writableDatabase?.update("section", values, selection, selectionArgs)
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
        // Observers are notified only when rows changed, or when no database answered.
        if (updatedCount == null || updatedCount != 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return updatedCount ?: 0
    }

    override fun query(
        uri: Uri, projection: Array<String?>?, selection: String?,
        selectionArgs: Array<String?>?, sortOrder: String?
    ): Cursor? {
        val match = URI_MATCHER.match(uri)
        val cursor: Cursor?
        cursor = when (match) {
            100 -> openHelper?.readableDatabase?.query(
                "category",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
            )
            // The # pattern guarantees a numeric last segment, so category/7 yields the clause _id
            // = '7'.
            101 -> openHelper?.readableDatabase?.query(
                "category", projection, "_id = '" + ContentUris.parseId(
                    uri
                ) + "'", null, null, null, sortOrder
            )
            200 -> openHelper?.readableDatabase?.query(
                "article",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
            )
            // Article and URL lookups bind the value taken from the URI as an argument rather than
            // placing it in the clause text.
            201 -> openHelper?.readableDatabase?.query(
                "article", projection, "_id = ?", arrayOf(
                    ArticleDatabaseContract.ArticleEntry.getArticleFromUri(uri)
                ), null, null, sortOrder
            )
            202 -> openHelper?.readableDatabase?.query(
                "article",
                projection,
                "url = ?",
                arrayOf(ArticleDatabaseContract.ArticleEntry.getUrlFromUri(uri)),
                null,
                null,
                sortOrder
            )
            // Lists the sections of the category named in the URI, restricted to rows whose
            // is_news is 0.
            501 -> openHelper?.readableDatabase?.query(
                "section",
                projection,
                "category_id = ? AND is_news = ?",
                arrayOf(
                    ArticleDatabaseContract.SectionEntry.getCategoryFromUri(uri), "0"
                ),
                null,
                null,
                sortOrder
            )
            500 -> openHelper?.readableDatabase?.query(
                "section",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
            )
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
        // Linking the cursor to the request URI lets notifyChange from the write methods tell its
        // observers to reload.
        if (cursor != null) {
            cursor.setNotificationUri(context!!.contentResolver, uri)
        }
        return cursor
    }

    companion object {
        /**
         * Codes group by table: 100s for category, 200s for article, 500s for section; within a
         * table the base code is the collection and higher codes are single rows or filtered
         * lists.
         */
        private const val CATEGORY = 100
        private const val CATEGORY_ID = 101
        private const val ARTICLE = 200
        private const val ARTICLE_ID = 201
        private const val ARTICLE_URL = 202
        private const val SECTION = 500
        private const val SECTION_WITH_CATEGORY = 501
        /**
         * Built once when the companion is initialised and shared by every method and subclass
         * instance.
         */
        private val URI_MATCHER: UriMatcher = buildUriMatcher()

        private fun buildUriMatcher(): UriMatcher {
            val matcher =
                UriMatcher(UriMatcher.NO_MATCH)
            // URIs under any other authority give NO_MATCH, which most methods reject with
            // UnsupportedOperationException.
            val authority: String = "com.fenbelix.figarogolf_graphql"
            matcher.addURI(authority, "category", CATEGORY)
            matcher.addURI(authority, "category/#", CATEGORY_ID)
            matcher.addURI(authority, "section", SECTION)
            matcher.addURI(authority, "section/category/#", SECTION_WITH_CATEGORY)
            matcher.addURI(authority, "article", ARTICLE)
            matcher.addURI(authority, "article/article_url/*", ARTICLE_URL)
            // The * wildcard matches one path segment, so article/<id> maps to 201 while the
            // three-segment article/article_url/<url> maps only to 202.
            matcher.addURI(authority, "article/*", ARTICLE_ID)
            return matcher
        }
    }
}
