package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import fr.fentefen.lefigarov3.AgoraCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.activities.LoginCreateSubscriptionActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Linking a stored store purchase to an account: the account stand-in (stubs/server) validates no
 * purchase, so the screen closes without opening the account page and nobody becomes premium.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class LinkPurchaseTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
        AppLauncher.answersOnMainThread();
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

    @Test
    public void closingBeforeTheSignInCodeIsExchangedKeepsTheAppRunning() throws Exception {
        ActivityController<LoginCreateSubscriptionActivity> link = Robolectric.buildActivity(LoginCreateSubscriptionActivity.class,
                new Intent().putExtra("login_from", 5)).setup();
        WebView webView = link.get().findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // the account pages hand back to the screen, which asks for a code with a state of its own
        client.shouldOverrideUrlLoading(webView, AgoraCommons.INSTANCE.getRedirectUri() + "login");
        String state = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("state");
        // the code comes back once used already (the server refuses it), and the reader closes the screen meanwhile
        client.shouldOverrideUrlLoading(webView, AgoraCommons.INSTANCE.getRedirectUri() + "callback?code=used-code&state=" + state);
        link.get().findViewById(R.id.close).performClick();
        link.pause().stop().destroy();

        ArticleScreens.waitFor(() -> false);
        // the refused code signs nobody in, and its answer finds the screen gone without failing
        assertNull(CommonsBase.sAgoraToken);
    }
}
