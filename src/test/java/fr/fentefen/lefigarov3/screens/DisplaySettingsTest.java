/*
 * Runs the night-mode and font-size settings fragments inside a bare FragmentActivity and checks,
 * through UtilsBase, that a tapped choice is applied and also stored for later reads. Each test
 * hosts its fragment with show, clicks an option view by id, then reads the effect back.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.settings.FontSizeFragment;
import fr.fentefen.lefigarov3.ui.fragments.settings.NightModeFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Night mode and text size chosen in the settings are applied and stored where the article screen
 * reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    /**
     * Hosts the fragment in a plain FragmentActivity through the shared fragment-host layout.
     * commitNow creates the fragment's views before show returns, so callers can use findViewById
     * on the host at once.
     */
    private FragmentActivity show(Fragment fragment) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.setContentView(R.layout.activity_fragment_host);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        return host;
    }

    @Test
    public void nightModeAlwaysIsAppliedAndKept() {
        FragmentActivity host = show(NightModeFragment.newInstance());

        host.findViewById(R.id.night_mode_always).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // the application applies the stored choice at the next start
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The default was just forced to MODE_NIGHT_NO, so MODE_NIGHT_YES can only come back if
        // setNightMode reads the choice the click stored.
        UtilsBase.setNightMode(host);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void bigTextIsTheSizeArticlesUse() {
        FragmentActivity host = show(FontSizeFragment.newInstance());

        host.findViewById(R.id.font_size_big).performClick();

        // The big option must store index 2, the value getFontSizeIndex returns for the article
        // text size.
        assertEquals(2, UtilsBase.getFontSizeIndex(host));
    }
}
