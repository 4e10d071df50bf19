/*
 * Writes rows through the app's content provider, then reads them back through
 * ArticleDirectDatabase helpers, in some tests after running a task of ArticleDatabaseService. The
 * insert helpers fill only the columns each test needs. runTask() creates the service under
 * Robolectric and calls onHandleIntent on the test thread, so its database writes are done when it
 * returns. The task is chosen by the integer in Intent.EXTRA_TEXT, with its input in a named
 * extra, and an unknown code throws.
 */
package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import fr.fentefen.lefigarov3.data.model.graphql.Category;

/**
 * The GraphQL database through the registered provider, ArticleDirectDatabase and the tasks of
 * ArticleDatabaseService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class DataLayerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The resolver reaches the provider registered for the contract URIs.
     */
    private final ContentResolver mResolver = mContext.getContentResolver();

    private void insertSection(long categoryId, int position, boolean isNews, String articleIds) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("position", position);
        values.put("is_news", isNews);
        values.put("article_ids", articleIds);
        // update_timestamp is 1000 plus the position: for category 500 the non-news rows get 1001
        // and 1002, and the news row gets 1003.
        values.put("update_timestamp", 1000L + position);
        mResolver.insert(ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), values);
    }

    private void insertCategory(long id, String serverId, boolean isMaUne) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("server_id", serverId);
        values.put("is_ma_une", isMaUne);
        // The id doubles as the position, so categories sort in id order.
        values.put("position", id);
        mResolver.insert(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), values);
    }

    private void runTask(Intent intent) {
        // setupService runs the service's creation first; onHandleIntent is then called directly
        // rather than through a start request.
        Robolectric.setupService(ArticleDatabaseService.class).onHandleIntent(intent);
    }

    @Test
    public void categorySectionsLeaveNewsRowsOut() {
        // The positions are inserted out of order to check that sections are read by position.
        insertSection(500L, 2, false, "b,c");
        insertSection(500L, 1, false, "a");
        insertSection(500L, 3, true, "n");
        insertSection(501L, 1, true, "m");

        // Only the two non-news rows of category 500 are returned.
        try (Cursor cursor = mResolver.query(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(500L), null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        // The sections' article ids are joined in position order: a from position 1, then b and c
        // from position 2, and n from the news row is left out.
        assertArrayEquals(new String[]{"a", "b", "c"}, ArticleDirectDatabase.getArticleToOpenFromSection(mContext, 500L));
        // 1002 is the time of the newest non-news section; the news row's 1003 does not count.
        assertEquals(1002L, ArticleDirectDatabase.getCategoryUpdated(mContext, 500L));
        // Category 501 has only a news row, so isCategoryHasAnyHpItems is false.
        assertFalse(ArticleDirectDatabase.isCategoryHasAnyHpItems(mContext, 501L));
    }

    @Test
    public void articleIsFoundByItsUrl() {
        ContentValues values = new ContentValues();
        values.put("_id", "id1");
        values.put("url", "https://www.news.example/golf/a-b.php?x=1");
        values.put("modified_timestamp", 42L);
        mResolver.insert(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), values);

        assertEquals(42L, ArticleDirectDatabase.getModifiedTimestamp(mContext, "https://www.news.example/golf/a-b.php?x=1"));
        // A URL with no row gives 0, not an error.
        assertEquals(0L, ArticleDirectDatabase.getModifiedTimestamp(mContext, "https://www.news.example/golf/other"));
    }

    @Test
    public void userCategoryPositionChoosesMaUneInOrder() {
        insertCategory(11L, "s11", true);
        insertCategory(12L, "s12", true);
        insertCategory(13L, "s13", true);
        // All three categories are flagged is_ma_une on insert, yet none counts until a choice is
        // stored.
        assertFalse(ArticleDirectDatabase.isThereAnyMauUneCategory(mContext));

        // Task 8 with category_ids stores the chosen order: 13 first, then 11.
        runTask(new Intent().putExtra(Intent.EXTRA_TEXT, 8).putExtra("category_ids", new long[]{13L, 11L}));

        assertTrue(ArticleDirectDatabase.isThereAnyMauUneCategory(mContext));
        List<Category> categories = ArticleDirectDatabase.getInfoForMaUneDownload(mContext);
        assertEquals(3, categories.size());
        assertEquals(13L, categories.get(0).getId());
        assertEquals(11L, categories.get(1).getId());
        // The category left out of the list comes last and is not chosen.
        assertFalse(categories.get(2).isChosen());
    }

    @Test
    public void searchWithoutMatchStoresOneNoResultRow() {
        // Task 5 runs a search; with no match, the section rows under category 74091 hold a single
        // NO_SEARCH_RESULT row.
        runTask(new Intent().putExtra(Intent.EXTRA_TEXT, 5).putExtra("search", "nothing like this"));

        try (Cursor cursor = mResolver.query(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(74091L), new String[]{"json_type"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("NO_SEARCH_RESULT", cursor.getString(0));
        }
    }

    @Test
    public void removedFavouritesAreNoLongerCounted() {
        for (String id : new String[]{"f1", "f2"}) {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("favourite_timestamp", 5L);
            mResolver.insert(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), values);
        }
        assertEquals(2, ArticleDirectDatabase.getNumberOFavouriteArticles(mContext));

        // Task 4 removes the given ids from the favourites, so f2 stays.
        runTask(new Intent().putExtra(Intent.EXTRA_TEXT, 4).putExtra("articles_ids", new String[]{"f1"}));

        assertEquals(1, ArticleDirectDatabase.getNumberOFavouriteArticles(mContext));
        assertFalse(ArticleDirectDatabase.isArticleFavourite(mContext, "f1"));
        assertTrue(ArticleDirectDatabase.isArticleFavourite(mContext, "f2"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownTaskThrows() {
        // 99 matches no task, and the service throws UnsupportedOperationException.
        runTask(new Intent().putExtra(Intent.EXTRA_TEXT, 99));
    }
}
