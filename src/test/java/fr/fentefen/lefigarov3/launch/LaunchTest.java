package fr.fentefen.lefigarov3.launch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * the splash's offline message, and the ad splash of a stored campaign.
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
        Activity screen = new AppLauncher().launch(AppLauncher::showsFeed, 60000);

        assertTrue(screen instanceof MainActivity);
        List<String> texts = AppLauncher.texts(screen.getWindow().getDecorView());
        String served = new String(Files.readAllBytes(Paths.get("stubs/data/resources.json")), StandardCharsets.UTF_8);
        boolean showsServedTitle = false;
        for (String text : texts) {
            Matcher title = Pattern.compile("\"headline\": *\"" + Pattern.quote(text.trim()) + "\"").matcher(served);
            showsServedTitle |= text.trim().length() > 3 && title.find();
        }
        assertTrue("texts shown: " + texts, showsServedTitle);
    }

    @Test
    public void offlineSplashShowsTheNoConnectionMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The configuration is static: the one another test set (ad splash on) is not this start's
        CommonsBase.sConfiguration = CommonsLowerBase.sGson.fromJson("{}", Configuration.class);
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

        Activity screen = new AppLauncher().launch(showsMessage, 3000);

        assertTrue(allTexts(screen.getWindow().getDecorView()).toString(), showsMessage.test(screen));
    }

    @Test
    public void storedValidCampaignShowsTheAdSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getDir("ads", Context.MODE_PRIVATE), "7");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "poster.png"))) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long now = System.currentTimeMillis();
        context.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit()
                .putString("com.fenbelix.figarogolf.data.ad_splashscreen_campaigns", "[{\"id\":7,\"name\":\"Open\",\"startDate\":" + (now - 60000)
                        + ",\"endDate\":" + (now + 3600000) + ",\"assets\":[{\"url\":\"https://static.example/ads/poster.png\",\"resourceName\":\"poster.png\","
                        + "\"adType\":\"image\",\"md5\":\"\",\"isDownloaded\":true}]}]")
                .commit();
        AdsUtils.loadAdCampaigns(context);
        CommonsBase.sConfiguration = CommonsLowerBase.sGson.fromJson("{\"useAdSplashscreen\":true}", Configuration.class);

        Activity screen = new AppLauncher().launch(activity -> activity instanceof AdSplashscreenActivity, 5000);

        assertTrue(screen instanceof AdSplashscreenActivity);
        assertNotNull(((ImageView) screen.findViewById(R.id.ad_splashscreen_image)).getDrawable());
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
