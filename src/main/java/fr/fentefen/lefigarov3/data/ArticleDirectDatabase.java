/*
 * Answers single questions about categories, sections and articles by querying the content
 * provider on the calling thread. Most reads go through queryStrings, which returns one column as
 * a list of strings, or queryCategories, which builds Category objects; the public methods then
 * take the first value, test the list for emptiness, count its size or parse a number. Section
 * rows hold article ids joined by HPItem.SEPARATOR, which addArticleIds splits. Caught failures go
 * to the application's handleException when it implements LeFenbelixApplicationInterface.
 */
package fr.fentefen.lefigarov3.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Synchronous reads of the GraphQL database through the content provider, for callers that need
 * an answer at once. Every read returns an empty value when the query fails.
 */
public class ArticleDirectDatabase {

    /**
     * Holds no state; the private constructor leaves only the static methods to be used.
     */
    private ArticleDirectDatabase() {}

    /**
     * Reads the name column of the row at the category's uri; null when there is no row or the
     * name is null, since queryStrings drops null values.
     */
    public static String getCategoryName(Context context, long categoryId) {
        List<String> values = queryStrings(context, ArticleDatabaseContract.CategoryEntry.INSTANCE.buildCategoryUri(categoryId), "name", null, null, null);
        return values.isEmpty() ? null : values.get(0);
    }

    public static String getCategoryUrl(Context context, long categoryId) {
        List<String> values = queryStrings(context, ArticleDatabaseContract.CategoryEntry.INSTANCE.buildCategoryUri(categoryId), "url", null, null, null);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Same single-column pattern as getCategoryName, for the ranking type.
     */
    public static String getRankingTypeOfCategory(Context context, long categoryId) {
        List<String> values = queryStrings(context, ArticleDatabaseContract.CategoryEntry.INSTANCE.buildCategoryUri(categoryId), "ranking_type", null, null, null);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The url is a bound argument, so it needs no escaping; with no sort order, when several
     * categories share a url, the first one the provider returns wins.
     */
    public static Category getCategoryByUrl(Context context, String url) {
        List<Category> categories = queryCategories(context, "url = ?", new String[]{url}, null);
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * Visible categories in menu order.
     */
    public static List<Category> getMenuGraphQLCategories(Context context) {
        return queryCategories(context, "is_visible = ?", new String[]{"1"}, "position");
    }

    /**
     * Every Ma Une category, chosen ones first in the user's order.
     */
    public static List<Category> getInfoForMaUneDownload(Context context) {
        // Chosen rows sort before unchosen ones, then by user_position, then by position, so an
        // unchosen category comes after every chosen one whatever its position.
        return queryCategories(context, "is_ma_une = ?", new String[]{"1"}, "chosen DESC, user_position, position");
    }

    public static boolean isThereAnyMauUneCategory(Context context) {
        // Only _id is read and the list is only tested for emptiness, so a single chosen Ma Une
        // category is enough for true.
        return !queryStrings(context, ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), "_id", "is_ma_une = ? AND chosen = ?", new String[]{"1", "1"}, null).isEmpty();
    }

    /**
     * Categories of the configuration have ids below the hard-coded ones (74088 and up).
     */
    public static boolean isCategoriesDownloaded(Context context) {
        // True as soon as one row is below the bound; only hard-coded categories, an empty table
        // or a failed query give false, which makes the application's onCreate schedule the
        // offline category work.
        return !queryStrings(context, ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), "_id", "_id < ?", new String[]{"74088"}, null).isEmpty();
    }

    /**
     * Time of the last stored download of the category's section, 0 when never downloaded.
     */
    public static long getCategoryUpdated(Context context, long categoryId) {
        // Sorting descending makes the first value the newest of the category's section rows, e.g.
        // rows stamped 100 and 250 give 250.
        List<String> values = queryStrings(context, ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(categoryId), "update_timestamp", null, null, "update_timestamp DESC");
        return values.isEmpty() ? 0L : Long.parseLong(values.get(0));
    }

    public static boolean isCategoryHasAnyHpItems(Context context, long categoryId) {
        // Any section row of the category counts, even one whose article_ids is empty.
        return !queryStrings(context, ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(categoryId), "_id", null, null, null).isEmpty();
    }

    /**
     * Ids of the articles of the category's section rows, in position order.
     */
    public static String[] getArticleToOpenFromSection(Context context, long categoryId) {
        List<String> ids = new ArrayList<>();
        // Rows come in position order and each row keeps its own id order, so a row at position 0
        // holding a and b then a row at position 1 holding c give a, b, c; ids repeated across
        // rows are kept.
        for (String articleIds : queryStrings(context, ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(categoryId), "article_ids", null, null, "position")) {
            addArticleIds(ids, articleIds);
        }
        return ids.toArray(new String[ids.size()]);
    }

    public static Iterable<String> getAllArticlesInSections(Context context) {
        // The LinkedHashSet drops an id repeated across sections while keeping first-seen order,
        // which follows the provider since no sort order is given.
        Set<String> ids = new LinkedHashSet<>();
        for (String articleIds : queryStrings(context, ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), "article_ids", null, null, null)) {
            addArticleIds(ids, articleIds);
        }
        return ids;
    }

