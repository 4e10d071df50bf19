package fr.fentefen.lefigarov3.data.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.fenmelio.appconsent.FakeCollector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK allowances follow the consent choice the consent library stored (its IAB TCF purposes),
 * as StatsManager reads it when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlagsTest {

    /**
     * The consent library that StatsManager starts talks to the test collector.
     */
    @BeforeClass
    public static void collector() {
        new FakeCollector().install();
    }

    private void startWithStoredPurposes(Application app, String purposeConsents) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", purposeConsents).commit();
        StatsManager.initialize(app);
    }

    @Test
    public void allowanceFlagsFollowTheStoredChoice() {
        Application app = RuntimeEnvironment.getApplication();

        // Purposes 2 and 3 only: Krux and Amazon, not Facebook, Adjust or Taboola; ads stay non-personalised
        startWithStoredPurposes(app, "01100");
        assertTrue(StatsManager.sCanUseKrux && StatsManager.sCanUseAmazon);
        assertFalse(StatsManager.sCanUseFacebook || StatsManager.sCanUseAdjust || StatsManager.sCanUseTaboola);
        assertEquals("1", StatsManager.sAdConsentValue);

        // Every purpose
        startWithStoredPurposes(app, "11111");
        assertTrue(StatsManager.sCanUseKrux && StatsManager.sCanUseFacebook && StatsManager.sCanUseAdjust && StatsManager.sCanUseTaboola);
        assertEquals("0", StatsManager.sAdConsentValue);

        // Purpose 3 refused: Krux and Amazon stop
        startWithStoredPurposes(app, "11011");
        assertFalse(StatsManager.sCanUseKrux || StatsManager.sCanUseAmazon || StatsManager.sCanUseTaboola);
        assertTrue(StatsManager.sCanUseFacebook);
    }
}
