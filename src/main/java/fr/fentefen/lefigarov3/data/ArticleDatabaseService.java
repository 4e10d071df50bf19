/*
 * Runs the app's local database writes for articles, sections and categories on a background
 * thread. Callers use the static methods: each packs an operation code under Intent.EXTRA_TEXT,
 * plus its arguments, into an Intent and starts this IntentService. onHandleIntent then reads the
 * code and dispatches to a private worker that uses the helper obtained from the application. Some
 * operations also have static Directly variants that do the same work synchronously on the
 * caller's thread, and the dispatcher reuses them. Writes notify ContentResolver observers or send
 * local broadcasts so that screens can reload, and event subscriptions are reconciled between
 * shared preferences and the in-memory ArticleCommons.sEvents map.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface;
import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLMaUneWorker;
import fr.fentefen.lefigarov3.data.work.SectionUtils;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * IntentService queues the started intents and handles them one at a time on a single worker
 * thread, so the private workers below never overlap each other. The public static Directly
 * methods run on whatever thread calls them. Exceptions inside the workers go to the application's
 * handleException when it implements LeFenbelixApplicationInterface; otherwise they are dropped.
 */
public class ArticleDatabaseService extends IntentService {

    private static final String TAG = ArticleDatabaseService.class.getSimpleName();

    /**
     * Operation codes are stored as int extras under Intent.EXTRA_TEXT and switched on in
     * onHandleIntent. A missing extra reads as 0, which matches no code and so reaches the default
     * branch, which throws.
     */
    private static final int MAKE_READ_ARTICLE = 1;
    private static final int MAKE_FULLY_READ_ARTICLE = 2;
    private static final int SET_FAVOURITE_ARTICLE = 3;
    private static final int REMOVE_FAVOURITE_ARTICLES = 4;
    private static final int SEARCH_ARTICLES = 5;
    private static final int REMOVE_SEARCH_ARTICLES = 6;
    private static final int SET_USER_CATEGORIES_POSITION = 8;
    private static final int CLOSE_NEWS = 9;
    private static final int REPLACE_NEWS = 10;
    private static final int CLOSE_ALL_NEWS = 11;
    private static final int SUBSCRIBE_PUSH_CATEGORY = 14;
    private static final int RESET_DATA_IN_DATABASE = 15;
    private static final int SET_FAVOURITE_ARTICLE_BY_URL = 17;
    private static final int SEARCH_RECIPES = 18;
    private static final int LOAD_EVENTS = 19;
    private static final int CLEAR_EVENTS = 20;

    /**
     * Reassigned from the application at the start of each handled intent. While it is null,
     * onHandleIntent skips every operation, which is why the private workers use it without a null
     * check.
     */
    private GraphQLAbstractDatabaseHelper mGraphQLOpenHelper;

    /**
     * IntentService needs a name for its worker thread, and the simple class name is passed for
     * it.
     */
    public ArticleDatabaseService() {
        super(TAG);
    }

