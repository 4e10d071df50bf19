/*
 * Feeds made-up GraphQL responses, parsed with the app's Gson, through SectionUtils into the
 * writable database of DataTestApplication, then reads the tables back with raw SQL through
 * column. After each test, checkNoError requires the application's recorded exception list to be
 * empty. An error caught inside the processing therefore still fails the test. The cases cover
 * replacing a category's section rows, search paging, an empty first search page and the daily
 * notification's hour.
 */
package fr.fentefen.lefigarov3.data.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.DataTestApplication;
import fr.fentefen.lefigarov3.data.model.SectionRowsTest;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse;
import fr.fentefen.lefigarov3.data.model.graphql.helper.MostPopularResourceResponse;
import fr.fentefen.lefigarov3.data.model.graphql.helper.SearchResourceResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Made-up GraphQL responses go through SectionUtils into the app's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class SectionUtilsTest {

    private final DataTestApplication app = (DataTestApplication) RuntimeEnvironment.getApplication();
    private final SQLiteDatabase db = app.getGraphQLDatabase().getWritableDatabase();

    @After
    public void checkNoError() {
        // Comparing with an empty list puts any recorded exceptions into the failure message.
        assertEquals(new ArrayList<Exception>(), app.mExceptions);
    }

    /**
     * Returns the first column of each result row as a string, in query order; args bind to the ?
     * placeholders.
     */
    private List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void sectionResponseReplacesTheCategoryRows() {
        // Existing rows of category 74000: an ordinary OLD row and a NEWS row flagged is_news.
        db.execSQL("INSERT INTO section (category_id, position, update_timestamp, json_type) VALUES (74000, 1, 1, 'OLD')");
        db.execSQL("INSERT INTO section (category_id, position, update_timestamp, is_news, json_type) VALUES (74000, 0, 1, 1, 'NEWS')");
        // a2 was read and kept as a favourite before this download.
        db.execSQL("INSERT INTO article (_id, is_read, favourite_timestamp) VALUES ('a2', 1, 77)");

        // 74000 is the category id that the later queries filter on.
        SectionUtils.INSTANCE.proceedWithResponse(app, CommonsLowerBase.sGson.fromJson(SectionRowsTest.SECTION, MainResponse.class), 74000L);

        // The section's ad id is stored under its category.
        assertEquals("golf_hp", CommonsBase.sAdsCategories.get(74000L));
        // Older rows of the category go, news rows stay.
        List<String> types = column("SELECT json_type FROM section WHERE category_id = 74000 ORDER BY is_news DESC, position");
        // NEWS sorts first through is_news DESC. OLD is gone, replaced by the four new items in
        // position order.
        assertEquals(List.of("NEWS", "FIRST", "NORMAL", "ZOOM", "AD_SLOT"), types);
        // The Unknown element's article x is not stored; every other resource gets one article
        // row.
        assertEquals(List.of("a1", "a2", "a3", "f1"), column("SELECT _id FROM article ORDER BY _id"));
        // The stored state survives the row being replaced, and the section row shows a2 as read.
        assertEquals(List.of("1:77"), column("SELECT is_read || ':' || favourite_timestamp FROM article WHERE _id = 'a2'"));
        Cursor zoom = db.rawQuery("SELECT * FROM section WHERE json_type = 'ZOOM'", null);
        zoom.moveToFirst();
        HPItem item = HPItem.Companion.newInstance(zoom);
        zoom.close();
        // The ZOOM row lists a2 then a3. a2 reads as read from its stored article, while a3 has no
        // such state.
        assertTrue(item.getArticles().get(0).isRead());
        assertEquals(false, item.getArticles().get(1).isRead());
    }

    @Test
    public void searchPagesKeepOneLoadingRowAtTheEnd() {
        String page = "{\"data\":{\"search\":{\"elements\":[" + SectionRowsTest.resource("Article", "s1", "Un")
                + "," + SectionRowsTest.resource("Poll", "s2", "Deux") + "]}}}";
        // The same two-element page is stored as page 0 and then page 1.
        SectionUtils.INSTANCE.proceedWithSearchResponse(app, CommonsLowerBase.sGson.fromJson(page, SearchResourceResponse.class), 0);
        SectionUtils.INSTANCE.proceedWithSearchResponse(app, CommonsLowerBase.sGson.fromJson(page, SearchResourceResponse.class), 1);

        // Page 0 fills positions 1 and 2 and page 1 fills 31 and 32. Only one SEARCH_LOADING row
        // remains, placed after the last page at 33. Search rows live under category 74091.
        assertEquals(List.of("1:NORMAL", "2:POLL", "31:NORMAL", "32:POLL", "33:SEARCH_LOADING"),
                column("SELECT position || ':' || json_type FROM section WHERE category_id = 74091 ORDER BY position"));
    }

    @Test
    public void dailyNotificationShowsAnHourAfterMidnightFrom00() throws Exception {
        StandInBackendTest.serverUp();
        // read first (its dates with the formats CommonsBase makes in the zone of its start)
        MostPopularResourceResponse popular = GraphQLRestClient.getRestGraphQL()
                .getGraphQLMostPopular("{\"sort\": \"READ\",\"domains\": [\"GOLF\"],\"period\": \"TODAY\",\"limit\": 20}").execute().body();
        TimeZone zone = TimeZone.getDefault();
        // the device's zone, where it is now 00:30
        TimeZone.setDefault(new SimpleTimeZone((int) (TimeUnit.MINUTES.toMillis(30) - new Date().getTime() % TimeUnit.DAYS.toMillis(1)), "00:30"));
        // The zone set above has an offset of 30 minutes minus the UTC time of day. At 14:00 UTC
        // it is -13:30, so local time is 00:30.
        try {
            SectionUtils.INSTANCE.proceedWithMostPopularResponse(app, popular);

            // The daily notification is read by id 0 from the notification manager shadow.
            Notification daily = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
            TextView hour = daily.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_hour);
            // The hour's text is the failure message; the check accepts only an hour written from
            // 00.
            assertTrue(hour.getText().toString(), hour.getText().toString().startsWith("00:"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyFirstSearchPageShowsNoResult() {
        SectionUtils.INSTANCE.proceedWithSearchResponse(app,
                CommonsLowerBase.sGson.fromJson("{\"data\":{\"search\":{\"elements\":[]}}}", SearchResourceResponse.class), 0);

        // An empty page 0 leaves exactly one row in the search category, of type NO_SEARCH_RESULT.
        assertEquals(List.of("NO_SEARCH_RESULT"), column("SELECT json_type FROM section WHERE category_id = 74091"));
    }
}
