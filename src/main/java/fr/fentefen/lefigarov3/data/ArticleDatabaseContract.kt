/*
 * Defines the table names, column names, column definitions, MIME types and content URIs for three
 * tables (section, article and category) under one content authority. Each nested entry object
 * sets its CONTENT_URI in its init block from the outer BASE_CONTENT_URI. Its helpers either
 * append path segments to that URI or read them back by index, so each builder and its matching
 * reader must agree on segment positions. The CREATE_UPDATE_TABLE arrays pair each column name
 * with its SQL type and default, for the code that creates or updates the tables.
 */
package fr.fentefen.lefigarov3.data

import android.content.ContentUris
import android.net.Uri

object ArticleDatabaseContract {
    /**
     * Section table entry; its URIs are the base section URI, optionally followed by a row id or
     * by category and a category id.
     */
    object SectionEntry {
        // Table name
        const val TABLE_NAME = "section"
        /**
         * Assigned once in the init block below, which runs after the properties above it; that
         * block reads ArticleDatabaseContract.BASE_CONTENT_URI, which makes the outer object
         * initialize first.
         */
        val CONTENT_URI: Uri

        // Columns of the table
        const val _ID = "_id"
        const val COLUMN_POSITION = "position"
        const val COLUMN_CATEGORY_ID = "category_id"
        const val COLUMN_UPDATE_TIMESTAMP = "update_timestamp"
        const val COLUMN_IS_NOT_ACTIVE = "is_not_active" // 0 = active, 1 = not active
        const val COLUMN_IS_NEWS = "is_news"
        const val COLUMN_ARTICLE_IDS = "article_ids" // list of article ids
        const val COLUMN_JSON_DATA = "json_data"
        const val COLUMN_TYPE = "json_type"

