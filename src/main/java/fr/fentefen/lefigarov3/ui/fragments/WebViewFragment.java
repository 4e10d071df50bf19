/*
 * Opens a URL in a full-screen WebView with a close button and back and forward arrows, reading
 * the URL and a type label from its arguments. The arrows follow the WebView history through
 * doUpdateVisitedHistory. A stat for the type is sent when the view is created, and one for the
 * URL's host on every start. The WebView is resumed and paused with onStart and onStop and
 * destroyed with the view.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private String mUrl;
    private String mType;
    private WebView mWebView;
    private View mLeftArrow;
    private View mRightArrow;

    public static WebViewFragment newInstance(String url, String type) {
        final Bundle b = new Bundle();

        b.putString("url", url);
        b.putString("type", type);

        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Override this if you have custom layout.
     *
     * @return Layout ID to be inflated.
     */
    protected int getLayoutId() {
        // A replacing layout must still contain the toolbar, close, left, right and webview ids,
        // since onCreateView looks them up directly.
        return R.layout.fragment_webview;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Close acts as the back button; the arrows move through history only when the WebView
        // allows it.
        if (id == R.id.close) {
            getLifecycleActivity().onBackPressed();
        } else if (id == R.id.left) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (id == R.id.right) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = getLifecycleActivity().getLayoutInflater().inflate(getLayoutId(), container, false);

        //Toolbar
        final View toolbar = view.findViewById(R.id.toolbar);

        // Pads the toolbar by the status-bar height and grows it by the same amount, e.g. 24 + 56
        // px, so its content sits below the status bar.
        if (UtilsBase.hasKitKat()) {
            toolbar.setPadding(0, UtilsBase.getStatusBarHeight(getLifecycleActivity()), 0, 0);

            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            layoutParams.height = UtilsBase.getStatusBarHeight(getLifecycleActivity()) + getResources().getDimensionPixelSize(R.dimen.toolbar_default_height);
        }

        mLeftArrow = view.findViewById(R.id.left);
        mRightArrow = view.findViewById(R.id.right);

        view.findViewById(R.id.close).setOnClickListener(this);
        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);

        mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // Re-evaluated after each history change, so the arrows are enabled only when a
                // move is possible.
                mLeftArrow.setEnabled(mWebView.canGoBack());
                mRightArrow.setEnabled(mWebView.canGoForward());
            }
        });
        mWebView.loadUrl(mUrl);

        //Stats for the opened type
        if (getLifecycleActivity() != null && !TextUtils.isEmpty(mType)) {
            final Map<String, Object> mapStats = new HashMap<>();
            mapStats.put("type", mType);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_EXTERNAL_LINK, mapStats);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        mWebView.onResume();

        //Stats for the opened host
        if (!TextUtils.isEmpty(mUrl)) {
            try {
                // A malformed URL throws and is ignored, so no host stat is sent; the stat is sent
                // again on each start.
                final URL url = new URL(mUrl);

                if (!TextUtils.isEmpty(url.getHost()) && getLifecycleActivity() != null) {
                    final Map<String, Object> mapStats = new HashMap<>();
                    mapStats.put("url", url.getHost());
                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_OPEN_WEBVIEW, mapStats);
                }
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mWebView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the view hierarchy goes, so the WebView cannot be used after this
        // point.
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    protected void populateArguments(Bundle args) {
        restoreState(args);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Same keys as newInstance; both fields can be null if absent.
        mUrl = savedInstanceState.getString("url");
        mType = savedInstanceState.getString("type");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("url", mUrl);
        outState.putString("type", mType);
    }
}
