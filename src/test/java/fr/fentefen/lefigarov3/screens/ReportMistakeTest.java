package fr.fentefen.lefigarov3.screens;

import static fr.fentefen.lefigarov3.screens.ArticleHostTestActivity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.fragments.ReportMistakeFragment;

/**
 * A reader reports a mistake in an article, quoting the text they highlighted; the stand-in reporting
 * host accepts it and the screen closes with the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ReportMistakeTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
        AppLauncher.answersOnMainThread();
    }

    @Test
    public void sendsTheReport() throws Exception {
        Article article = GraphQLRestClient.getRestGraphQL().getGraphQLArticleId(String.format("{\n\"id\": \"%s\"}", "a-100"))
                .execute().body().getData().getResource().getArticle();
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        View view = host.show(ReportMistakeFragment.newInstance(article, "au trou numéro 19")).getView();
        assertEquals("au trou numéro 19", ((TextView) view.findViewById(R.id.report_mistake_highlighted_text)).getText().toString());

        ((EditText) view.findViewById(R.id.report_mistake_body)).setText("Un parcours compte 18 trous.");
        view.findViewById(R.id.report_mistake_send).performClick();
        waitFor(() -> !host.informed.isEmpty());
        assertEquals("false:" + host.getString(R.string.article_signal_error_answer), host.informed.get(0));
        assertTrue(host.isFinishing());
    }

    /**
     * The network is down when the report is sent: the reader is told, and stays on the screen. Sent
     * again once it is back, the answer comes after the reader has left, and is dropped. A sandbox of
     * its own: no connection to the reporting host is left open from an earlier report.
     */
    @Test
    @Config(instrumentedPackages = "fr.fentefen.lefigarov3.screens.reportoffline")
    public void aFailedReportSaysSoAndAnAnswerAfterLeavingIsDropped() throws Exception {
        AppLauncher.answersOnMainThread();
        Article article = GraphQLRestClient.getRestGraphQL().getGraphQLArticleId(String.format("{\n\"id\": \"%s\"}", "a-100"))
                .execute().body().getData().getResource().getArticle();
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        ReportMistakeFragment report = (ReportMistakeFragment) host.show(ReportMistakeFragment.newInstance(article, null));
        ((EditText) report.getView().findViewById(R.id.report_mistake_body)).setText("Un parcours compte 18 trous.");

        // every call goes through a proxy that is not there
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            report.getView().findViewById(R.id.report_mistake_send).performClick();
            waitFor(() -> ArticleHostTestActivity.showsText(host.getWindow().getDecorView(), "Error"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertFalse(host.isFinishing());

        report.getView().findViewById(R.id.report_mistake_send).performClick();
        host.getSupportFragmentManager().beginTransaction().remove(report).commitNow();
        ArticleScreens.waitFor(() -> false);
        assertTrue(host.informed.isEmpty());
        assertFalse(host.isFinishing());
    }
}