        /**
         * Each inner array is a column name followed by its SQL type and constraints; _ID is not
         * listed here.
         */
        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_POSITION, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_CATEGORY_ID, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_UPDATE_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_NOT_ACTIVE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_NEWS, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_ARTICLE_IDS, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_JSON_DATA, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_TYPE, "TEXT NOT NULL DEFAULT ''")
                )

        // Path related helper methods
        const val CONTENT_TYPE = "vnd.android.cursor.dir/$CONTENT_AUTHORITY/$TABLE_NAME"
        /**
         * The dir type marks a result of many rows and the item type a single row, following the
         * Android cursor MIME convention; both embed the authority and the table name.
         */
        const val CONTENT_ITEM_TYPE = "vnd.android.cursor.item/$CONTENT_AUTHORITY/$TABLE_NAME"

        /**
         * Appends the numeric id as the last segment, so id 5 gives the section URI followed by
         * /5.
         */
        fun buildSectionUri(id: Long): Uri {
            return ContentUris.withAppendedId(CONTENT_URI, id)
        }
        /**
         * For categoryId 12 this gives section/category/12 after the authority; getCategoryFromUri
         * reads the 12 back.
         */
        fun buildSectionCategory(categoryId: Long): Uri {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY)
                    .appendPath(categoryId.toString())
                    .build()
        }
        /**
         * The path segments are section, category and the id, so index 2 is the category id as a
         * string; a URI with fewer than three segments throws IndexOutOfBoundsException.
         */
        fun getCategoryFromUri(uri: Uri): String {
            return uri.pathSegments[2]
        }

        init {
            CONTENT_URI = ArticleDatabaseContract.BASE_CONTENT_URI.buildUpon()
                    .appendPath(PATH_SECTION)
                    .build()
        }
    }

    /**
     * Article table entry; COLUMN_SECTIONS and the WEAR_ columns have no entry in
     * CREATE_UPDATE_TABLE below.
     */
    object ArticleEntry {
        // Table name
        const val TABLE_NAME = "article"
        val CONTENT_URI: Uri

        // Columns of the table
        const val _ID = "_id"
        const val COLUMN_TYPE = "type"
        const val COLUMN_TITLE = "title"
        const val COLUMN_SUB_TITLE = "sub_title"
        const val COLUMN_MODIFIED_TIMESTAMP = "modified_timestamp" // date when update
        const val COLUMN_FAVOURITE_TIMESTAMP = "favourite_timestamp"
        const val COLUMN_IS_READ = "is_read" // is article already read
        const val COLUMN_IS_FULLY_READ = "is_fully_read" // is article read to the end
        const val COLUMN_LAST_ACCESS_TIMESTAMP = "last_access_timestamp"
        const val COLUMN_URL = "url"
        const val COLUMN_MAIN_SECTION = "main_section"
        const val COLUMN_ADD_ID = "add_id"
        const val COLUMN_SECTIONS = "section"
        const val COLUMN_ARTICLE_BASE = "article_base"
        const val COLUMN_JSON_DATA = "json_data"
        const val WEAR_COLUMN_TEXT = "text" // need for wear
        const val WEAR_COLUMN_POSITION = "position"
        const val WEAR_COLUMN_CATEGORY_ID = "category_id"
        const val WEAR_COLUMN_UPDATE_TIMESTAMP = "update_timestamp"
        const val WEAR_COLUMN_DATE_CREATED = "date_created"
        const val WEAR_COLUMN_RESTRICTED = "restricted"
        const val WEAR_COLUMN_DEFAULT_IMAGE = "default_image"
        const val WEAR_COLUMN_IMAGES = "images"

        /**
         * Same name-and-type layout as the section table; text columns default to an empty string
         * and integer flags and timestamps default to 0, so an insert may leave them out.
         */
        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_TYPE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_TITLE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_SUB_TITLE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_MODIFIED_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_FAVOURITE_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_READ, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_FULLY_READ, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_LAST_ACCESS_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_URL, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_MAIN_SECTION, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_ADD_ID, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_ARTICLE_BASE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_JSON_DATA, "TEXT NOT NULL DEFAULT ''")
                )

        // Path related helper methods
        const val CONTENT_TYPE = "vnd.android.cursor.dir/$CONTENT_AUTHORITY/$TABLE_NAME"
        const val CONTENT_ITEM_TYPE = "vnd.android.cursor.item/$CONTENT_AUTHORITY/$TABLE_NAME"

        /**
         * For article/abc the segments are article and abc, so index 1 returns the article id abc.
         */
        fun getArticleFromUri(uri: Uri): String {
            return uri.pathSegments[1]
        }
        /**
         * The id is a string and is appended as one encoded segment, unlike the numeric ids the
         * other tables append with ContentUris.
         */
        fun buildArticleUri(id: String): Uri {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build()
        }
        /**
         * appendPath percent-encodes the URL, so its slashes stay inside one segment, giving
         * article/article_url/ followed by the encoded URL.
         */
        fun buildArticleUrl(url: String?): Uri {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_ARTICLE_URL)
                    .appendPath(url)
                    .build()
        }
        /**
         * Index 2 is the segment after article_url; pathSegments returns it decoded, which gives
         * back the URL passed to buildArticleUrl.
         */
        fun getUrlFromUri(uri: Uri): String? {
            return uri.pathSegments[2]
        }
        /**
         * Builds article/category/ and the id, the same shape as the section category URI but
         * under the article path.
         */
        fun buildWearArticleCategory(categoryId: Long): Uri {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY)
                    .appendPath(categoryId.toString())
                    .build()
        }
        /**
         * Reads the category id at index 2 of the segments article, category and id.
         */
        fun getWearCategoryFromUri(uri: Uri): String? {
            return uri.pathSegments[2]
        }

        init {
            CONTENT_URI = ArticleDatabaseContract.BASE_CONTENT_URI.buildUpon()
                    .appendPath(PATH_ARTICLE)
                    .build()
        }
    }

    /**
     * Category table entry; COLUMN_SERVER_ID is the only column in its CREATE_UPDATE_TABLE without
     * NOT NULL, so it may hold null.
     */
    object CategoryEntry {
        // Table name
        const val TABLE_NAME = "category"
        val CONTENT_URI: Uri

        // Columns of the table
        const val _ID = "_id"
        const val COLUMN_SERVER_ID = "server_id" // id on server
        const val COLUMN_NAME = "name"
        const val COLUMN_POSITION = "position"
        const val COLUMN_URL = "url"
        const val COLUMN_RANKING_TYPE = "ranking_type"
        const val COLUMN_CHOSEN = "chosen" // 0 = not chosen, 1 = chosen
        const val COLUMN_USER_POSITION = "user_position" // position when user change category position
        const val COLUMN_IS_VISIBLE = "is_visible" // 0 = not visible, 1 = visible
        const val COLUMN_IS_MA_UNE = "is_ma_une" // 0 = default, 1 = its Ma Une category
        const val COLUMN_IS_TOPIC = "is_topic" // 0 = default, 1 = its topic
        const val COLUMN_DOMAIN = "domain"
        const val COLUMN_PUSH_SUBSCRIBE = "push_subscribe"
        const val COLUMN_UPDATE_TIMESTAMP = "update_timestamp"
        const val COLUMN_DATE_UPDATED = "date_updated"

        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_SERVER_ID, "TEXT DEFAULT ''"),
                arrayOf(COLUMN_NAME, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_POSITION, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_URL, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_RANKING_TYPE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_CHOSEN, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_USER_POSITION, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_VISIBLE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_MA_UNE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_TOPIC, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_DOMAIN, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_PUSH_SUBSCRIBE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_UPDATE_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_DATE_UPDATED, "INTEGER NOT NULL DEFAULT 0")
        )

        // Path related helper methods
        const val CONTENT_TYPE = "vnd.android.cursor.dir/$CONTENT_AUTHORITY/$TABLE_NAME"
        const val CONTENT_ITEM_TYPE = "vnd.android.cursor.item/$CONTENT_AUTHORITY/$TABLE_NAME"

        /**
         * For id 3 this gives the category URI followed by /3.
         */
        fun buildCategoryUri(id: Long): Uri {
            return ContentUris.withAppendedId(CONTENT_URI, id)
        }

        init {
            CONTENT_URI = ArticleDatabaseContract.BASE_CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY)
                    .build()
        }
    }

    // Content authority
    const val CONTENT_AUTHORITY = "com.fenbelix.figarogolf_graphql"
    // Base URI
    val BASE_CONTENT_URI = Uri.parse("content://$CONTENT_AUTHORITY")
    // Paths for appending to the BASE_CONTENT_URI
    const val PATH_SECTION = "section"
    /**
     * Segments appended to BASE_CONTENT_URI; PATH_CATEGORY is also the sub-path of the section and
     * article category URIs, and PATH_ARTICLE_URL is the sub-path of article URIs that carry a
     * URL.
     */
    const val PATH_ARTICLE = "article"
    const val PATH_ARTICLE_URL = "article_url"
    const val PATH_CATEGORY = "category"
}