    /**
     * Queues CLEAR_EVENTS. Any exception thrown by startService is swallowed here, as in the other
     * try-wrapped starters, so a failed start leaves no trace.
     */
    public static void clearEvents(final Context context) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, CLEAR_EVENTS);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Unsubscribes from every stored event key that is no longer in ArticleCommons.sEvents and
     * saves the rest. For example, stored {a, b, c} with only b in sEvents unsubscribes a and c
     * and saves {b}. A null context does nothing. The method runs synchronously and is also the
     * body of the CLEAR_EVENTS operation.
     */
    public static void clearEventsDirectly(final Context context) {
        if (context != null) {
            Set<String> eventsSubscribed = new TreeSet<>();
            Set<String> eventsToClear = new TreeSet<>();
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
            // The stored set is copied into a new TreeSet and only the copy is edited and saved,
            // because a set returned by getStringSet must not be modified in place.
            eventsSubscribed.addAll(sharedPreferences.getStringSet("com.fenbelix.figarogolf.settings.events_subscribed", new TreeSet<String>()));

            // We don't unsubscribe from events which are still there.
            for (String eventKey : eventsSubscribed) {
                if (!ArticleCommons.sEvents.containsKey(eventKey)) {
                    eventsToClear.add(eventKey);
                }
            }

            // Unsubscribing from events which aren't included in ArticleCommons.sEvents.
            for (String eventKey : eventsToClear) {
                // Keys were first gathered into eventsToClear and are removed in this second pass,
                // because removing from eventsSubscribed while the first loop iterates it would
                // throw ConcurrentModificationException. The push topic is GCM_PREFIX_EVENTS
                // followed by the event key.
                BaseDownloadService.subscribeToPushDirectly(context, CommonsBase.GCM_PREFIX_EVENTS + eventKey, false);
                eventsSubscribed.remove(eventKey);
            }

            // Saving the remaining subscribed events.
            sharedPreferences.edit().putStringSet("com.fenbelix.figarogolf.settings.events_subscribed", eventsSubscribed).commit();
        }
    }

    public static void closeAllNews(Context context) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, CLOSE_ALL_NEWS);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The category id travels as a long extra. The handler reads 0 when it is absent.
     */
    public static void closeNews(Context context, long categoryKey) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, CLOSE_NEWS);
            intent.putExtra("category_id", categoryKey);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    public static void loadEvents(Context context) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, LOAD_EVENTS);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    public static void makeFullyReadArticle(Context context, String readArticleKey) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, MAKE_FULLY_READ_ARTICLE);
            intent.putExtra("article_id", readArticleKey);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    public static void makeReadArticle(Context context, String readArticleKey) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, MAKE_READ_ARTICLE);
            intent.putExtra("article_id", readArticleKey);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list sends no intent at all. The list is converted to a String array because
     * the extra is read back with getStringArrayExtra.
     */
    public static void removeFavouriteArticles(Context context, List<String> favouriteArticlesKeys) {
        if (favouriteArticlesKeys != null && favouriteArticlesKeys.size() > 0) {
            try {
                Intent intent = new Intent(context, ArticleDatabaseService.class);
                intent.putExtra(Intent.EXTRA_TEXT, REMOVE_FAVOURITE_ARTICLES);
                intent.putExtra("articles_ids", favouriteArticlesKeys.toArray(new String[favouriteArticlesKeys.size()]));
                context.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    public static void removeSearchArticles(Context context) {
        try {
            Intent intent = new Intent(context, ArticleDatabaseService.class);
            intent.putExtra(Intent.EXTRA_TEXT, REMOVE_SEARCH_ARTICLES);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * This starter has no try block, unlike the try-wrapped ones, so an exception from
     * startService reaches the caller. The same holds for the other starters without a try.
     */
    public static void replaceNews(Context context, long categoryKey) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, REPLACE_NEWS);
        intent.putExtra("category_id", categoryKey);
        context.startService(intent);
    }

    /**
     * Swaps a category's pending news in. Rows with is_news 1 and is_not_active 0 are deleted,
     * then rows with is_not_active 1 are set active. The order matters: running the update first
     * would make the newly activated rows match the delete, and both sets would be lost. Nothing
     * happens unless the application implements GraphQLDatabaseInterface, and no change
     * notification is sent.
     */
    public static void replaceNewsDirectly(Context context, long categoryKey) {
        if (context.getApplicationContext() instanceof GraphQLDatabaseInterface) {
            GraphQLAbstractDatabaseHelper graphQLDatabase = ((GraphQLDatabaseInterface) context.getApplicationContext()).getGraphQLDatabase();
            SQLiteDatabase database = graphQLDatabase.getWritableDatabase();
            try {
                // Delete currently active news.
                database.delete("section", "category_id = ? AND is_news = ? AND is_not_active = ?", new String[] {
                        String.valueOf(categoryKey),
                        String.valueOf(1),
                        String.valueOf(0)
                });
                // Activate the inactive news.
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_not_active", String.valueOf(0));
                database.update("section", contentValues, "category_id = ? AND is_news = ? AND is_not_active = ?", new String[] {
                        String.valueOf(categoryKey),
                        String.valueOf(1),
                        String.valueOf(1)
                });
                // When the in-memory section info has an entry for this category, its news count
                // is reset to zero so that it agrees with the table just rewritten.
                if (ArticleCommons.sSectionInfo.get(categoryKey) != null) {
                    ArticleCommons.sSectionInfo.get(categoryKey).setNumberOfNews(0);
                }
            } catch (Exception e) {
                if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
                }
            }
        }
    }

    public static void resetDataInDatabase(Context context) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, RESET_DATA_IN_DATABASE);
        context.startService(intent);
    }

    /**
     * The search text is sent as typed. SEARCH_RECIPES in searchRecipes differs only in the code,
     * and that code makes the handler restrict matches to the recipe article type.
     */
    public static void searchArticles(Context context, String search) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SEARCH_ARTICLES);
        intent.putExtra("search", search);
        context.startService(intent);
    }

    public static void searchRecipes(Context context, String search) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SEARCH_RECIPES);
        intent.putExtra("search", search);
        context.startService(intent);
    }

    public static void setFavouriteArticle(Context context, String articleKey, boolean favourite) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SET_FAVOURITE_ARTICLE);
        intent.putExtra("article_id", articleKey);
        intent.putExtra("article_favourite", favourite);
        context.startService(intent);
    }

    public static void setFavouriteArticleByUrl(Context context, String articleKey, boolean favourite) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SET_FAVOURITE_ARTICLE_BY_URL);
        intent.putExtra("article_url", articleKey);
        intent.putExtra("article_favourite", favourite);
        context.startService(intent);
    }

    /**
     * Marks or unmarks an article on the caller's thread, matching rows by their url column.
     * favourite_timestamp holds the time of marking, and 0 stands for not favourite, the same
     * value that removeFavouriteArticles and resetDataInDatabase write. Every article row with
     * that url is updated. A null context, or an application without the database interface, makes
     * the method do nothing.
     */
    public static void setFavouriteArticleByUrlDirectly(Context context, String articleKey, boolean favourite) {
        SQLiteDatabase database = null;
        if (context != null && context.getApplicationContext() instanceof ArticleAbstractDatabaseHelper.ArticleDatabaseInterface) {
            database = ((GraphQLDatabaseInterface) context.getApplicationContext())
                    .getGraphQLDatabase().getWritableDatabase();
        }
        if (database != null) {
            try {
                ContentValues contentValues = new ContentValues();
                // The value comes from System.currentTimeMillis() when marking, so sorting by this
                // column orders favourites by when they were added.
                contentValues.put("favourite_timestamp", favourite ? System.currentTimeMillis() : 0L);
                database.update("article", contentValues, "url = ?", new String[]{articleKey});
                // Notifying category observers, and the favourites list and widget, which watch the article table.
                context.getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.FAVOURITES), null);
                context.getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
            } catch (Exception e) {
                if (context != null && context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
                }
            }
        }
    }

    /**
     * Same as setFavouriteArticleByUrlDirectly, except that rows are matched by their _id column
     * against articleKey.
     */
    public static void setFavouriteArticleDirectly(Context context, String articleKey, boolean favourite) {
        SQLiteDatabase database = null;
        if (context != null && context.getApplicationContext() instanceof ArticleAbstractDatabaseHelper.ArticleDatabaseInterface) {
            database = ((GraphQLDatabaseInterface) context.getApplicationContext()).getGraphQLDatabase()
                    .getWritableDatabase();
        }
        if (database != null) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("favourite_timestamp", favourite ? System.currentTimeMillis() : 0L);
                database.update("article", contentValues, "_id = ?", new String[]{articleKey});
                // Notifying category observers, and the favourites list and widget, which watch the article table.
                context.getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.FAVOURITES), null);
                context.getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
            } catch (Exception e) {
                if (context != null && context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
                }
            }
        }
    }

    /**
     * The array order becomes the user's category order. setUserCategoryPosition gives position 1
     * to the first id, 2 to the second, and so on.
     */
    public static void setUserCategoryPosition(Context context, long[] categoriesOrderKeys) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SET_USER_CATEGORIES_POSITION);
        intent.putExtra("category_ids", categoriesOrderKeys);
        context.startService(intent);
    }

    public static void subscribePushCategory(Context context, long categoryKey, boolean subscribe) {
        Intent intent = new Intent(context, ArticleDatabaseService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SUBSCRIBE_PUSH_CATEGORY);
        intent.putExtra("category_id", categoryKey);
        intent.putExtra("subscribe", subscribe);
        context.startService(intent);
    }

    /**
     * A null intent returns at once. Otherwise the database helper is fetched and the operation
     * code is dispatched.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // If the application does not implement GraphQLDatabaseInterface, the field keeps whatever
        // an earlier intent left in it. On a fresh service that value is null, and the intent is
        // then ignored.
        if (getApplication() instanceof GraphQLDatabaseInterface) {
            mGraphQLOpenHelper = ((GraphQLDatabaseInterface) getApplication()).getGraphQLDatabase();
        }
        int databaseTask = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        if (mGraphQLOpenHelper != null) {
            // Each case reads its own extras with defaults. Missing strings arrive as null,
            // missing booleans as false and missing longs as 0, and the workers receive these
            // values unchanged.
            switch (databaseTask) {
                case MAKE_READ_ARTICLE:
                    makeReadArticle(intent.getStringExtra("article_id"));
                    break;
                case MAKE_FULLY_READ_ARTICLE:
                    makeFullyReadArticle(intent.getStringExtra("article_id"));
                    break;
                case SET_FAVOURITE_ARTICLE:
                    // The static Directly methods are reused here with this service as the
                    // context, so the queued path and the synchronous path share one
                    // implementation.
                    setFavouriteArticleDirectly(this,
                            intent.getStringExtra("article_id"),
                            intent.getBooleanExtra("article_favourite", false));
                    break;
                case REMOVE_FAVOURITE_ARTICLES:
                    removeFavouriteArticles(intent.getStringArrayExtra("articles_ids"));
                    break;
                case SEARCH_ARTICLES:
                    searchArticles(intent.getStringExtra("search"), false);
                    break;
                case REMOVE_SEARCH_ARTICLES:
                    removeSearchArticles();
                    break;
                case SET_FAVOURITE_ARTICLE_BY_URL:
                    setFavouriteArticleByUrlDirectly(this,
                            intent.getStringExtra("article_url"),
                            intent.getBooleanExtra("article_favourite", false));
                    break;
                case SET_USER_CATEGORIES_POSITION:
                    setUserCategoryPosition(intent.getLongArrayExtra("category_ids"));
                    break;
                case CLOSE_NEWS:
                    closeNews(intent.getLongExtra("category_id", 0));
                    break;
                case REPLACE_NEWS:
                    replaceNewsDirectly(this, intent.getLongExtra("category_id", 0));
                    break;
                case CLOSE_ALL_NEWS:
                    closeAllNews();
                    break;
                case SUBSCRIBE_PUSH_CATEGORY:
                    subscribePushCategory(intent.getLongExtra("category_id", 0), intent.getBooleanExtra("subscribe", false));
                    break;
                case RESET_DATA_IN_DATABASE:
                    resetDataInDatabase();
                    break;
                case SEARCH_RECIPES:
                    searchArticles(intent.getStringExtra("search"), true);
                    break;
                case LOAD_EVENTS:
                    loadEvents();
                    break;
                case CLEAR_EVENTS:
                    clearEvents();
                    break;
                // Code 30 has no named constant. It reads a url extra and schedules a
                // GraphQLArticleWorker job for it, skipping a null or empty url.
                case 30:
                    // Schedules the download of a single article.
                    String articleUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(articleUrl)) {
                        GraphQLArticleWorker.Companion.scheduleWork(articleUrl, null, true);
                    }
                    break;
                default:
                    // Any code not listed above, including 0 from a missing extra, throws out of
                    // onHandleIntent instead of being ignored.
                    throw new UnsupportedOperationException("DatabaseService hasn't recognized: " + databaseTask);
            }
        }
    }

    private void clearEvents() {
        // The application context is used because clearEventsDirectly only needs shared
        // preferences and the push subscription call.
        clearEventsDirectly(getApplicationContext());
    }

    /**
     * Deletes the active news rows of every category in one statement, while pending rows with
     * is_not_active 1 are kept. The base section URI is notified, so observers of any section may
     * reload.
     */
    private void closeAllNews() {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            database.delete("section", "is_news = ? AND is_not_active = ?", new String[] {
                    String.valueOf(1),
                    String.valueOf(0)
            });
            getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), null);
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    /**
     * Rebuilds ArticleCommons.sEvents from the JSON saved in preferences, keeping only events
     * whose isValid returns true, and then unsubscribes from stored events that did not survive.
     * An empty or absent string leaves sEvents untouched and unsubscribes nothing.
     */
    private void loadEvents() {
        String eventsJsonString = getSharedPreferences("com.fenbelix.figarogolf.settings", MODE_PRIVATE).getString("com.fenbelix.figarogolf.settings.events_data", "");
        if (!TextUtils.isEmpty(eventsJsonString)) {
            // The anonymous TypeToken subclass keeps the generic type Map<String, Event> at
            // runtime, so Gson builds Event values rather than untyped maps.
            Map<String, Event> events = CommonsLowerBase.sGson.fromJson(eventsJsonString, new TypeToken<Map<String, Event>>() {}.getType());
            // The map is cleared before it is refilled, so events absent from the new JSON
            // disappear as well.
            ArticleCommons.sEvents.clear();
            for (String eventKey : events.keySet()) {
                if (events.get(eventKey).isValid()) {
                    ArticleCommons.sEvents.put(eventKey, events.get(eventKey));
                }
            }
            // This call must come after sEvents is rebuilt, because clearEventsDirectly chooses
            // what to unsubscribe by looking each stored key up in sEvents. An invalid event is
            // therefore both dropped from the map and unsubscribed.
            clearEvents();
        }
    }

    /**
     * Deletes the stored rows of all three search categories, then notifies each category's
     * section URI so that search screens can reload.
     */
    private void removeSearchArticles() {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            database.delete("section",
                    "category_id = ?",
                    new String[]{String.valueOf(GraphQLCategories.SEARCH)});
            database.delete("section",
                    "category_id = ?",
                    new String[]{String.valueOf(GraphQLCategories.SEARCH_TAG)});
            database.delete("section",
                    "category_id = ?",
                    new String[]{String.valueOf(GraphQLCategories.SEARCH_RECIPE)});
            getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.SEARCH), null);
            getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.SEARCH_RECIPE), null);
            getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.SEARCH_TAG), null);
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    /**
     * Returns user data to its initial state. The two MA_UNE section lists are deleted, every
     * category loses its push subscription, chosen flag and user position, and every article loses
     * its favourite and read flags.
     */
    private void resetDataInDatabase() {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            database.delete("section",
                    "category_id = ?",
                    new String[]{String.valueOf(GraphQLCategories.MA_UNE_GRID)});
            database.delete("section",
                    "category_id = ?",
                    new String[]{String.valueOf(GraphQLCategories.MA_UNE_LIST)});
            ContentValues contentValues = new ContentValues();
            contentValues.put("push_subscribe", false);
            contentValues.put("chosen", false);
            contentValues.put("user_position", 0);
            // A null where clause updates every row of the table.
            database.update("category", contentValues, null, null);
            // The values are cleared before reuse, so the category columns set above are not also
            // written into the article update.
            contentValues.clear();
            contentValues.put("favourite_timestamp", 0);
            contentValues.put("is_read", 0);
            contentValues.put("is_fully_read", 0);
            database.update("article", contentValues, null, null);
            // Only the two MA_UNE category URIs are notified, even though the category and article
            // tables also changed.
            getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.MA_UNE_GRID), null);
            getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.MA_UNE_LIST), null);
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    /**
     * Deletes one category's active news rows and keeps its pending rows. No change notification
     * is sent here.
     */
    private void closeNews(long categoryKey) {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            database.delete("section", "category_id = ? AND is_news = ? AND is_not_active = ?", new String[]{
                    String.valueOf(categoryKey),
                    String.valueOf(1),
                    String.valueOf(0)
            });
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    /**
     * Sets is_fully_read on the article whose _id matches. A key matching no row changes nothing
     * and raises no error.
     */
    private void makeFullyReadArticle(String articleKey) {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_fully_read", 1);
            database.update("article", contentValues, "_id = ?", new String[]{articleKey});
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    /**
     * Marks the article as read, then records the read state inside every section row whose list
     * refers to it. Each such row is rebuilt as an HPItem and written back.
     */
    private void makeReadArticle(String articleKey) {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        Cursor mainServiceCursor = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", 1);
            database.update("article", contentValues, "_id = ?", new String[]{articleKey});
            // The key wrapped in % makes LIKE match any section whose article_ids text contains
            // the key as a substring. HPItem.setReadArticle then applies the change to the item.
            mainServiceCursor = database.query("section", null,
                    "article_ids LIKE ?",
                    new String[]{"%" + articleKey + "%"},
                    null, null, null);
            // moveToFirst returns false on an empty result, which skips the loop.
            if (mainServiceCursor != null && !mainServiceCursor.isClosed() && mainServiceCursor.moveToFirst()) {
                while (!mainServiceCursor.isAfterLast()) {
                    // The item is rebuilt from the current row. A null result skips the update,
                    // but the cursor is still advanced below, so the loop cannot stall on that
                    // row.
                    HPItem tempItem = HPItem.Companion.newInstance(mainServiceCursor);
                    if (tempItem != null) {
                        tempItem.setReadArticle(articleKey);
                        // The item's updated values are written back to the same section row,
                        // which is identified by the item's own id.
                        database.update("section",
                                tempItem.getUpdatedContentValues(),
                                "_id = ?",
                                new String[] {String.valueOf(tempItem.getId())});
                    }
                    // To next article.
                    mainServiceCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        } finally {
            // The cursor is closed in finally, so it is released on the success path and after a
            // caught exception alike.
            if (mainServiceCursor != null) {
                mainServiceCursor.close();
            }
        }
    }

    /**
     * Replaces the stored search results with articles whose title or subtitle contains the search
     * text. When recipes is true, only recipe-type articles are kept; otherwise recipes are
     * excluded. Results are stored through SectionUtils under GraphQLCategories.SEARCH for both
     * kinds of search.
     */
    private void searchArticles(String search, boolean recipes) {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The previous SEARCH rows are removed before the new results are stored.
            database.delete("section",
                    "category_id = ?",
                    new String[]{String.valueOf(GraphQLCategories.SEARCH)});

            // Searching articles.
            String search_pattern = "%" + search.toLowerCase() + "%";
            // Only the article_base column is fetched. The operator chosen by recipes flips the
            // type test between = and !=, while the bound third argument stays ArticleType.RECIPE
            // in both cases.
            cursor = database.query("article", new String[] {"article_base"},
                    "(title LIKE ? OR sub_title LIKE ?)" + " AND " + "type" + (recipes ? " = ?" : " != ?"),
                    new String[] {
                        search_pattern,
                        search_pattern,
                        ArticleType.RECIPE.toString()
                    }, null, null, null);

            // Deserializing.
            List<HPItem> hpItemsList = new ArrayList<>();
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // UtilsLowerBase.getHashtable turns the current row into a column-to-value
                    // table, from which the serialized article JSON is read.
                    Hashtable<String, String> values = UtilsLowerBase.getHashtable(cursor);
                    if (!TextUtils.isEmpty(values.get("article_base"))) {
                        // The stored JSON is deserialized into an ArticleBase. Rows with an empty
                        // value, or whose deserialization yields null, are skipped.
                        ArticleBase deserialized_article = CommonsLowerBase.sGson.fromJson(values.get("article_base"), ArticleBase.class);
                        if (deserialized_article != null) {
                            HPItem hpItem = new HPItem(HPItemType.NORMAL, deserialized_article, null, null, null, null, null, null);
                            hpItemsList.add(hpItem);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            // When nothing matched, a single NO_SEARCH_RESULT item is stored instead, so the
            // search section always holds at least one item.
            if (hpItemsList.size() == 0) {
                HPItem hpItem = new HPItem(HPItemType.NO_SEARCH_RESULT, null, null, null, null, null, null, null);
                hpItemsList.add(hpItem);
            }

            // The items are handed to SectionUtils with the database already open, the SEARCH
            // category, an empty list and 1. SectionUtils writes the section that the search
            // screens read.
            SectionUtils.INSTANCE.proceedWithDownloadedHpItems(this, database, hpItemsList, GraphQLCategories.SEARCH, new ArrayList<>(), 1);
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deselects every category and zeroes its position, then marks each given id as chosen with
     * positions starting at 1 in array order. For example, [42, 7] gives category 42 position 1
     * and category 7 position 2, and all others end with chosen 0.
     */
    private void setUserCategoryPosition(long[] categoriesOrderKeys) {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("chosen", 0);
            contentValues.put("user_position", 0);
            database.update("category", contentValues, null, null);
            // The same ContentValues object is reused: chosen stays 1 for every pass, and
            // user_position is overwritten on each loop iteration.
            contentValues.put("chosen", 1);
            int currentPosition = 1;
            for (long categoryKey : categoriesOrderKeys) {
                contentValues.put("user_position", currentPosition);
                database.update("category", contentValues, "_id = ?", new String[] {String.valueOf(categoryKey)});
                currentPosition++;
            }
            // The local broadcast and the GraphQLMaUneWorker scheduling are reached only if every
            // update above succeeded, since an exception skips straight to the catch.
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent()
                            .setAction("ma_une.category.changed"));
            // Schedule as the work an update of Ma Une.
            GraphQLMaUneWorker.Companion.scheduleWork();
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    /**
     * Clears favourite_timestamp for each id with one update per id, then sends one notification
     * on the article URI and one local broadcast after the loop. The starter never queues an empty
     * or null list.
     */
    private void removeFavouriteArticles(String[] favouriteArticlesKeys) {
        SQLiteDatabase database = mGraphQLOpenHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("favourite_timestamp", 0L);
            for (String articleKey : favouriteArticlesKeys) {
                database.update("article", contentValues,
                        "_id = ?", new String[] {
                                articleKey
                        });
            }
            getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent()
                            .setAction("fenbelix.action.broadcast_favourites_changed"));
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
            }
        }
    }

    private void subscribePushCategory(long categoryKey, boolean toSubscribe) {
    }
}
