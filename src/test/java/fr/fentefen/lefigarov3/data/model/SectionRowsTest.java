/*
 * Parses a section fixture with the app's Gson into a MainResponse and checks the HPItem list its
 * mappers derive from it. The test then writes each item as a row of an in-memory SQLite table,
 * using the section contract's columns. It reads the rows back ordered by position and rebuilds
 * items through HPItem.Companion.newInstance. SECTION and resource are public because WidgetTest
 * and SectionUtilsTest reuse them as their input.
 */
package fr.fentefen.lefigarov3.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A made-up section response goes through the GraphQL mappers into rows of the section table and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionRowsTest {

    /**
     * Builds one resource object whose url ends in its id. For example, resource("Article", "a2",
     * "Two") gives id a2 and headline Two. Arguments are concatenated raw, so a quote in one would
     * break the JSON.
     */
    public static String resource(String typename, String id, String headline) {
        return "{\"__typename\":\"" + typename + "\",\"id\":\"" + id + "\",\"url\":\"https://www.news.example/golf/" + id
                + "\",\"headline\":\"" + headline + "\",\"mainSection\":{\"name\":\"Golf\",\"url\":\"https://www.news.example/golf/\"}}";
    }

    /**
     * Wraps a resource as one entry of an EditorialBlock's profiles, with an empty layout. Its
     * headline is what becomes the article title in the ZOOM item.
     */
    static String profile(String headline, String resource) {
        return "{\"headline\":\"" + headline + "\",\"layout\":\"\",\"resource\":" + resource + "}";
    }

    /**
     * Five ranking elements: a titled profile (a1), an untitled one around a NewsFlash (f1), a
     * ZOOM block (a2, a3), an AdSlot without resource, and an Unknown type. Other tests edit this
     * text with String.replace on exact substrings such as "A la une", so changing those
     * substrings silently breaks them.
     */
    public static final String SECTION = "{\"data\":{\"section\":{\"name\":\"Golf\",\"adAppNexus\":{\"adId\":\"golf_hp\"},\"ranking\":{\"elements\":["
            + "{\"__typename\":\"ResourceProfile\",\"layout\":\"MEDIUM_TITLE_RIGHT_PHOTO\",\"title\":\"A la une\"," + "\"resource\":" + resource("Article", "a1", "Open") + "},"
            + "{\"__typename\":\"ResourceProfile\",\"layout\":\"MEDIUM_TITLE_RIGHT_PHOTO\",\"resource\":" + resource("NewsFlash", "f1", "Flash") + "},"
            + "{\"__typename\":\"EditorialBlock\",\"blockLayout\":\"ZOOM\",\"title\":\"Zoom\",\"profiles\":["
            + profile("P2", resource("Article", "a2", "Two")) + "," + profile("P3", resource("Article", "a3", "Three")) + "]},"
            + "{\"__typename\":\"AdSlot\"},"
            + "{\"__typename\":\"Unknown\",\"resource\":" + resource("Article", "x", "Dropped") + "}"
            + "]}}}}";

    /**
     * A table with the contract's columns, as the database helper creates them.
     */
    static void createTable(SQLiteDatabase db, String name, String idType, String[][] columns) {
        // The _id column takes the given type and is the primary key; each pair adds a name and a
        // type. An empty columns array still gives a valid one-column table.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (_id " + idType + " PRIMARY KEY");
        for (String[] column : columns) {
            sql.append(", ").append(column[0]).append(' ').append(column[1]);
        }
        db.execSQL(sql.append(')').toString());
    }

    @Test
    public void sectionResponseBecomesOrderedRowsThatReadBack() {
        MainResponse response = CommonsLowerBase.sGson.fromJson(SECTION, MainResponse.class);
        assertEquals("Golf", response.getName());
        assertEquals("golf_hp", response.getData().getSection().getAdId());

        // Four items from five elements: the Unknown element yields none.
        List<HPItem> items = response.getHpItems();
        // The first element becomes FIRST and takes the element title; unknown elements give nothing.
        assertEquals(4, items.size());
        assertEquals(HPItemType.FIRST, items.get(0).getType());
        assertEquals("A la une", items.get(0).getArticle().getTitle());
        assertEquals(HPItemType.NORMAL, items.get(1).getType());
        assertEquals(HPItemType.ZOOM, items.get(2).getType());
        // Each profile's own headline becomes the title of its article, in profile order.
        assertEquals(Arrays.asList("P2", "P3"), Arrays.asList(items.get(2).getArticles().get(0).getTitle(), items.get(2).getArticles().get(1).getTitle()));
        assertEquals(HPItemType.AD_SLOT, items.get(3).getType());
        // Only elements with a resource or profiles give articles.
        assertEquals(4, response.getArticles().size());

        // A null path gives an in-memory database that disappears with the object.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        createTable(db, "section", "INTEGER", ArticleDatabaseContract.SectionEntry.INSTANCE.getCREATE_UPDATE_TABLE());
        // Only a3 is marked read, so on read-back the ZOOM row's second article is read and its
        // first is not.
        List<String> readIds = new ArrayList<>(Arrays.asList("a3"));
        for (int i = 0; i < items.size(); i++) {
            // Positions start at 1, so FIRST, NORMAL, ZOOM and AD_SLOT get 1, 2, 3 and 4. insert
            // returns -1 on failure, hence the check for a positive value.
            assertTrue(db.insert("section", null, items.get(i).getContentValues(i + 1, 1000L, 74000L, readIds, false)) > 0);
        }

        // Cursor index 2 is the third row by position, which is the ZOOM row at position 3.
        Cursor cursor = db.query("section", null, null, null, null, null, "position");
        assertTrue(cursor.moveToPosition(2));
        // The block's article ids are joined with commas in profile order.
        assertEquals("a2,a3", cursor.getString(cursor.getColumnIndex("article_ids")));
        assertEquals("ZOOM", cursor.getString(cursor.getColumnIndex("json_type")));
        HPItem zoom = HPItem.Companion.newInstance(cursor);
        assertFalse(zoom.getArticles().get(0).isRead());
        assertTrue(zoom.getArticles().get(1).isRead());
        // The ZOOM row was inserted third with position 3, so its id is 3.
        assertEquals(3L, zoom.getId());

        assertTrue(cursor.moveToPosition(3));
        // An ad slot carries no article, so article_ids stays empty.
        assertEquals("", cursor.getString(cursor.getColumnIndex("article_ids")));
        // An empty article_ids column rebuilds to an item with a null article.
        assertNull(HPItem.Companion.newInstance(cursor).getArticle());
        cursor.close();
    }

    @Test
    public void elementsWithAnEmptyTitleShowTheirHeadline() {
        // Both elements have an empty title. The LinkProfile carries a url but no resource.
        MainResponse response = CommonsLowerBase.sGson.fromJson("{\"data\":{\"section\":{\"name\":\"Golf\",\"ranking\":{\"elements\":["
                + "{\"__typename\":\"ResourceProfile\",\"layout\":\"MEDIUM_TITLE_RIGHT_PHOTO\",\"title\":\"\",\"headline\":\"Open\",\"resource\":" + resource("Article", "a1", "Open 2026") + "},"
                + "{\"__typename\":\"LinkProfile\",\"title\":\"\",\"headline\":\"Nos voyages\",\"url\":\"https://www.news.example/golf/voyages/\"}"
                + "]}}}}", MainResponse.class);

        List<HPItem> items = response.getHpItems();
        // The element's headline "Open" is used, not the resource's headline "Open 2026".
        assertEquals("Open", items.get(0).getArticle().getTitle());
        assertEquals(HPItemType.LINK, items.get(1).getType());
        assertEquals("Nos voyages", items.get(1).getTitle());
    }
}
