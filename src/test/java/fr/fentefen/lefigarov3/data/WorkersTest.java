/*
 * Schedules the configuration, section and search workers on a WorkManager that runs them inline,
 * then reads what they stored through ArticleDirectDatabase and through the content resolver,
 * which reaches the provider that DataTestApplication registers. Each test schedules one work and
 * drains the main looper so posted callbacks and local broadcasts are delivered, and only then
 * asserts.
 */
package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.work.GraphQLConfigurationWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSearchWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;

/**
 * Workers run against the stand-in backend (stubs/server, started by .ci/run) fill the database,
 * and the provider hands the rows back through the content resolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class WorkersTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * A WorkManager on this test's application that runs each work at once on the calling thread,
     * set up as WorkManager's own test helper does.
     */
    @Before
    public void synchronousWorkManager() {
        // Robolectric's application info names no process, so WorkManager would take this one for a
        // secondary process and schedule nothing: name it the default one
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(Application.getProcessName()).build();
        // Replaces the instance WorkManager hands out, so scheduleWork in the tests below runs its
        // worker before returning.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(mContext, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /**
     * Counts the section rows the provider returns for one category id; try-with-resources closes
     * the cursor once the count is read.
     */
    private int countSections(long categoryId) {
        try (Cursor sections = mContext.getContentResolver().query(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(categoryId), null, null, null, null)) {
            return sections.getCount();
        }
    }

    @Test
    public void configurationStoresTheMenuCategoriesThenTellsTheSplash() {
        // A one-element array, so the anonymous receiver can write a result that the test reads
        // afterwards.
        final boolean[] told = {false};
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the stored state when the broadcast arrives, so the test proves the
                // categories were saved before the splash was told, not merely at some later
                // point.
                told[0] = ArticleDirectDatabase.isCategoriesDownloaded(context);
            }
        }, new IntentFilter("fenbelix.action.broadcast_configuration_downloaded"));

        GraphQLConfigurationWorker.Companion.scheduleWork();
        // LocalBroadcastManager delivers through a main-thread handler, so the receiver only runs
        // once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        List<Category> menu = ArticleDirectDatabase.getMenuGraphQLCategories(mContext);
        // The first menu entry is expected to be Actualité, and its stored url is looked up by
        // that entry's id.
        assertEquals("Actualité", menu.get(0).getName());
        assertEquals("https://www.news.example/golf/actualite/", ArticleDirectDatabase.getCategoryUrl(mContext, menu.get(0).getId()));
    }

    @Test
    public void sectionDownloadFillsSectionAndArticleRows() {
        GraphQLSectionWorker.Companion.scheduleWork(101L, "https://www.news.example/golf/actualite/", "EDITORIAL");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(countSections(101L) > 0);
        // Article ids are listed for section 101, and the first one must exist as a row behind its
        // own article uri.
        String[] articleIds = ArticleDirectDatabase.getArticleToOpenFromSection(mContext, 101L);
        assertTrue(articleIds.length > 0);
        try (Cursor article = mContext.getContentResolver().query(ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(articleIds[0]), null, null, null, null)) {
            assertTrue(article.moveToFirst());
        }
    }

    @Test
    public void searchResultsGoToTheSearchCategory() {
        GraphQLSearchWorker.Companion.scheduleWork("golf", 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects rows for the query to be stored under category id 74091.
        assertTrue(countSections(74091L) > 0);
    }
}
