/*
 * Parses made-up GraphQL JSON with the app's shared Gson and writes the resulting article or
 * category, through its getContentValues, into an in-memory SQLite table. The row is then read
 * back through the model's cursor constructor. The article test checks both the raw columns and
 * the rebuilt object, and the story test checks that a story maps to a list entry only.
 */
package fr.fentefen.lefigarov3.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.helper.ResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Made-up GraphQL resources go through the mappers into rows of the article and category tables
 * and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleRowsTest {

    /**
     * One article with an escaped headline, two authors (one of unknown type), one main tag, one
     * person tag, a photo as main media and an ad id.
     */
    private static final String RESOURCE = "{\"__typename\":\"Article\",\"id\":\"a1\",\"url\":\"https://www.news.example/golf/a1\","
            + "\"headline\":\"Open &amp; Masters\",\"standfirst\":\"Le point\",\"isPremium\":true,\"adsActivated\":true,"
            + "\"mainSection\":{\"name\":\"Golf\",\"url\":\"https://www.news.example/golf/\"},"
            + "\"authors\":[{\"__typename\":\"Journalist\",\"signature\":\"Anne Martin\",\"id\":\"j1\"},"
            + "{\"__typename\":\"Robot\",\"signature\":\"Ignored\"}],"
            + "\"mainTags\":[{\"name\":\"Open\"}],\"personTags\":[{\"name\":\"Anne\"}],"
            + "\"mainMedia\":{\"__typename\":\"Photo\",\"image\":{\"url\":\"https://assets.example/a1.jpg\",\"width\":1600,\"height\":900}},"
            + "\"adAppNexus\":{\"adId\":\"golf_article\"}}";

    @Test
    public void resourceBecomesAnArticleRowThatReadsBack() {
        Article article = CommonsLowerBase.sGson.fromJson(RESOURCE, ResourceResponse.class).getArticle();
        // The list image is set from the main media by hand, and it is expected back after the
        // round trip.
        article.setListImage(article.getMainMedia().getImage());
        article.setRead(true);

        // create(null) opens a database held only in memory, which is discarded with the test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The columns come from the contract's CREATE_UPDATE_TABLE value, so the test follows the
        // contract's column list.
        SectionRowsTest.createTable(db, "article", "TEXT", ArticleDatabaseContract.ArticleEntry.INSTANCE.getCREATE_UPDATE_TABLE());
        // insert returns the new row id, or -1 on failure. The 5000 is the access time, written to
        // last_access_timestamp.
        assertTrue(db.insert("article", null, article.getContentValues(5000L)) > 0);

        Cursor cursor = db.query("article", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ARTICLE", cursor.getString(cursor.getColumnIndex("type")));
        assertEquals(5000L, cursor.getLong(cursor.getColumnIndex("last_access_timestamp")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("is_read")));
        // The article_base column holds the list entry as JSON, which is parsed back here with the
        // same Gson.
        ArticleBase base = CommonsLowerBase.sGson.fromJson(cursor.getString(cursor.getColumnIndex("article_base")), ArticleBase.class);
        assertEquals(ArticleType.ARTICLE, base.getType());
        assertEquals("Golf", base.getLabel());

        Article read = Article.Companion.newInstance(cursor);
        cursor.close();
        assertEquals("a1", read.getId());
        // The headline's &amp; entity comes back decoded as &.
        assertEquals("Open & Masters", read.getShareTitle());
        assertEquals("Golf", read.getMainLabel());
        // Only the author whose type is known is kept.
        assertEquals("Anne Martin", read.getAuthorsString());
        assertEquals("j1", read.getAuthor().getId());
        // One main tag plus one person tag gives 2.
        assertEquals(2, read.getTags().size());
        assertTrue(read.isPremium());
        assertTrue(read.isRead());
        // The ad id comes from adAppNexus.adId.
        assertEquals("golf_article", read.getAdsId());
        assertEquals("https://assets.example/a1.jpg", read.getListImage().getUrl());
    }

    @Test
    public void storyGivesAListEntryButNoArticle() {
        ResourceResponse story = CommonsLowerBase.sGson.fromJson(
                "{\"__typename\":\"Story\",\"id\":\"s\",\"externalId\":\"story-42\",\"url\":\"https://www.news.example/story\",\"headline\":\"S\"}",
                ResourceResponse.class);
        assertEquals(null, story.getArticle());
        // The list entry's id comes from externalId, not from id: story-42 gives 42.
        assertEquals("42", story.getArticleBase().getId());
    }

    @Test
    public void categoryRowReadsBack() {
        // databaseId becomes getId, id becomes getServerId, and pos becomes getPosition.
        Category category = CommonsLowerBase.sGson.fromJson(
                "{\"databaseId\":74001,\"id\":\"golf-open\",\"name\":\"Open\",\"visibleInMenu\":true,\"pos\":3,\"domain\":\"GOLF\",\"rankingType\":\"LATEST\",\"url\":\"https://www.news.example/golf/open/\"}",
                Category.class);
        // The chosen state and the user position are set locally and checked after the round trip.
        category.setIsChosen(true);
        category.setUserPosition(2);

        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Same table helper as above, given INTEGER where the article table was given TEXT.
        SectionRowsTest.createTable(db, "category", "INTEGER", ArticleDatabaseContract.CategoryEntry.INSTANCE.getCREATE_UPDATE_TABLE());
        assertTrue(db.insert("category", null, category.getContentValues()) > 0);

        Cursor cursor = db.query("category", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        Category read = Category.newInstance(cursor);
        cursor.close();
        assertEquals(74001L, read.getId());
        assertEquals("golf-open", read.getServerId());
        assertEquals(3L, read.getPosition());
        assertEquals(2L, read.getUserPosition());
        assertTrue(read.isChosen());
        assertTrue(read.isVisible());
        assertFalse(read.isMaUne());
    }
}
