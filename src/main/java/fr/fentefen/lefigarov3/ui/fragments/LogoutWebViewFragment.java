/*
 * Logs the user out of the web session by loading the server's logout page in a WebView. The host
 * activity closes at the first navigation that page tries to make. The fragment reuses the login
 * layout with its toolbar and close button, and keeps no arguments or state. The WebView follows
 * the fragment's lifecycle: it is resumed in onStart, paused in onStop and destroyed with the
 * view.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class LogoutWebViewFragment extends BaseFragment implements View.OnClickListener {

    private final String ACTION_LOGOUT = "logout";
    private WebView mWebView;

    public static LogoutWebViewFragment newInstance() {
        LogoutWebViewFragment fragment = new LogoutWebViewFragment();

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getLifecycleActivity().getLayoutInflater().inflate( R.layout.fragment_login_webview, container, false );

        View toolbar = rootView.findViewById( R.id.toolbar );
        // When hasKitKat is true, the toolbar is padded by the status bar height and grown by the
        // same amount, so its content sits below the status bar.
        if(UtilsBase.hasKitKat()) {
            toolbar.setPadding( 0, UtilsBase.getStatusBarHeight( getLifecycleActivity() ), 0, 0 );
            ((ViewGroup.MarginLayoutParams)toolbar.getLayoutParams()).height = UtilsBase.getStatusBarHeight( getLifecycleActivity() ) + getResources().getDimensionPixelSize( R.dimen.toolbar_default_height );
        }
        rootView.findViewById( R.id.close ).setOnClickListener( this );

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());

        String server = CommonsBase.AGORA_CONNECT_SERVER;

        // Every URL the page tries to open, such as a redirect after logout, finishes the activity
        // instead of loading.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                getLifecycleActivity().finish();
                return true;
            }
        });

        String logoutUrl = server + ACTION_LOGOUT;
        mWebView.loadUrl(logoutUrl);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Resuming here and pausing in onStop keeps the WebView's activity tied to whether the
        // fragment is started.
        mWebView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebView.onPause();
    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        restoreState(arguments);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        // The close button finishes the activity whether or not the logout page has finished
        // loading.
        if (v.getId() == R.id.close) {
            getLifecycleActivity().finish();
        }
    }
}
