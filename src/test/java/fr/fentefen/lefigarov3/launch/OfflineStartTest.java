package fr.fentefen.lefigarov3.launch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SplashActivity;

/**
 * An offline first start, as the launcher runs it: the splash's offline message, then the menu's
 * sections from the bundled configuration. A sandbox of its own (its config matches no class: it
 * only tells it apart), so nothing that tests before stored or connected is this start's, and the
 * network is down before its application is created (no download in the background gets through).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "fr.fentefen.lefigarov3.launch.firststart")
public class OfflineStartTest {

    @BeforeClass
    public static void networkDown() {
        AppLauncher.answersOnMainThread();
        networkDown(true);
    }

    @AfterClass
    public static void networkBack() {
        networkDown(false);
    }

    /** No backend answers: every call goes through a proxy that is not there. */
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

    @Test
    public void offlineFirstStartShowsTheNoConnectionMessageThenTheBundledSections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
