/*
 * Signs the user in through a web page in a WebView and turns the returned authorization code into
 * stored tokens. onCreateView first loads the server's logout page, and the WebViewClient then
 * watches each URL. A navigation to the bare server address opens the login, register or
 * forgot-password page chosen by mType. A return to the redirect URI for that action starts the
 * authorization request with a fresh random state. The callback URL with a matching state triggers
 * the token request. Between onStart and onStop a local LOGIN broadcast with a user set records a
 * stat and closes the activity.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.AgoraCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.AgoraRestClient;
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.workers.AgoraLoginFromTokenWorker;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.commons.lang3.RandomStringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWebViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values for mType read from the "type" argument; TYPE_LOGIN_FROM_COMMENT opens the login page
     * with an extra type=comment parameter.
     */
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_FORGOT = 2;
    public static final int TYPE_LOGIN_FROM_COMMENT = 3;
    /**
     * Path used both to open the forgot-password page and to recognise that page's address when
     * the redirect arrives.
     */
    public final static String FORGOT_ACTION = "forgot-password";

    private final String ACTION_LOGOUT = "logout";
    private int mType = TYPE_LOGIN;
    /**
     * Passed unchanged to both stats calls and to the login worker.
     */
    private int mLoginFrom = 0;
    private WebView mWebView;
    private BroadcastReceiver mFeedbackReceiver;

    public static LoginWebViewFragment newInstance(int type, int loginFrom) {
        LoginWebViewFragment fragment = new LoginWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("login_from", loginFrom);
        fragment.setArguments(args);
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
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 Google");
        // Acts only when a user is set and the fragment still has a host, so a LOGIN broadcast
        // without a user leaves the page open.
        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("fenbelix.action.LOGIN")) {
                    if (CommonsBase.sUser != null) {
                        if (getLifecycleActivity() == null) return;

                        HashMap<String, Object> params = new HashMap<>();
                        params.put("login_from", mLoginFrom);
                        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_LOGIN_USER, params);
                        getLifecycleActivity().finish();
                    }
                }
            }

        };

        String server = CommonsBase.AGORA_CONNECT_SERVER;
        String action;
        // Unknown types fall to default and open the login page, as TYPE_LOGIN_FROM_COMMENT does.
        switch (mType) {
            case TYPE_LOGIN:
            default:
                action = "login";
                break;
            case TYPE_FORGOT:
                action = FORGOT_ACTION;
                break;
            case TYPE_LOGIN_FROM_COMMENT:
                action = "login";
                break;
            case TYPE_CREATE:
                action = "register";
                break;
        }
        mWebView.setWebViewClient(new WebViewClient() {

            // Holds the state sent with the authorization request and is empty until the first
            // request; the callback is accepted only when its state equals this value.
            private String state = "";


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                makeLog("Got: " + url);
                // Once the fragment has no view or no host, every URL loads normally.
                if (getView() == null || getLifecycleActivity() == null) {
                    makeLog("Default: " + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // With action "register", for example, the page opened is server +
                // "register?client=" + client + "&redirect_uri=" + redirect URI + "register".
                if(url.equals(server)) {
                    String startUrl = server + action + "?client=" + AgoraCommons.INSTANCE.getClient() + "&redirect_uri=" + AgoraCommons.INSTANCE.getRedirectUri() + action;
                    if(mType == TYPE_LOGIN_FROM_COMMENT) {
                        startUrl += "&type=comment";
                    }
                    makeLog(url);
                    mWebView.loadUrl(startUrl);
                    return true;
                } else if (url.equals(AgoraCommons.INSTANCE.getRedirectUri() + action) || url.equals(AgoraCommons.INSTANCE.getRedirectUri() + action + "#_=_") || url.equals(AgoraCommons.INSTANCE.getRedirectUri() + action + "#")) {
                    
                    // This branch runs on a return to the redirect URI for the action, either bare
                    // or ending in "#_=_" or "#". With no host the URL loads normally.
                    if (getLifecycleActivity() != null) {
                        // If the page that led here was the forgot-password page, with or without
                        // type=comment, the activity just closes instead of requesting
                        // authorization.
                        if(view.getOriginalUrl().equals(server + FORGOT_ACTION + "?redirect_uri=" + AgoraCommons.INSTANCE.getRedirectUri() + action + "&client=" + AgoraCommons.INSTANCE.getClient()) || view.getOriginalUrl().equals(server + FORGOT_ACTION + "?redirect_uri=" + AgoraCommons.INSTANCE.getRedirectUri() + action + "&type=comment" + "&client=" + AgoraCommons.INSTANCE.getClient())) {
                            getLifecycleActivity().finish();
                            return true;
                        }
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }


                    // The spinner is hidden again only if the token request fails or returns no
                    // tokens.
                    getView().findViewById(R.id.spinner).setVisibility(View.VISIBLE);

                    // Random state checked again on the OAuth callback
                    state = RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom());

                    // Asks for a code sent to the redirect URI + "callback", carrying the state
                    // just generated.
                    String str = server + "oauth/v2/auth?state=" + state + "&response_type=code&client_id=" + AgoraCommons.INSTANCE.getClientId() + "&redirect_uri=" + AgoraCommons.INSTANCE.getRedirectUri() + "callback";

                    makeLog(str);
                    mWebView.loadUrl(str);
                    return true;
                } else if (url.contains(AgoraCommons.INSTANCE.getRedirectUri() + "callback")) {
                    // Callback URLs lacking either code= or state= fall through to normal loading.
                    if(url.contains("code=") && url.contains("state=")) {

                        String code = Uri.parse(url).getQueryParameter("code");
                        String stateNew = Uri.parse(url).getQueryParameter("state");
                        // A missing code, a missing state or a state different from the stored one
                        // stops the flow without any message, but the URL is still consumed below.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(stateNew) && stateNew.equals(state)) {

                            // Exchanges the code with the authorization_code grant and the same
                            // callback redirect URI that the authorization request used.
                            Call<TokenResponse> callback = AgoraRestClient.INSTANCE.getREST_CONNECT().getLoginTokenFromCode(
                                code,
                                AgoraCommons.INSTANCE.getClientId(),
                                AgoraCommons.INSTANCE.getSecretId(),
                                "authorization_code",
                                AgoraCommons.INSTANCE.getRedirectUri() + "callback"
                            );

                            callback.enqueue(new Callback<TokenResponse>() {
                                @Override
                                public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                                    // Both tokens must be non-empty and the host still present;
                                    // otherwise only the spinner is hidden.
                                    if (response.body() != null && !TextUtils.isEmpty(response.body().getToken()) &&
                                            !TextUtils.isEmpty(response.body().getRefreshToken()) &&
                                            getLifecycleActivity() != null) {

                                        // The tokens are placed in the shared static fields first;
                                        // saveAgoraToken is given only the activity.
                                        CommonsBase.sAgoraToken = response.body().getToken();
                                        CommonsBase.sAgoraRefreshToken = response.body().getRefreshToken();

                                        UtilsBase.saveAgoraToken(getLifecycleActivity());

                                        // Finishing the login is handed to a scheduled worker,
                                        // which is given mLoginFrom.
                                        AgoraLoginFromTokenWorker.Companion.scheduleWork(mLoginFrom);
                                    } else {
                                        if (getView() != null) {
                                            getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<TokenResponse> call, Throwable t) {
                                    if (getView() != null) {
                                        getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        // Any callback URL carrying code and state is consumed here, whether or
                        // not the exchange started.
                        return true;
                    }
                }

                makeLog("Default: " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Loading starts at the server's logout page; the flow above begins only when a later
        // navigation reaches one of the watched URLs.
        String logoutUrl = server + ACTION_LOGOUT;
        makeLog(logoutUrl);
        mWebView.loadUrl(logoutUrl);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and removed in onStop, so the LOGIN broadcast is handled
        // only while the fragment is started; each start also records a login-view stat.
        mWebView.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenbelix.action.LOGIN");
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(mFeedbackReceiver, filter);

        HashMap<String, Object> params = new HashMap<>();
        params.put("login_from", mLoginFrom);
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_LOGIN_VIEW, params);
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebView.onPause();
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(mFeedbackReceiver);
    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        // Arguments and saved state share the keys "type" and "login_from".
        restoreState(arguments);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // A missing key reads as 0, which is TYPE_LOGIN.
        mType = savedInstanceState.getInt("type");
        mLoginFrom = savedInstanceState.getInt("login_from");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putInt("type", mType);
        outState.putInt("login_from", mLoginFrom);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            getLifecycleActivity().finish();
        }
    }

    private void makeLog(String log) {}
}
