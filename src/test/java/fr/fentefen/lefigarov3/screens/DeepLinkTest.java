package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseProvider;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.GazetteActivity;
import fr.fentefen.lefigarov3.ui.activities.MainDeeplinkActivity;
import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity;

/**
 * https links opened in the app: a section the database knows opens its page; other links are
 * resolved by the backend (the stand-in of stubs/server, started by .ci/run): links on the
 * manifest's host, whose paths the backend's data names under the site's other host, open the
 * article, the section page and the gazette.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class DeepLinkTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The gazette shows its story from the answer's callback (see AppLauncher.answersOnMainThread). */
    @BeforeClass
    public static void answers() {
        AppLauncher.answersOnMainThread();
    }

    @Before
    public void provider() {
        GraphQLAbstractDatabaseHelper.Companion.setSInstance(null);
        Robolectric.setupContentProvider(GraphQLDatabaseProvider.class, ArticleDatabaseContract.CONTENT_AUTHORITY);
    }

    private Intent open(String url) throws InterruptedException {
        Activity link = Robolectric.buildActivity(MainDeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        Intent started = shadowOf(link).getNextStartedActivity();
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            started = shadowOf(link).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void sectionTheDatabaseKnowsOpensItsPage() throws Exception {
        // the home section, stored when the database was made
        Intent section = open("https://www.news.example/golf/");
        assertEquals(SingleSectionCategoryActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(74088L, section.getLongExtra("category_id", 0));
    }

    /** The link opened from the system, then the screens it starts run as the launcher runs them. */
    private static void follow(String url, Class<? extends Activity> screen, String text) throws Exception {
        Predicate<Activity> shown = activity -> screen.isInstance(activity)
                && AppLauncher.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(text));
        Activity reached = new AppLauncher().run(Robolectric.buildActivity(MainDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup(), shown, 20000);
        assertTrue(reached + " " + AppLauncher.texts(reached.getWindow().getDecorView()), shown.test(reached));
    }

    @Test
    public void linksOnTheManifestHostOpenTheArticleTheSectionAndTheStory() throws Exception {
        AppLauncher.installProviders();
        follow("https://site.newspaper.example/golf/open-de-france-victoire.html", ArticleActivity.class, "Victoire au bout du suspense");
        follow("https://site.newspaper.example/golf/circuits/", SingleSectionCategoryActivity.class, "Victoire au bout du suspense");
        follow("https://site.newspaper.example/golf/story/une-journee-au-masters", GazetteActivity.class, "7 h");
    }
}
