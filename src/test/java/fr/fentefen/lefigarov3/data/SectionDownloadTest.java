package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;

/**
 * A section download against the stand-in backend (stubs/server, started by .ci/run) fills the
 * database, and the provider hands the rows back through the content resolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class SectionDownloadTest {

    @Test
    public void sectionDownloadFillsSectionAndArticleRows() {
        Context context = RuntimeEnvironment.getApplication();

        GraphQLSectionWorker.Companion.makeDownload(context, 101L, "https://www.news.example/golf/actualite/", "EDITORIAL");

        try (Cursor sections = context.getContentResolver().query(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(101L), null, null, null, null)) {
            assertTrue(sections.getCount() > 0);
        }
        String[] articleIds = ArticleDirectDatabase.getArticleToOpenFromSection(context, 101L);
        assertTrue(articleIds.length > 0);
        try (Cursor article = context.getContentResolver().query(ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(articleIds[0]), null, null, null, null)) {
            assertTrue(article.moveToFirst());
        }
    }
}
