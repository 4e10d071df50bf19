package fr.fentefen.lefigarov3.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.helper.ResourceResponse;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.utils.ArticleActivityHelper;

/**
 * What the article screen tests share: article rows in the test database, the reader opened the
 * way a section list opens it, and waiting for the page loaders.
 */
final class ArticleScreens {

    static final long SECTION_ID = 101L;

    private ArticleScreens() {
    }

    /**
     * Stores an article as the GraphQL workers do: a resource mapped to an article row.
     */
    static void storeArticle(String id, String title, boolean premium, String text) {
        storeArticle(id, title, premium, text, "");
    }

    /**
     * The same with more resource fields (authors, tags, a publishedAt of its own), given as JSON members each ending in a comma.
     */
    static void storeArticle(String id, String title, boolean premium, String text, String more) {
        String resource = "{\"__typename\":\"Article\",\"id\":\"" + id + "\",\"url\":\"https://www.news.example/golf/" + id + ".html\","
                + "\"headline\":\"" + title + "\",\"isPremium\":" + premium + ",\"commentsAllowed\":true,\"adsActivated\":true,"
                + "\"publishedAt\":\"2026-12-17T08:00:00+01:00\"," + more
                + "\"mainSection\":{\"name\":\"Circuits\",\"url\":\"https://www.news.example/golf/circuits/\"},"
                + "\"body\":{\"structured\":[{\"__typename\":\"Paragraph\",\"text\":\"" + text + "\"}]}}";
        Article article = CommonsLowerBase.sGson.fromJson(resource, ResourceResponse.class).getArticle();
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().insert(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(),
                article.getContentValues(System.currentTimeMillis()));
    }

    /**
     * Opens the reader on one article of the section's list through ArticleActivityHelper.
     */
    static ActivityController<ArticleActivity> openFromSection(String articleId, String... sectionIds) {
        Context context = RuntimeEnvironment.getApplication();
        ArticleActivityHelper.openArticlesActivity(context, SECTION_ID, articleId, 1, sectionIds, "Slide_section");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds; the page loaders query on their own thread.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page fragment of an article, found by the tag the pager gives it.
     */
    static Fragment page(ArticleActivity activity, String articleId) {
        return activity.getSupportFragmentManager().findFragmentByTag(CommonsBase.sIsTabletVersion + "_" + articleId);
    }

    /**
     * The title the article's page shows, or null while it has no view or no title yet.
     */
    static String shownTitle(ArticleActivity activity, String articleId) {
        Fragment page = page(activity, articleId);
        if (page == null || page.getView() == null) {
            return null;
        }
        CharSequence title = ((TextView) page.getView().findViewById(R.id.article_title)).getText();
        return title.length() == 0 ? null : title.toString();
    }

    /**
     * All the text shown in a view and its children.
     */
    static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(shownText(group.getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }

    static View pageView(ArticleActivity activity, String articleId, int id) {
        return page(activity, articleId).getView().findViewById(id);
    }
}
