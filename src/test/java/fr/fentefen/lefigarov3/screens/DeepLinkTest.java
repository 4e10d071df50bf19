package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseProvider;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.MainDeeplinkActivity;
import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity;

/**
 * https links opened in the app: a section the database knows opens its page; an article link is
 * resolved by the backend (the stand-in of stubs/server, started by .ci/run) and opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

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
    public void sectionAndArticleLinksOpenTheirScreens() throws Exception {
        // the home section, stored when the database was made
        Intent section = open("https://www.news.example/golf/");
        assertEquals(SingleSectionCategoryActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(74088L, section.getLongExtra("category_id", 0));

        String articleUrl = "https://www.news.example/golf/open-de-france-victoire.html";
        Intent article = open(articleUrl);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(articleUrl, article.getStringExtra("article_url"));
    }
}
