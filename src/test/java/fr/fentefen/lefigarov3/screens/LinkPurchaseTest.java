package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.ui.activities.LoginCreateSubscriptionActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Linking a stored store purchase to an account: the account stand-in (stubs/server) validates no
 * purchase, so the screen closes without opening the account page and nobody becomes premium.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPurchaseTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
    }

    @Test
    public void refusedPurchaseClosesTheScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE).edit()
                .putString("com.fenbelix.figarogolf.settings.subscription_token", "store-purchase-token").commit();
        LoginCreateSubscriptionActivity link = Robolectric.buildActivity(LoginCreateSubscriptionActivity.class,
                new Intent().putExtra("login_from", 5)).setup().get();

        for (int i = 0; i < 100 && !link.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(link.isFinishing());
        assertFalse(UtilsBase.isPremium());
    }
}
