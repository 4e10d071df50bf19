/*
 * Drives PleiadsActivity on page 8801 under Robolectric. open() starts the activity with the page
 * id, then waitFor() polls until the fragment holds the page and its arrow animation shows,
 * because the response lands on OkHttp's thread. After each wait the main looper is idled so that
 * posted UI work runs. layOut() measures and lays out the decor view by hand, and shows() searches
 * the view tree for visible text. The tests check the rendered bricks and the pixel tracker, the
 * survey's refusal and then its acceptance, survival across recreation, and the page embedded in
 * an interstitial ad page.
 */
package fr.fenbelix.pleiads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.fenbelix.pleiads.data.model.Pool;
import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.lefigarov3.data.DataTestApplication;
import fr.fentefen.lefigarov3.ui.fragments.InterstitialFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The Pleiads page as a user meets it, served by the stand-in backend (stubs/server): its bricks,
 * the survey refused with a mandatory answer missing, then sent and kept by the survey host.
 * Retrofit calls back on OkHttp's thread here (no Android main-thread executor on the JVM): the
 * test waits for each answer before it lays the screen out or idles the main looper, and the
 * screen is laid out by hand (no window), as a window would only accept changes from the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class PleiadsScreenTest {

    /**
     * Set by open(); rotationKeepsThePage replaces the activity and the fragment after recreate().
     */
    private ActivityController<PleiadsActivity> mController;
    private PleiadsActivity mActivity;
    private PleiadsFragment mFragment;

    /**
     * Polls every 20 ms for up to 15 s, then fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
        Thread.sleep(100); // the rest of the callback
        // Runs whatever the callback posted to the main looper, so the views reflect the new data
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void layOut() {
        View decor = mActivity.getWindow().getDecorView();
        // A tall, exact size lets the recycler bind every brick, which the survey test needs to
        // reach the holder at adapter position 2.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 6000);
    }

    private boolean shows(View view, String text) {
        // Matches by substring, and only visible TextViews count; EditText is a TextView, so typed
        // text matches too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Depth-first over the children, stopping at the first match; only the text view's own
        // visibility is checked, not its parents'.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View open() throws InterruptedException {
        Robolectric.setupContentProvider(PicassoProvider.class); // as the platform starts the manifest's providers
        // The page to load is passed as the pleiads_id extra, the same key the ad click sets in
        // AdsFlowTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PleiadsActivity.class).putExtra("pleiads_id", "8801");
        mController = Robolectric.buildActivity(PleiadsActivity.class, intent).create().start().resume();
        mActivity = mController.get();
        // The activity hosts the fragment in R.id.container; the cast fails if another fragment
        // sits there.
        mFragment = (PleiadsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The visible arrow animation is used as the sign that the page has been rendered, not
        // just fetched.
        waitFor(() -> mFragment.getPleiads() != null && mFragment.getView().findViewById(R.id.pleiads_arrow_animation).getVisibility() == View.VISIBLE);
        return mActivity.getWindow().getDecorView();
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void pageShowsItsBricks() throws Exception {
        View screen = open();
        mController.visible(); // the page arrived: its texts show once on screen
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = mFragment.getRecyclerView();
        // The w400dp-h2000dp qualifier gives a screen tall enough for all three bricks to be bound
        // as children at once.
        assertEquals(3, recycler.getChildCount());
        assertTrue(shows(recycler.getChildAt(0), "Trois questions pour trouver votre parcours idéal."));
        assertTrue(shows(screen, "Votre adresse e-mail"));
        assertTrue(shows(screen, "Confirmé"));

        // The page's pixel tracker is fired once the shown page has arrived
        List<String> pixels = new ArrayList<>();
        // Drains every started service intent, each carrying its pixel URL in the url extra, so
        // the page's pixel is found even if other services started first.
        for (Intent service; (service = shadowOf(mActivity).getNextStartedService()) != null; ) {
            pixels.add(service.getStringExtra("url"));
        }
        // The message argument prints every collected URL when the page's pixel is missing.
        assertTrue(pixels.toString(), pixels.contains("https://api.news.example/pixel/pleiads-8801"));
    }

    @Test
    public void surveyIsRefusedWithoutItsMandatoryAnswersThenSentAndKept() throws Exception {
        View screen = open();
        layOut();
        // Brick 2 is the survey form, the same one PleiadsBackendTest fills through the model.
        View form = mFragment.getRecyclerView().findViewHolderForAdapterPosition(2).itemView;
        Pool mail = mFragment.getPleiads().getBricks().get(2).getPools().get(0);

        // Sending with the mail empty and no level chosen must be refused and leave the form in
        // place.
        form.findViewById(R.id.clickable_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal makes visible the container that holds the mail pool's error view.
        assertEquals(View.VISIBLE, ((View) mail.getErrorView().getParent()).getVisibility());
        assertTrue(shows(screen, mActivity.getString(R.string.pleiads_error_full_form)));
        // Still three bricks: the refused form was not replaced.
        assertEquals(3, mFragment.getPleiads().getBricks().size());

        // A unique address per run lets the later check find this run's answer among answers kept
        // from earlier runs.
        String address = "joueur" + System.nanoTime() + "@exemple.fr";
        ((EditText) form.findViewById(R.id.answer)).setText(address);
        // Row 1 of the items list is the level question; clicking the icon of its option 1 selects
        // the same option that the backend test sets.
        ViewGroup levels = (ViewGroup) ((ViewGroup) form.findViewById(R.id.items)).getChildAt(1).findViewById(R.id.checkbox_items);
        levels.getChildAt(1).findViewById(R.id.icon).performClick();
        form.findViewById(R.id.clickable_button).performClick();

        // After a successful send the brick count drops to two; the reply arrives on OkHttp's
        // thread, so the test polls instead of only idling.
        waitFor(() -> mFragment.getPleiads().getBricks().size() == 2);
        layOut();
        assertTrue(shows(screen, "Merci ! Votre réponse a été envoyée."));
        // The survey host returns what it has kept: the address must appear as pool 31 inside one
        // flat JSON object, and pool 32's answer 322 must appear somewhere in the body.
        try (okhttp3.Response kept = new OkHttpClient().newCall(new Request.Builder().url("https://survey.example/").build()).execute()) {
            String answers = kept.body().string();
            assertTrue(answers, answers.matches(".*\\{[^{}]*\"31\":\"" + address + "\"[^{}]*}.*") && answers.contains("\"32\":\"322\""));
        }
    }

    @Test
    public void rotationKeepsThePage() throws Exception {
        open();
        // recreate() destroys and rebuilds the activity as a configuration change would, and the
        // page must load again into the new fragment.
        mController.recreate();
        mActivity = mController.get();
        assertFalse(mActivity.isFinishing());
        // Exactly one fragment means the restored fragment was not added a second time.
        assertEquals(1, mActivity.getSupportFragmentManager().getFragments().size());
        mFragment = (PleiadsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> mFragment.getPleiads() != null && mFragment.getView().findViewById(R.id.pleiads_arrow_animation).getVisibility() == View.VISIBLE);
        assertEquals(8801, mFragment.getPleiads().getId());
    }

    @Test
    public void articleAdPageShowsThePleiadsPageItsAdNames() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        List<String> impressions = new ArrayList<>();
        // Test code only: the ads stand-in delivers a "pleiads" custom ad, as Ad Manager would
        AdLoader.sTestCustomFormatAd = new NativeCustomFormatAd() {
            public String getCustomFormatId() { return "12031892"; }
            // Only the type and object assets are answered; every other asset name gives null.
            public CharSequence getText(String assetName) { return "type".equals(assetName) ? "pleiads" : "object".equals(assetName) ? "8801" : null; }
            public NativeAd.Image getImage(String assetName) { return null; }
            public void recordImpression() { impressions.add("impression"); }
            public void performClick(String assetName) { }
            public void destroy() { }
        };
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        InterstitialFragment adPage = InterstitialFragment.newInstance("/31695825/test/interstitiel");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, adPage).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects the ad page to place a PleiadsFragment as a child in native_container
        // once it receives a pleiads-type ad.
        PleiadsFragment pleiads = (PleiadsFragment) adPage.getChildFragmentManager().findFragmentById(fr.fentefen.ads.R.id.native_container);
        assertEquals(View.VISIBLE, adPage.getView().findViewById(fr.fentefen.ads.R.id.native_container).getVisibility());
        waitFor(() -> pleiads.getPleiads() != null);
        assertEquals(8801, pleiads.getPleiads().getId());
        // No impression is recorded while the ad page is hidden; making it visible records exactly
        // one.
        assertTrue(impressions.isEmpty());
        adPage.setFragmentVisible(true); // the reader swiped to the ad page
        assertEquals(1, impressions.size());
    }
}
