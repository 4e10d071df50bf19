/*
 * Provides one shared article database helper for the golf.db file, created lazily on the first
 * request.
 */
package fr.fentefen.lefigarov3.data;

import android.content.Context;

public class ArticleDatabaseHelper extends ArticleAbstractDatabaseHelper {

    private final static String DATABASE_RELEASE_NAME = "golf.db";

    private ArticleDatabaseHelper(Context context) {
        super(context, getDatabase());
    }

    /**
     * Synchronized so concurrent first calls build only one helper; later calls return it and
     * ignore their context.
     */
    public static synchronized ArticleAbstractDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ArticleDatabaseHelper(context);
        }
        return sInstance;
    }

    protected static String getDatabase() {
        return DATABASE_RELEASE_NAME;
    }
}
