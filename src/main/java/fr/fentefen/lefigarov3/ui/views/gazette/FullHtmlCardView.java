/*
 * HTML slide: a WebView with JavaScript enabled, filling the content and loading the media's
 * source code as UTF-8 HTML with no base URL. The fixed id lets other code find the web view
 * inside the card.
 */
package fr.fentefen.lefigarov3.ui.views.gazette;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;

/**
 * An HTML slide: its source code in a web view (id webview, destroyed by GazetteFragment).
 */
public class FullHtmlCardView extends DefaultCardView {

    public FullHtmlCardView(Context context) {
        super(context);
    }

    @Override
    protected void setContent(ViewGroup content, GazetteSlide slide) {
        WebView webView = new WebView(getContext());
        // The card layout comes from the gazette module, so the shared R.id.webview lets the web
        // view be found by id.
        webView.setId(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        content.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadDataWithBaseURL(null, slide.getMedia().getSourceCode(), "text/html", "utf-8", null);
    }
}
