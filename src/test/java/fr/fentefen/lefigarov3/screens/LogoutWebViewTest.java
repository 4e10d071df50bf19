/*
 * Opens LogoutWebViewActivity and checks two things. Its WebView first loads the logout path under
 * CommonsBase.AGORA_CONNECT_SERVER, and the activity finishes as soon as its WebViewClient is
 * asked about the next navigation.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.LogoutWebViewActivity;

/**
 * Logging out: the SSO logout page opens, and the screen closes on the first navigation after it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutWebViewTest {

    @Test
    public void opensLogoutPageAndClosesOnRedirect() {
        LogoutWebViewActivity activity = Robolectric.setupActivity(LogoutWebViewActivity.class);
        WebView webView = activity.findViewById(fr.fentefen.base.R.id.webview);

        assertEquals(CommonsBase.AGORA_CONNECT_SERVER + "logout", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // Any URL will do. The client must claim the navigation by returning true, so the WebView
        // does not load it, and it must finish the activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://site.example/"));
        assertTrue(activity.isFinishing());
    }
}
