package fr.fentefen.lefigarov3.data.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.fenmelio.appconsent.FakeCollector;
import com.fenmelio.appconsent.core.model.ConsentStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import fr.fentefen.lefigarov3.CommonsBase;

/**
 * The SDK allowances follow the consent the user stores through the consent library: its IAB TCF
 * purposes are read back by StatsManager when the library reports the change.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlagsTest {

    private void choose(Map<Integer, ConsentStatus> consents) {
        boolean[] done = {false};
        CommonsBase.sAppConsent.setConsentableConsents(consents, () -> { done[0] = true; return kotlin.Unit.INSTANCE; },
                error -> { throw new AssertionError(error); });
        FakeCollector.Companion.idleUntil(() -> done[0]);
    }

    /**
     * The consent library of the application (made by StatsManager at its start) talks to the test collector.
     */
    @BeforeClass
    public static void collector() {
        new FakeCollector().install();
    }

    @Test
    public void allowanceFlagsFollowTheStoredChoice() {
        Application app = RuntimeEnvironment.getApplication();
        // The notice is in once the library has stored the state of its five purposes
        FakeCollector.Companion.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_PurposeConsents", "").length() == 5);

        // Purposes 2 and 3 only: Krux and Amazon, not Facebook, Adjust or Taboola; ads stay non-personalised
        Map<Integer, ConsentStatus> consents = new HashMap<>();
        for (int purpose = 1; purpose <= 5; purpose++) {
            consents.put(purpose, purpose == 2 || purpose == 3 ? ConsentStatus.ALLOWED : ConsentStatus.DISALLOWED);
        }
        choose(consents);
        assertTrue(StatsManager.sCanUseKrux && StatsManager.sCanUseAmazon);
        assertFalse(StatsManager.sCanUseFacebook || StatsManager.sCanUseAdjust || StatsManager.sCanUseTaboola);
        assertEquals("1", StatsManager.sAdConsentValue);

        // Then everything
        for (int purpose = 1; purpose <= 5; purpose++) {
            consents.put(purpose, ConsentStatus.ALLOWED);
        }
        choose(consents);
        assertTrue(StatsManager.sCanUseFacebook && StatsManager.sCanUseAdjust && StatsManager.sCanUseTaboola);
        assertEquals("0", StatsManager.sAdConsentValue);
    }
}
