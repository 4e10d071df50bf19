/*
 * Hosts FaqContactFragment in a bare FragmentActivity and clicks its FAQ entry. It then takes the
 * intent that click started and builds the WebViewActivity from it, to check the URL its web view
 * loaded. Robolectric records started activities instead of launching them, so the second screen
 * is built by hand from the recorded intent.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.activities.WebViewActivity;
import fr.fentefen.lefigarov3.ui.fragments.settings.FaqContactFragment;

/**
 * Help: the FAQ entry opens the in-app browser on the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void faqOpensTheHelpPageInTheBrowserScreen() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The fragment transaction below needs a view with id fragment_container, which this
        // layout supplies.
        host.setContentView(R.layout.activity_fragment_host);
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FaqContactFragment.Companion.newInstance("parameters")).commitNow();

        host.findViewById(R.id.faq_contact_faq).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://help.example/hc/fr/articles/360009506917", shadowOf(webView).getLastLoadedUrl());
    }
}
