package fr.fentefen.lefigarov3.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.activities.AdSplashscreenActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SplashActivity;
import fr.fentefen.lefigarov3.utils.AdsUtils;

/**
 * The start, as the launcher runs it: splash to the main screen's feed from the stand-in backend,
 * the ad splash of a served campaign, and the consent notice of a first start (the offline start:
 * OfflineStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @BeforeClass
    public static void answersOnMainThread() {
        AppLauncher.answersOnMainThread();
    }

    @Test
    public void startReachesTheHomeFeedFromTheBackend() throws Exception {
        Activity screen = new AppLauncher().launchPastNotice(AppLauncher::showsFeed, 60000);

        assertTrue(screen instanceof MainActivity);
        List<String> texts = AppLauncher.texts(screen.getWindow().getDecorView());
        String served = new String(Files.readAllBytes(Paths.get("stubs/data/resources.json")), StandardCharsets.UTF_8);
        boolean showsServedTitle = false;
        for (String text : texts) {
            Matcher title = Pattern.compile("\"headline\": *\"" + Pattern.quote(text.trim()) + "\"").matcher(served);
            showsServedTitle |= text.trim().length() > 3 && title.find();
        }
        assertTrue("texts shown: " + texts, showsServedTitle);
        // Cards of items with no video duration show none
        assertFalse(texts.toString(), texts.contains("0:00"));
    }

    /**
     * A new process, as on a device: a sandbox of its own (its instrumentation differs by a package
     * that holds nothing), without the WorkManager (bound to their application), the worker's 4-hour
     * gap, the configuration and the campaigns that earlier tests' applications left in memory.
     */
    @Test
    @Config(instrumentedPackages = "fr.fentefen.lefigarov3.launch.newprocess")
    public void servedCampaignShowsTheAdSplashOnTheNextLaunch() throws Exception {
        AppLauncher first = new AppLauncher();
        first.launchPastNotice(AppLauncher::showsFeed, 60000);
        // The configuration (its ad splash switch on) and the served campaign's image come in the background
        first.runUntil(activity -> CommonsBase.sConfiguration.isUseAdSplashscreen() && AdsUtils.isThereValidAdSplashCampaign(), 30000);

        AppLauncher second = new AppLauncher();
        Activity screen = second.launch(activity -> activity instanceof AdSplashscreenActivity, 10000);
        assertTrue(screen instanceof AdSplashscreenActivity);
        assertNotNull(((ImageView) screen.findViewById(R.id.ad_splashscreen_image)).getDrawable());
        assertTrue(AppLauncher.showsFeed(second.runUntil(AppLauncher::showsFeed, 60000)));
    }

    /**
     * The splash's time runs out while it is paused but not stopped (another window has the focus):
     * it goes on to the main screen once it resumes. A sandbox of its own: no campaign of an earlier
     * start turns this one into the ad splash.
     */
    @Test
    @Config(instrumentedPackages = "fr.fentefen.lefigarov3.launch.pausedsplash")
    public void splashPausedWhenItsTimeRunsOutGoesOnWhenResumed() throws Exception {
        AppLauncher.installProviders();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        splash.resume();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void firstStartAsksForConsentOnceAndARefusalOptsOutOfTaboola() throws Exception {
        AppLauncher first = new AppLauncher();
        assertTrue(AppLauncher.showsNotice(first.launch(AppLauncher::showsNotice, 60000)));
        // Refuse all, then close: the feed, and Taboola is told the reader opted out
        assertTrue(AppLauncher.showsFeed(first.runUntil(first.pastNotice(AppLauncher::showsFeed), 60000)));
        List<ShadowLog.LogItem> taboola = ShadowLog.getLogsForTag("TaboolaApi");
        assertTrue(taboola.toString(), taboola.get(taboola.size() - 1).msg.contains("user.opt_out=true"));

        // The choice is kept: a relaunch goes straight to the feed
        Activity screen = new AppLauncher().launch(activity -> AppLauncher.showsFeed(activity)
                || activity.getClass().getName().startsWith("com.fenmelio.appconsent."), 60000);
        assertTrue(screen.getClass().getName(), AppLauncher.showsFeed(screen));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
