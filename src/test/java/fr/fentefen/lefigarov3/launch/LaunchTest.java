package fr.fentefen.lefigarov3.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.model.Configuration;
import fr.fentefen.lefigarov3.ui.activities.AdSplashscreenActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SplashActivity;
import fr.fentefen.lefigarov3.utils.AdsUtils;

/**
 * The start, as the launcher runs it: splash to the main screen's feed from the stand-in backend,
 * the splash's offline message then the menu's sections from the bundled configuration, the ad
 * splash of a served campaign, and the consent notice of a first start.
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

    /** No backend answers: every call goes through a proxy that is not there (until the test is over). */
    private static void networkDown(boolean down) {
        for (String scheme : new String[]{"http", "https"}) {
            if (down) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    @After
    public void networkBack() {
        networkDown(false);
    }

    /**
     * A sandbox of its own (its config matches no class: it only tells it apart), so nothing that
     * tests before stored or connected is this start's: no sections and no open connection.
     */
    @Test
    @Config(instrumentedPackages = "fr.fentefen.lefigarov3.launch.firststart")
    public void offlineFirstStartShowsTheNoConnectionMessageThenTheBundledSections() throws Exception {
        networkDown(true);
        Context context = RuntimeEnvironment.getApplication();
        // The configuration and campaigns are static: those of another test (ad splash on) are not this start's
        CommonsBase.sConfiguration = CommonsLowerBase.sGson.fromJson("{}", Configuration.class);
        AdsCommons.sAdSplashCampaigns.clear();
        // Material's snackbar queue is one static object: a snackbar an earlier test left on screen
        // would keep this one waiting
        java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
        // Every screen's connectivity service answers from the same network info: it goes down
        shadowOf(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo())
                .setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // The message says whether the sections were ever downloaded: either one is the offline splash
        String download = context.getString(R.string.splash_no_connection_download).replaceAll("<[^>]*>", "");
        String refresh = context.getString(R.string.splash_no_connection_refresh).replaceAll("<[^>]*>", "");
        // The snackbar's text is on the splash from the start; it becomes visible as it slides in
        Predicate<Activity> showsMessage = activity -> activity instanceof SplashActivity
                && (allTexts(activity.getWindow().getDecorView()).contains(download)
                || allTexts(activity.getWindow().getDecorView()).contains(refresh));

        AppLauncher launcher = new AppLauncher();
        Activity screen = launcher.launch(showsMessage, 3000);

        assertTrue(allTexts(screen.getWindow().getDecorView()).toString(), showsMessage.test(screen));

        // Then the main screen, whose menu lists the sections of the bundled configuration
        Map<?, ?> bundled = CommonsLowerBase.sGson.fromJson(new String(Files.readAllBytes(Paths.get("src/main/assets/configuration.json")), StandardCharsets.UTF_8), Map.class);
        List<Object> sections = new ArrayList<>();
        for (Object section : (List<?>) bundled.get("sections")) {
            if (Boolean.TRUE.equals(((Map<?, ?>) section).get("visibleInMenu"))) {
                sections.add(((Map<?, ?>) section).get("name"));
            }
        }
        Activity main = launcher.runUntil(activity -> activity instanceof MainActivity, 10000);
        main.findViewById(R.id.main_tab_menu).performClick();
        Predicate<Activity> listsSections = activity -> AppLauncher.texts(activity.getWindow().getDecorView()).containsAll(sections);
        screen = launcher.runUntil(listsSections, 10000);
        assertTrue(sections + " " + AppLauncher.texts(screen.getWindow().getDecorView()), !sections.isEmpty() && listsSections.test(screen));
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

    private static List<String> allTexts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