    /**
     * Articles that are not favourites: the cleaner removes those no section refers to.
     */
    public static Set<String> getArticlesPossiblyToRemove(Context context) {
        // Matches favourite_timestamp equal to 0 only; the result is a new set the caller may
        // change, e.g. by removing ids still used in sections.
        return new LinkedHashSet<>(queryStrings(context, ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), "_id", "favourite_timestamp = ?", new String[]{"0"}, null));
    }

    /**
     * Modified time of the article stored under this url, 0 when it is not stored.
     */
    public static long getModifiedTimestamp(Context context, String url) {
        // A null or empty url returns 0 without querying.
        if (TextUtils.isEmpty(url)) {
            return 0L;
        }
        List<String> values = queryStrings(context, ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUrl(url), "modified_timestamp", null, null, null);
        return values.isEmpty() ? 0L : Long.parseLong(values.get(0));
    }

    public static boolean isArticleFavourite(Context context, String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return false;
        }
        // A favourite is any article whose favourite_timestamp is positive; both the id and the
        // threshold are bound arguments.
        return !queryStrings(context, ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), "_id", "_id = ? AND favourite_timestamp > ?", new String[]{articleId, "0"}, null).isEmpty();
    }

    public static int getNumberOFavouriteArticles(Context context) {
        // Counts by reading every favourite's id and taking the list size; a failed query gives 0.
        return queryStrings(context, ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), "_id", "favourite_timestamp > ?", new String[]{"0"}, null).size();
    }

    /**
     * Part articles (id, title, url, section and ads id, no body) of these ids, in the order of
     * the ids; ids with no stored article are left out.
     */
    public static Article[] getPartArticlesForCategory(Context context, String[] articlesIds) {
        List<Article> result = new ArrayList<>();
        // A null context, null ids or no ids return an empty array before any query.
        if (context == null || articlesIds == null || articlesIds.length == 0) {
            return new Article[0];
        }
        String[] projection = {ArticleDatabaseContract.ArticleEntry._ID, ArticleDatabaseContract.ArticleEntry.COLUMN_TITLE,
                ArticleDatabaseContract.ArticleEntry.COLUMN_URL, ArticleDatabaseContract.ArticleEntry.COLUMN_MAIN_SECTION,
                ArticleDatabaseContract.ArticleEntry.COLUMN_ADD_ID};
        // One placeholder per id, e.g. three ids give _id IN (?,?,?), and the ids array itself is
        // bound as the arguments.
        String selection = "_id IN (" + TextUtils.join(",", Collections.nCopies(articlesIds.length, "?")) + ")";
        // Rows come back in the provider's order, so they are keyed by id here and put back in the
        // caller's order below.
        Map<String, Article> articles = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), projection, selection, articlesIds, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Article article = Article.Companion.newInstance(cursor);
                    // A row for which newInstance returns null is skipped.
                    if (article != null) {
                        articles.put(article.getId(), article);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Walking the requested ids keeps the input order, and an id given twice appears twice;
        // ids not stored, or lost to a failed query, are skipped.
        for (String id : articlesIds) {
            if (articles.containsKey(id)) {
                result.add(articles.get(id));
            }
        }
        return result.toArray(new Article[result.size()]);
    }

    /**
     * Splits one stored id list on HPItem.SEPARATOR, skipping a null or empty string; the
     * collection type decides whether duplicates survive.
     */
    private static void addArticleIds(java.util.Collection<String> ids, String articleIds) {
        if (!TextUtils.isEmpty(articleIds)) {
            ids.addAll(Arrays.asList(TextUtils.split(articleIds, String.valueOf(HPItem.SEPARATOR))));
        }
    }

    private static List<Category> queryCategories(Context context, String selection, String[] selectionArgs, String sortOrder) {
        List<Category> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (context != null) {
                // A null projection asks for every column, so Category.newInstance gets the whole
                // row.
                cursor = context.getContentResolver().query(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), null, selection, selectionArgs, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        result.add(Category.newInstance(cursor));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Values of one column, one per row, null values left out.
     */
    private static List<String> queryStrings(Context context, Uri uri, String column, String selection, String[] selectionArgs, String sortOrder) {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (context != null) {
                // Only the requested column is projected, so it is always at index 0.
                cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Null cells are skipped, so callers that test for emptiness treat a row
                        // with a null value like a missing row.
                        if (!cursor.isNull(0)) {
                            result.add(cursor.getString(0));
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void handleException(Context context, Exception e) {
        // Reports only when the application context implements the interface; otherwise the
        // exception is dropped.
        if (context != null && context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
        }
    }
}
