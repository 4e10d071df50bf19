package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.workers.AdSplashWorker;
import fr.fentefen.lefigarov3.ui.activities.AdSplashscreenActivity;
import fr.fentefen.lefigarov3.utils.AdsUtils;

/**
 * The ad splash: the worker takes the campaigns of the stand-in backend (stubs/server) and their
 * files, then the ad splash screen shows the image and goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class AdSplashTest {

    @Test
    public void backendCampaignIsDownloadedThenShownAndTheSplashGoesOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));

        // One JVM runs every test: the 4-hour gap an earlier test's application left in memory is not this process's
        Field lastDownload = AdSplashWorker.class.getDeclaredField("lastTimeOfDownload");
        lastDownload.setAccessible(true);
        lastDownload.setLong(null, 0);
        AdSplashWorker.Companion.scheduleWork();
        shadowOf(Looper.getMainLooper()).idle();

        // The ended campaign is left out; the current one's image is saved under its id
        assertEquals(1, AdsCommons.sAdSplashCampaigns.size());
        assertEquals(31, AdsCommons.sAdSplashCampaigns.get(0).getId());
        assertTrue(new File(context.getDir("ads", Context.MODE_PRIVATE), "31/balles-portrait.png").length() > 0);
        AdsCommons.sAdSplashCampaigns.clear();
        AdsUtils.loadAdCampaigns(context);
        assertTrue(AdsUtils.isThereValidAdSplashCampaign());

        ActivityController<AdSplashscreenActivity> controller = Robolectric.buildActivity(AdSplashscreenActivity.class).setup();
        AdSplashscreenActivity screen = controller.get();
        assertFalse(screen.isFinishing());
        assertNotNull(((ImageView) screen.findViewById(R.id.ad_splashscreen_image)).getDrawable());
        assertTrue(MainInterstitial.sAdSplashScreenWasShown);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSplashscreenActivity.Companion.getIMAGE_DISPLAY_TIME()));
        assertTrue(screen.isFinishing());
    }
}
