/*
 * Checks how ArticleBodyBuilder turns the parts of two articles fetched from the backend into
 * child views of a vertical LinearLayout. Each test fetches an article through article(), gives a
 * bare activity an empty container through body(), runs build over the article's parts, then reads
 * the children by index and by text through text(). The backend must answer before any fetch,
 * which serverUp arranges once for the class. One test follows a photo tap to the intent it
 * starts; the other checks where a premium body stops and the number build returns.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.ui.activities.DiaporamaActivity;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;

/**
 * The body blocks of articles served by the stand-in backend, as the article page builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleBodyBuilderTest {

    /**
     * Runs once before both tests, since article() makes a real REST call and fails if nothing
     * answers; StandInBackendTest.serverUp brings the server up.
     */
    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
    }

    /**
     * The id is sent as a one-field JSON object, the call runs synchronously through execute(),
     * and the response is walked down to its article; a missing level on the way throws and fails
     * the test.
     */
    private static Article article(String id) throws Exception {
        return GraphQLRestClient.getRestGraphQL().getGraphQLArticleId(String.format("{\n\"id\": \"%s\"}", id))
                .execute().body().getData().getResource().getArticle();
    }

    /**
     * Registers Picasso's content provider under its authority before anything is built, so image
     * blocks can load through Picasso.get(), then gives the activity a fresh container as its
     * whole content, so child indexes count only what build adds.
     */
    private static LinearLayout body(Activity activity) {
        // What a device does at start from the Picasso manifest's provider (images load through Picasso.get())
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenbelix.figarogolf.com.squareup.picasso");
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(container);
        return container;
    }

    /**
     * An id of 0 means the view itself is the TextView; otherwise the text view is looked up under
     * it by id, and a view of another type makes the cast throw.
     */
    private static String text(View view, int id) {
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    @Test
    public void buildsParagraphsHeadingQuotePhotoAndLink() throws Exception {
        Article article = article("a-103");
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout body = body(activity);

        // build appends one child per block into body in the order of the parts, and the
        // assertions below read them back by that index.
        new ArticleBodyBuilder(article, 0, null, null, null, null, null).build(body, article.getParts(), true);

        // paragraph, the cross-link slot after the first paragraph, heading, paragraph, quote, photo, link
        assertEquals(7, body.getChildCount());
        assertEquals("Une sélection de parcours à découvrir.", text(body.getChildAt(0), 0));
        assertEquals(R.id.article_cross_link_placeholder, body.getChildAt(1).getId());
        assertEquals("Entre mer et montagne", text(body.getChildAt(2), 0));
        assertTrue(text(body.getChildAt(3), 0).startsWith("Certains trous"));
        // The quote block is a layout, not a single text: its quotation sits under legend and its
        // attribution under author.
        assertEquals("Chaque parcours raconte un paysage.", text(body.getChildAt(4), R.id.legend));
        assertEquals("Un architecte de golf", text(body.getChildAt(4), R.id.author));
        View photo = body.getChildAt(5);
        assertEquals("Le trou 7 au bord de la falaise.", text(photo, R.id.legend));
        // The credit line comes from the diaporama_author format resource, so the expectation
        // formats the same resource with the name instead of spelling out its wording.
        assertEquals(activity.getString(R.string.diaporama_author, "Fenbelix"), text(photo, R.id.credits));
        assertEquals("  À lire aussi : Victoire au bout du suspense", text(body.getChildAt(6), R.id.text));

        // Tapping the photo's clickable area starts DiaporamaActivity; Robolectric records the
        // intent instead of launching it, so getNextStartedActivity returns it with the image
        // address as an extra.
        photo.findViewById(R.id.image_clickable).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaporamaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://static.example/img/parcours-falaise.png", opened.getStringExtra("image_url"));
    }

    @Test
    public void premiumArticleStopsAtItsPaywallForAReaderWhoIsNotSubscribed() throws Exception {
        Article article = article("a-101");
        LinearLayout body = body(Robolectric.setupActivity(Activity.class));

        // The number build returns is kept here; for this article it must be 70.
        int remaining = new ArticleBodyBuilder(article, 0, null, null, null, null, null).build(body, article.getParts(), true);

        // the paragraph before the paywall, the cross-link slot, then the paywall's excerpt cut at its 40 characters
        assertEquals(70, remaining);
        // Three children only: nothing after the paywall is built.
        assertEquals(3, body.getChildCount());
        assertEquals("Les choix des capitaines ont surpris.", text(body.getChildAt(0), 0));
        // The excerpt is the first 40 characters of the paywalled paragraph followed by three
        // dots; substring(0, 40) makes the same cut so the expectation follows the text.
        assertEquals("Trois joueurs attendus restent à la maison, et deux recrues font leur entrée.".substring(0, 40) + "...", text(body.getChildAt(2), 0));
    }
}
