package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.ui.fragments.settings.SettingsFragment;

/**
 * The consent notice opened again from the settings: the consent library loads the notice from the
 * stand-in collector (stubs/server) and shows it, even though consent was given before.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentNoticeTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsEntryShowsTheNotice() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.setContentView(R.layout.activity_fragment_host);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, SettingsFragment.Companion.newInstance()).commitNow();

        host.findViewById(R.id.settings_gprd).performClick();

        Intent load = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("com.fenmelio.appconsent.ui.ui.load.LoadActivity", load.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity((Class<Activity>) Class.forName(load.getComponent().getClassName()), load).setup().get();
        for (int i = 0; i < 100 && !loading.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loading.isFinishing());
        assertEquals("com.fenmelio.appconsent.ui.ui.notice.NoticeActivity", shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
