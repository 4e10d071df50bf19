package fr.fentefen.lefigarov3.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper of the legacy database. Only its favourite rows (url, update_timestamp, category_id of
 * table "article") are still read, by FavouriteMigrationWorker.
 */
public abstract class ArticleAbstractDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    protected static ArticleAbstractDatabaseHelper sInstance;

    /**
     * Implemented by the application that owns the legacy database.
     */
    public interface ArticleDatabaseInterface {
        ArticleAbstractDatabaseHelper getDatabase();
    }

    protected ArticleAbstractDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS article (_id TEXT PRIMARY KEY, url TEXT, update_timestamp INTEGER NOT NULL DEFAULT 0, category_id INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }
}
