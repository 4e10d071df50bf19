/*
 * Runs the app's ad code with the Ad Manager SDK under test, where requests are never filled, and
 * with custom ads built by hand. The banner and interstitial tests check that the failure reaches
 * the caller or host and nothing is shown. The custom-ad tests check that a "pleiads" ad either
 * opens PleiadsActivity with the ad's object as page id or goes to a listener instead of being
 * drawn as a card. HostActivity and CustomAd record what the code under test tells them, and the
 * assertions read those lists.
 */
package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.helpers.MainInterstitialHost;
import fr.fentefen.lefigarov3.utils.AdsUtils;

/**
 * The app's ad code against the Ad Manager stand-in, which never fills: the failure reaches the
 * hosts and the app goes on; a "pleiads" custom ad opens the Pleiads page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class AdsFlowTest {

    /** A host screen of the main interstitial that notes what it is told. */
    public static class HostActivity extends Activity implements MainInterstitialHost {
        /**
         * Calls are kept in order with the failure flag written out as text, so one list
         * comparison checks both order and flag.
         */
        final List<String> told = new ArrayList<>();

        @Override
        public void interstitialDisplayed() {
            told.add("displayed");
        }

        @Override
        public void interstitialFailed(boolean fromBackgroundDownload) {
            told.add("failed " + fromBackgroundDownload);
        }
    }

    /** A custom-format ad as the Ad Manager SDK would deliver it. */
    static class CustomAd implements NativeCustomFormatAd {
        /**
         * Maps asset names to texts; getText returns null for any name missing from the map.
         */
        final Map<String, String> texts;
        /**
         * Asset names passed to performClick, in call order.
         */
        final List<String> clicks = new ArrayList<>();

        CustomAd(Map<String, String> texts) {
            this.texts = texts;
        }

        public String getCustomFormatId() { return "12031892"; }
        public CharSequence getText(String assetName) { return texts.get(assetName); }
        public NativeAd.Image getImage(String assetName) { return null; }
        public void recordImpression() { }
        public void performClick(String assetName) { clicks.add(assetName); }
        public void destroy() { }
    }

    @Test
    public void unfilledBannerTellsItsHostAndStaysHidden() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View holder = LayoutInflater.from(activity).inflate(R.layout.view_combined_ads_small, null);
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] failed = {false};

        // The lambda is the failure callback that the unfilled request must call.
        AdsManager.initializeAndLoadAd(activity, holder, AdsUtils.getAdsBlocId(AdsUtils.getDefaultAdsId(), 1), 1, null,
                "https://www.news.example/golf/", () -> failed[0] = true, new LifecycleAdHandler(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(failed[0]);
        // After the failure the banner stays hidden and no ad view is added to its container.
        assertEquals(View.GONE, holder.findViewById(R.id.combined_ads_banner).getVisibility());
        assertEquals(0, ((ViewGroup) holder.findViewById(R.id.banner_container)).getChildCount());
        // The first debug entry records the failure through onAdRequestFailed.
        assertTrue(AdsCommons.sDebugInfoList.get(0).getString().contains("Method: onAdRequestFailed"));
    }

    @Test
    public void unfilledInterstitialLetsItsHostGoOn() {
        // The static flag is cleared because it persists between tests run in one JVM.
        MainInterstitial.sAdSplashScreenWasShown = false;
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        MainInterstitial interstitial = new MainInterstitial(host);
        interstitial.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        // The first start reports a failed load with the flag true.
        assertEquals(List.of("failed true"), host.told);

        // Enough articles swiped without an ad: the next start asks again
        AdsCommons.sNoSwipeAdsCounter = CommonsBase.sConfiguration.getNoSwipeNexusCounter();
        // Setting the counter to the configured threshold is what makes the next start request
        // again; the stop and start pair imitates the host leaving and returning.
        interstitial.onStop();
        interstitial.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed true", "failed false"), host.told);
        // The second failure carries false, and the counter is back to zero once the new request
        // is made.
        assertEquals(0, AdsCommons.sNoSwipeAdsCounter);
    }

    @Test
    public void pleiadsCustomAdClickOpensThePleiadsPage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewGroup card = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_custom_native_ads_small, null);
        // Type pleiads with object 8801 marks the ad for the Pleiads page, and Headline fills the
        // title.
        CustomAd ad = new CustomAd(Map.of("type", "pleiads", "object", "8801", "Headline", "Quel parcours pour vous ?"));

        AdsManager.fillNativeCustomAd(ad, card, ImageView.ScaleType.CENTER_CROP);
        assertEquals("Quel parcours pour vous ?", ((TextView) card.findViewById(R.id.native_ads_title)).getText().toString());
        // The click is passed to the ad as asset Button, then PleiadsActivity is started with the
        // object as pleiads_id.
        card.findViewById(R.id.native_ads_clickable).performClick();

        assertEquals(List.of("Button"), ad.clicks);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PleiadsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("8801", opened.getStringExtra("pleiads_id"));
    }

    @Test
    public void forwardedPleiadsAdGoesToTheListenerAndOtherAdsToACard() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View holder = LayoutInflater.from(activity).inflate(R.layout.view_combined_ads_big, null);
        List<String> pleiads = new ArrayList<>();
        // The lambda is the listener that collects the ids of pleiads ads; holder supplies
        // native_container for any other ad.
        CustomFormatAdLoadedForwarder forwarder = new CustomFormatAdLoadedForwarder(new AdManagerAdRequest.Builder().build(), "unit", 0, null, activity,
                new LifecycleAdHandler(), (id, ad) -> pleiads.add(id), holder, 2);

        // A pleiads ad goes only to the listener and adds nothing to the card container.
        forwarder.onCustomFormatAdLoaded(new CustomAd(Map.of("type", "pleiads", "object", "8801")));
        assertEquals(List.of("8801"), pleiads);
        assertEquals(0, ((ViewGroup) holder.findViewById(R.id.native_container)).getChildCount());

        // An ad of any other type leaves the listener untouched and is drawn as one card, which
        // makes the container visible.
        forwarder.onCustomFormatAdLoaded(new CustomAd(Map.of("type", "other", "Headline", "Balles")));
        assertEquals(1, pleiads.size());
        assertEquals(View.VISIBLE, holder.findViewById(R.id.native_container).getVisibility());
        assertEquals(1, ((ViewGroup) holder.findViewById(R.id.native_container)).getChildCount());
    }
}
