/*
 * Opens ArticleActivity from a deep link for an article that is not stored, and waits until its
 * page shows a title, which happens only once the article has been fetched and stored. WorkManager
 * is first replaced by one whose executors run each task on the thread that enqueues it, so the
 * fetch finishes inside the test's wait. At the end, the exceptions ArticleTestApplication
 * collected must be none.
 */
package fr.fentefen.lefigarov3.screens;

import static fr.fentefen.lefigarov3.screens.ArticleScreens.shownTitle;
import static fr.fentefen.lefigarov3.screens.ArticleScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;

import java.util.ArrayList;

/**
 * An article that is not stored yet, opened by its deep link: the reader asks the stand-in backend
 * (stubs/server, started by .ci/run) for it and shows it once stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleTestApplication.class)
public class ArticleFromBackendTest {

    @Test
    public void deepLinkFetchesTheArticleThenShowsIt() {
        // Runnable::run as both executors makes queued work run at once on the calling thread; the
        // default process name is the current process's.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(Application.getProcessName()).build();
        // setDelegate makes WorkManager.getInstance return this instance, so WorkManager calls
        // made while the test runs go through it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));

        // The last path segment is the article id that shownTitle is asked about below.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("figarogolf://ql_article/a-100"));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, link).setup().get();
        waitFor(() -> shownTitle(activity, "a-100") != null);

        assertEquals("Victoire au bout du suspense à l'Open de France", shownTitle(activity, "a-100"));
        // Comparing with an empty list rather than testing isEmpty makes a failure print every
        // exception that was caught.
        assertEquals(new ArrayList<Exception>(), ((ArticleTestApplication) RuntimeEnvironment.getApplication()).mExceptions);
    }
}
