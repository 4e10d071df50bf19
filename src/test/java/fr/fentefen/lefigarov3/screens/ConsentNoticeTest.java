package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fenmelio.appconsent.core.api.AppConsentServiceFactory;
import com.fenmelio.appconsent.core.di.CoreInjector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.settings.SettingsFragment;

/**
 * The consent notice opened again from the settings: the consent library loads the notice from the
 * stand-in collector (stubs/server) and shows it, even though consent was given before. Accepting
 * all there turns the app's allowances on, refusing all turns them off.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentNoticeTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
        // the library's own client: a test before may have left its test collector in its place
        CoreInjector.setHttpClientFactory(AppConsentServiceFactory.INSTANCE::createClient);
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** From the settings entry to the notice, through the load screen; there the button given is tapped. */
    @SuppressWarnings("unchecked")
    private static void choose(FragmentActivity host, int button) throws Exception {
        host.findViewById(R.id.settings_gprd).performClick();

        Intent load = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("com.fenmelio.appconsent.ui.ui.load.LoadActivity", load.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity((Class<Activity>) Class.forName(load.getComponent().getClassName()), load).setup().get();
        waitUntilFinishing(loading);
        Intent notice = shadowOf(loading).getNextStartedActivity();
        assertEquals("com.fenmelio.appconsent.ui.ui.notice.NoticeActivity", notice.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity((Class<Activity>) Class.forName(notice.getComponent().getClassName()), notice).setup().get();
        shown.findViewById(button).performClick();
        waitUntilFinishing(shown);
    }

    @Test
    public void settingsEntryShowsTheNoticeWhoseChoicesSetTheAllowances() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.setContentView(R.layout.activity_fragment_host);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, SettingsFragment.Companion.newInstance()).commitNow();

        choose(host, com.fenmelio.appconsent.ui.R.id.button_accept_all);
        assertTrue(StatsManager.sCanUseKrux && StatsManager.sCanUseAmazon && StatsManager.sCanUseFacebook
                && StatsManager.sCanUseAdjust && StatsManager.sCanUseTaboola);
        assertEquals("0", StatsManager.sAdConsentValue);

        choose(host, com.fenmelio.appconsent.ui.R.id.button_deny_all);
        assertFalse(StatsManager.sCanUseKrux || StatsManager.sCanUseAmazon || StatsManager.sCanUseFacebook
                || StatsManager.sCanUseAdjust || StatsManager.sCanUseTaboola);
        assertEquals("1", StatsManager.sAdConsentValue);
    }
}
