/*
 * Opens the slide-show, video, gazette and live-conversation activities as the app does, and
 * checks what each one shows once the backend started by StandInBackendTest has answered. Launches
 * go through MediaActivityHelper or through hand-built intents. open takes the intent a helper
 * just started from the shadow application and builds that activity from it. waitFor, from
 * ArticleHostTestActivity, polls until an asynchronous answer has changed the screen. The backend
 * is started once for the class, so its state, such as the poll counts europeVotes reads, carries
 * over between tests.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static fr.fentefen.lefigarov3.screens.ArticleHostTestActivity.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.DataTestApplication;
import fr.fentefen.lefigarov3.data.communication.QCMRestClient;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.activities.DiaporamaActivity;
import fr.fentefen.lefigarov3.ui.activities.GazetteActivity;
import fr.fentefen.lefigarov3.ui.activities.SmsActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.BrightcoveActivity;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.views.gazette.FullVideoCardView;
import fr.fentefen.lefigarov3.ui.views.gazette.QCMCardView;
import com.squareup.picasso.PicassoProvider;

import uk.co.senab.photoview.PhotoView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The media screens as a reader opens them, against the stand-in backend (stubs/server): a slide
 * show, a video page, a gazette (and a vote in its poll) and a live conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class, instrumentedPackages = "retrofit2")
public class MediaScreensTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        // Started once per class, not per test, so every test talks to the same backend and sees
        // what earlier tests left there.
        StandInBackendTest.serverUp();
        AppLauncher.answersOnMainThread();
    }

    @Before
    public void images() {
        // Picasso.get() takes its context from this provider, which Robolectric does not start on
        // its own. It is registered under the app's authority before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenbelix.figarogolf.com.squareup.picasso");
    }

    /**
     * Takes the next intent a helper started off the shadow application's queue and checks that it
     * targets activityClass. It then builds and runs that activity with the same intent, so the
     * helper's extras reach the screen. If nothing was started, intent is null and the call fails
     * with a NullPointerException.
     */
    private static <T extends Activity> T open(Class<T> activityClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Reads a TextView's text by id. A view of another type fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryOpensAtTheTappedSlideAndSwipes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The article is fetched from the backend and written into the article table first. The
        // slide show below is given only the id a-103, so the article must already be in the local
        // database.
        Article article = GraphQLRestClient.getRestGraphQL().getGraphQLArticleId("{\n\"id\": \"a-103\"}")
                .execute().body().getData().getResource().getArticle();
        app.getContentResolver().insert(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), article.getContentValues(System.currentTimeMillis()));

        // The last argument false leaves the article unlocked. The locked case at the end passes
        // true with the same image.
        MediaActivityHelper.openDiaporamaActivity(app, "a-103", 0, "https://static.example/img/slide-2.png", null, false);
        DiaporamaActivity activity = open(DiaporamaActivity.class);
        ViewPager pager = activity.findViewById(fr.fentefen.lefigarov3.R.id.diaporama_pager);
        // Four slides, and the pager starts on index 1, the slide whose image URL was passed. The
        // legend shown is that slide's caption.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Dans les Alpes", text(activity, fr.fentefen.lefigarov3.R.id.diaporama_legend));

        // Idling the main looper after the page change lets the counter update. The counter is
        // one-based: index 2 of 4 shows "3 / 4".
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 4", text(activity, fr.fentefen.lefigarov3.R.id.diaporama_counter));

        // A tap on the photo hides the legend bar
        View info = activity.findViewById(fr.fentefen.lefigarov3.R.id.diaporama_info);
        // The pager's first child is cast to PhotoView, and its tap listener is called directly to
        // mimic a tap. 0.5f, 0.5f are fractions of the photo's width and height, so this is a tap
        // in the centre.
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertEquals(View.GONE, info.getVisibility());

        // A locked article shows the tapped image alone
        MediaActivityHelper.openDiaporamaActivity(app, "a-103", 0, "https://static.example/img/slide-2.png", null, true);
        // Same article and image with the locked flag true: the adapter holds one page instead of
        // four.
        DiaporamaActivity locked = open(DiaporamaActivity.class);
        assertEquals(1, ((ViewPager) locked.findViewById(fr.fentefen.lefigarov3.R.id.diaporama_pager)).getAdapter().getCount());
    }

    @Test
    public void videoPageLoadsThePlaybackData() throws Exception {
        // Launches the video page with a video id, an account and a policy key. The refused case
        // below shows that a different key gets no playback data.
        MediaActivityHelper.openBrightcoveActivity(RuntimeEnvironment.getApplication(), "v-9001", "acc-77", "pk-golf-77", false);
        BrightcoveActivity activity = open(BrightcoveActivity.class);
        View player = activity.findViewById(fr.fentefen.media.R.id.brightcove_player);
        // Waiting on isFinishing as well stops the wait from hanging if the page closes before the
        // player shows. The next assertion then tells the two cases apart.
        waitFor(() -> player.getVisibility() == View.VISIBLE || activity.isFinishing());
        assertEquals(View.VISIBLE, player.getVisibility());
        // Both the player container and the video view must be visible once the playback data is
        // in.
        assertEquals(View.VISIBLE, activity.findViewById(fr.fentefen.media.R.id.video_view).getVisibility());
        // The stand-in player renders nothing: after the MP4 retry fails too, the page closes
        waitFor(activity::isFinishing);

        // A wrong policy key gets no playback data: the page closes without showing the player
        MediaActivityHelper.openBrightcoveActivity(RuntimeEnvironment.getApplication(), "v-9001", "acc-77", "wrong-key", false);
        // open works again here because the first launch's intent was already taken off the queue,
        // so this launch is the next one.
        BrightcoveActivity refused = open(BrightcoveActivity.class);
        waitFor(refused::isFinishing);
        // Without playback data the player is never made visible and stays INVISIBLE.
        assertEquals(View.INVISIBLE, refused.findViewById(fr.fentefen.media.R.id.brightcove_player).getVisibility());
    }

    @Test
    public void gazettePagesThroughItsSlides() throws Exception {
        // The gazette is picked by its page URL in the gazette_url extra. The activity is built
        // directly rather than through a helper, so open is not used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GazetteActivity.class);
        intent.putExtra("gazette_url", "https://www.news.example/golf/story/une-journee-au-masters");
        GazetteActivity activity = Robolectric.buildActivity(GazetteActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(fr.fentefen.gazette.R.id.gazette_pager);
        // The pager has no adapter until the gazette's data has loaded, so a non-null adapter is
        // the signal to go on.
        waitFor(() -> pager.getAdapter() != null);
        // Four slides, then the ad page (the reader is not premium)
        assertEquals(5, pager.getAdapter().getCount());
        // Idling lets the first page bind its views before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 h", text(activity, fr.fentefen.gazette.R.id.gazette_title));

        // Each page change is followed by an idle so the ViewPager creates that page's views.
        // findCard then searches the pager's whole view tree for the card type expected on that
        // page.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findCard(pager, FullVideoCardView.class));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 holds the poll. Its question and its two answer rows are read from the
        // QCMCardView found under the pager.
        QCMCardView poll = findCard(pager, QCMCardView.class);
        assertEquals("Qui va remporter la Ryder Cup ?", ((TextView) poll.findViewById(fr.fentefen.article_hp.R.id.text)).getText().toString());
        assertEquals(2, ((ViewGroup) poll.findViewById(fr.fentefen.article_hp.R.id.qcm_answers)).getChildCount());
        // A tapped answer is the reader's vote: the stand-in counts it
        int europe = europeVotes();
        ((ViewGroup) poll.findViewById(fr.fentefen.article_hp.R.id.qcm_answers)).getChildAt(0).performClick();
        // The count is read again from the backend until it is exactly one more than before the
        // click. europeVotes itself votes only for the other answer, so this polling never moves
        // the count being watched.
        waitFor(() -> europeVotes() == europe + 1);
        // Index 4 is the ad page that follows the four slides for a reader who is not premium.
        // Reaching it must not close the screen.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    /** The stand-in's count of votes for the gazette poll's first answer, read with a vote for the other one. */
    private static int europeVotes() {
        // Sends a GraphQL vote mutation for answer p-300-us of poll p-300, then walks the untyped
        // JSON answer, data.vote.votes, to read the p-300-eu count. A missing key counts as 0, for
        // example before anyone has voted for that answer.
        try {
            Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) QCMRestClient.getQcm().qcmVote(RequestBody.create(MediaType.parse("application/json"),
                    "{\"variables\":{\"qcmId\":\"p-300\",\"answers\":[\"p-300-us\"]},\"query\":\"mutation Vote {vote}\"}"), null).execute().body()).get("data");
            Object votes = ((Map<?, ?>) ((Map<?, ?>) data.get("vote")).get("votes")).get("p-300-eu");
            return votes == null ? 0 : ((Number) votes).intValue();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so europeVotes needs no throws clause and can
            // be called from the lambda given to waitFor.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Depth-first search under group that returns the first view, in child order, that is an
     * instance of type, subclasses included. It returns null when there is none. group itself is
     * not tested.
     */
    private static <T extends View> T findCard(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findCard((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void liveConvoShowsItsMessages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsActivity.class);
        intent.putExtra("convo_id", 7001L);
        intent.putExtra("push_title", "Au club-house");
        // setup followed by recreate destroys the activity and builds it again with the same
        // intent. The checks below use the new instance that controller.get() returns.
        ActivityController<SmsActivity> controller = Robolectric.buildActivity(SmsActivity.class, intent).setup();
        // recreated (a rotation, a night-mode switch): the same conversation comes back
        controller.recreate();
        SmsActivity activity = controller.get();
        RecyclerView recycler = activity.findViewById(fr.fentefen.convo.R.id.recycler);
        // Waits for the three messages. Measuring and laying out the RecyclerView at 1080 by 1920
        // makes it attach item views, since nothing else lays it out in this test.
        waitFor(() -> recycler.getAdapter().getItemCount() == 3);
        assertEquals("Au club-house", text(activity, fr.fentefen.convo.R.id.header));
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        View first = recycler.getChildAt(0);
        assertEquals("Caddie", ((TextView) first.findViewById(fr.fentefen.convo.R.id.author)).getText().toString());
        assertEquals("Bonjour, bienvenue au club-house !", ((TextView) first.findViewById(fr.fentefen.convo.R.id.text)).getText().toString());
        // The image message shows its picture
        assertEquals(View.VISIBLE, recycler.getChildAt(2).findViewById(fr.fentefen.convo.R.id.image_layout).getVisibility());
    }

    @Test
    public void unknownGazetteClosesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GazetteActivity.class);
        intent.putExtra("gazette_url", "https://www.news.example/golf/story/inconnue");
        GazetteActivity activity = Robolectric.buildActivity(GazetteActivity.class, intent).setup().get();
        // The backend has no gazette at this URL, and the test passes once the screen has closed
        // itself.
        waitFor(activity::isFinishing);
    }

    @Test
    public void convoLinkGivesTheIdAndABadLinkIsReported() throws Exception {
        // Opened from a VIEW link instead of the convo_id extra. The same three messages load, so
        // the id 7001 is taken from the link's path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news.example/golf/convo/7001"));
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class, link.setClass(RuntimeEnvironment.getApplication(), SmsActivity.class)).setup().get();
        RecyclerView recycler = activity.findViewById(fr.fentefen.convo.R.id.recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 3);

        // When the path ends in something that is not a number, the id fails to parse. Building
        // the activity does not throw. Instead, DataTestApplication collects a
        // NumberFormatException in mExceptions. Exactly one entry is expected, so nothing earlier
        // in this test may report an error.
        DataTestApplication app = (DataTestApplication) RuntimeEnvironment.getApplication();
        Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news.example/golf/convo/direct"));
        Robolectric.buildActivity(SmsActivity.class, bad.setClass(app, SmsActivity.class)).setup();
        assertEquals(1, app.mExceptions.size());
        assertTrue(app.mExceptions.get(0) instanceof NumberFormatException);
    }
}
