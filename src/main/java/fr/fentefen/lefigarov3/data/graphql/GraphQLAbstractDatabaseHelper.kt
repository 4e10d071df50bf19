/*
 * Builds and migrates a SQLite schema of three tables: category, article and section. Their
 * columns beyond _id come from the CREATE_UPDATE_TABLE lists in ArticleDatabaseContract, where
 * each entry is a name and type pair. A fresh database runs onCreate, which drops and recreates
 * each table and then calls the subclass hook postOnCreate. A version bump runs onUpgrade, which
 * only adds columns and is wrapped by the preOnUpgrade and postOnUpgrade hooks. A downgrade reruns
 * onCreate, so its tables are rebuilt empty.
 */
package fr.fentefen.lefigarov3.data.graphql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract

/**
 * Subclasses pick the file name, and all share DATABASE_VERSION, so that one constant decides when
 * every subclass database upgrades.
 */
abstract class GraphQLAbstractDatabaseHelper(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {

    protected abstract fun postOnCreate(sqLiteDatabase: SQLiteDatabase?)
    protected abstract fun preOnUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
    protected abstract fun postOnUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int)

    /**
     * Each create step drops its table first, so calling this on a populated database empties it;
     * postOnCreate runs last so the subclass sees all three tables.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        createCategories(sqLiteDatabase)
        createArticles(sqLiteDatabase)
        createSections(sqLiteDatabase)
        postOnCreate(sqLiteDatabase)
    }

    /**
     * No table is dropped here: existing rows survive and only missing columns are added, with the
     * subclass hooks running before and after.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        preOnUpgrade(sqLiteDatabase, oldVersion, newVersion)
        upgradeTables(sqLiteDatabase)
        postOnUpgrade(sqLiteDatabase, oldVersion, newVersion)
    }

    /**
     * Replaces the SQLiteOpenHelper default, which throws when the stored version is higher, with
     * a rebuild that discards all rows.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    {
        onCreate(db)
    }

    // Columns that already exist make ALTER TABLE fail; those errors are ignored.
    private fun upgradeTables(sqLiteDatabase: SQLiteDatabase?) {
        // For an entry ("x", "TEXT") the statement is ALTER TABLE article ADD COLUMN x TEXT; the
        // same pattern serves category and section below.
        for (column in ArticleDatabaseContract.ArticleEntry.CREATE_UPDATE_TABLE) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE article ADD COLUMN " + column[0] + " " + column[1] + ";")
            } catch (exception: Exception) {
            }
        }
        for (column in ArticleDatabaseContract.CategoryEntry.CREATE_UPDATE_TABLE) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE category ADD COLUMN " + column[0] + " " + column[1] + ";")
            } catch (exception: Exception) {
            }
        }
        for (column in ArticleDatabaseContract.SectionEntry.CREATE_UPDATE_TABLE) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE section ADD COLUMN " + column[0] + " " + column[1] + ";")
            } catch (exception: Exception) {
            }
        }
    }

    /**
     * With entries ("a", "TEXT") and ("b", "INTEGER") this runs CREATE TABLE article (_id TEXT
     * PRIMARY KEY, a TEXT, b INTEGER ); a failure is printed and swallowed so the other tables are
     * still created.
     */
    private fun createArticles(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS article")
            val sb = StringBuilder("CREATE TABLE article (_id TEXT PRIMARY KEY")
            for (column in ArticleDatabaseContract.ArticleEntry.CREATE_UPDATE_TABLE) {
                sb.append(", ").append(column[0]).append(" ").append(column[1])
            }
            sb.append(" );")
            sqLiteDatabase?.execSQL(sb.toString())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun createCategories(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS category")
            // An INTEGER PRIMARY KEY aliases the rowid, so insert returns the category _id itself.
            val sb = StringBuilder("CREATE TABLE category (_id INTEGER PRIMARY KEY")
            for (column in ArticleDatabaseContract.CategoryEntry.CREATE_UPDATE_TABLE) {
                sb.append(", ").append(column[0]).append(" ").append(column[1])
            }
            sb.append(" );")
            sqLiteDatabase?.execSQL(sb.toString())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun createSections(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS section")
            // AUTOINCREMENT keeps section ids from being reused after rows are deleted.
            val sb = StringBuilder("CREATE TABLE section (_id INTEGER PRIMARY KEY AUTOINCREMENT")
            for (column in ArticleDatabaseContract.SectionEntry.CREATE_UPDATE_TABLE) {
                sb.append(", ").append(column[0]).append(" ").append(column[1])
            }
            sb.append(" );")
            sqLiteDatabase?.execSQL(sb.toString())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    companion object {
        /**
         * Raising this makes existing installs run onUpgrade on their next open; lowering it makes
         * them run onDowngrade.
         */
        const val DATABASE_VERSION = 8
        var sInstance: GraphQLAbstractDatabaseHelper? = null
    }
}
