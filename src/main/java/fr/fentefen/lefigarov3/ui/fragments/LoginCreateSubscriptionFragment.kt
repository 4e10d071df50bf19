/*
 * Runs a subscription-to-account sign-in inside a WebView, starting two paths at once when the
 * view is created. The REST path gets a client token and then validates a stored store purchase to
 * obtain a transaction id. The WebView path loads the logout page and waits for a redirect back to
 * the bare server URL. Only when both are done does possiblyMoveForward open the extension page.
 * Redirect URLs from there are intercepted to run an authorization-code sign-in, and the activity
 * closes only once a login broadcast arrives with a user set.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fr.fentefen.base.R
import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.StatsConstants
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.PlayValidationResponse
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseData
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseInnerData
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.data.workers.AgoraLoginFromTokenWorker
import fr.fentefen.lefigarov3.utils.UtilsBase
import java.security.SecureRandom
import java.util.HashMap
import org.apache.commons.lang3.RandomStringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A failure at any REST step closes the screen through onBackPressed, while a failed code exchange
 * only hides the spinner and leaves the page open.
 */
class LoginCreateSubscriptionFragment : BaseFragment() {
    private var agoraToken: String? = null
    private var transactionId: String? = null

    // Set once the logout page has been reached; the extension page opens only after this and a valid transaction id
    private var isLogout = false
    private var webView: WebView? = null
    private var feedbackReceiver: BroadcastReceiver? = null

    /**
     * Sent as "login_from" with both stats events and passed to the token worker; restored from
     * and saved to a bundle under that same key.
     */
    var loginFrom = 0

    private fun getToken() {
        // Both a null body and an empty token count as failure, because TextUtils.isEmpty treats
        // null as empty.
        AgoraRestClient.REST_CONNECT?.getCreateAccountToken(
            AgoraCommons.getClientId(),
            AgoraCommons.getSecretId()
        )?.enqueue(object : Callback<TokenResponse> {
            override fun onResponse(call: Call<TokenResponse?>, response: Response<TokenResponse?>) {
                if (!TextUtils.isEmpty(response.body()?.token)) {
                    agoraToken = response.body()?.token
                    // This is the only caller of getTransactionId, so purchase validation always
                    // waits for this token.
                    getTransactionId()
                } else {
                    lifecycleActivity?.onBackPressed()
                }
            }

            override fun onFailure(call: Call<TokenResponse?>, t: Throwable) {
                lifecycleActivity?.onBackPressed()
            }
        })
    }

    private fun getTransactionId() {
        // The stored purchase token, subscription id, purchase source and URL are all read from
        // this one private preferences file.
        val sp: SharedPreferences? = lifecycleActivity?.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
        val token = sp?.getString("com.fenbelix.figarogolf.settings.subscription_token", "") ?: ""
        val subscriptionId = sp?.getString("com.fenbelix.figarogolf.settings.subscription_id", "fr.fentefen.lefigarov3.abo_hebdo") ?: ""

        // If the stored purchase token is empty or the activity is gone, no request is sent and
        // transactionId stays null, so the extension page never loads.
        if (!TextUtils.isEmpty(agoraToken) && lifecycleActivity != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(
                subscriptionId
            )
        ) {

            val purchaseSource = sp?.getString("com.fenbelix.figarogolf.settings.purchase_source", null)
            var data: PurchaseInnerData? = null
            // The extra purchase data is attached only when a purchase source was stored; the URL
            // may still be null.
            if (!TextUtils.isEmpty(purchaseSource)) {
                val purchaseUrl = sp?.getString("com.fenbelix.figarogolf.settings.purchase_url", null)
                data = PurchaseInnerData(purchaseUrl, purchaseSource!!)
            }

            AgoraRestClient.REST_PRIME?.playValidation(
                "Bearer $agoraToken",
                PurchaseData(token, subscriptionId, "com.fenbelix.figarogolf", data).requestBody
            )
                ?.enqueue(object : Callback<PlayValidationResponse> {
                    override fun onResponse(
                        call: Call<PlayValidationResponse>,
                        response: Response<PlayValidationResponse>
                    ) {
                        // The returned id becomes the transaction id, and possiblyMoveForward is
                        // tried here in case the logout redirect already arrived.
                        if (!TextUtils.isEmpty(response.body()?.id)) {
                            transactionId = response.body()?.id
                            possiblyMoveForward()
                        } else {
                            lifecycleActivity?.onBackPressed()
                        }
                    }

                    override fun onFailure(call: Call<PlayValidationResponse>, t: Throwable) {
                        lifecycleActivity?.onBackPressed()
                    }
                })
        }


    }

    private fun possiblyMoveForward() {
        // Called from both the REST path and the WebView path, so it only acts once both isLogout
        // and transactionId are set, whichever finishes last. For example, transactionId "abc"
        // loads server +
        // "extension/app?trans_id=abc&client=<client>&redirect_uri=<redirect>login".
        if (isLogout && !TextUtils.isEmpty(transactionId) && lifecycleActivity != null) {
            val url = (CommonsBase.AGORA_CONNECT_SERVER + "extension/app?trans_id=" + transactionId
                    + "&client=" + AgoraCommons.getClient()
                    + "&redirect_uri=" + AgoraCommons.getRedirectUri()
                    + "login")

            makeLog(url)
            webView?.loadUrl(url)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_login_webview, container, false)

        val toolbar = v.findViewById<View>(R.id.toolbar)

        // Pads the toolbar by the status bar height and grows it by the same amount. For example,
        // a 24px status bar and a 56px default toolbar give an 80px toolbar with 24px top padding.
        if (UtilsBase.hasKitKat()) {
            toolbar.setPadding(0, UtilsBase.getStatusBarHeight(lifecycleActivity), 0, 0)
            val layoutParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height =
                UtilsBase.getStatusBarHeight(lifecycleActivity) + resources.getDimensionPixelSize(R.dimen.toolbar_default_height)
        }

        v.findViewById<View>(R.id.close).setOnClickListener { lifecycleActivity?.onBackPressed() }

        webView = v.findViewById(R.id.webview)
        webView?.getSettings()?.javaScriptEnabled = true
        webView?.setWebChromeClient(WebChromeClient())
        webView?.getSettings()?.userAgentString = "Mozilla/5.0 Google"

        // The activity closes only when a fenbelix.action.LOGIN broadcast arrives while
        // CommonsBase.sUser is set; a successful code exchange below does not finish it directly.
        feedbackReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "fenbelix.action.LOGIN" && CommonsBase.sUser != null && lifecycleActivity != null) {
                    val map: MutableMap<String, Any> = HashMap()
                    map["login_from"] = loginFrom
                    StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_LOGIN_USER, map)
                    lifecycleActivity!!.finish()
                }
            }
        }

        val server: String = CommonsBase.AGORA_CONNECT_SERVER
        // Intercepts redirects in three cases: the bare server URL, the redirect URI plus "login",
        // and the callback URL. Any other URL falls through to default loading.
        webView?.setWebViewClient(object : WebViewClient() {
            // Holds the state sent with the latest authorization request, so that the callback can
            // be matched to it.
            var state: String = ""
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                makeLog("Got: $url")

                // Interception happens only while the fragment still has a view and an activity;
                // otherwise the URL loads normally.
                if (getView() != null && lifecycleActivity != null) {
                    // Reaching exactly the server root marks logout as finished and gives the
                    // extension page its chance to open.
                    if (url.equals(server)) {
                        isLogout = true
                        possiblyMoveForward()
                        return true
                    } else if (url == AgoraCommons.getRedirectUri() + "login" ||
                        url == AgoraCommons.getRedirectUri() + "login#_=_" ||
                        url == AgoraCommons.getRedirectUri() + "login#"
                    ) {
                        // When the login redirect comes from the forgot-password page, the screen
                        // closes instead of starting the code flow.
                        if (lifecycleActivity != null && view?.getOriginalUrl() ==
                            (server + "forgot-password?redirect_uri="
                                    + AgoraCommons.getRedirectUri()
                                    + "login"
                                    + "&client=" + AgoraCommons.getClient())
                        ) {
                            lifecycleActivity!!.finish()
                            return true
                        }

                        requireView().findViewById<View>(R.id.spinner).visibility = View.VISIBLE
                        // Creates a new ten-character string of letters and digits from
                        // SecureRandom on every login redirect. This replaces any earlier state,
                        // so only the newest request's callback can match.
                        state = RandomStringUtils.random(10, 0, 0, true, true, null, SecureRandom())
                        val url = server + "oauth/v2/auth" + "?state=" + state +
                                "&response_type=code" +
                                "&client_id=" + AgoraCommons.getClientId() +
                                "&redirect_uri=" + AgoraCommons.getRedirectUri() + "callback"
                        makeLog(url)
                        webView?.loadUrl(url)
                        return true
                    } else if (url!!.contains(AgoraCommons.getRedirectUri() + "callback") && url.contains("code=") && url.contains(
                            "state="
                        )
                    ) {
                        val activity = lifecycleActivity
                        val sp: SharedPreferences? =
                            activity?.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor? = sp?.edit()
                        // The token is marked used synchronously with commit as soon as any such
                        // callback arrives, before the state is checked or the code exchanged.
                        editor?.putBoolean("com.fenbelix.figarogolf.settings.subscription_token_used", true)?.commit()


                        val code = Uri.parse(url).getQueryParameter("code")
                        val retState = Uri.parse(url).getQueryParameter("state")
                        // The code is exchanged only when both parameters are present and the
                        // state equals the one generated above. The callback URL is consumed
                        // either way by the return true below.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(retState) && retState == state) {
                            AgoraRestClient.REST_CONNECT!!.getLoginTokenFromCode(
                                code!!, AgoraCommons.getClientId(),
                                AgoraCommons.getSecretId(), "authorization_code",
                                AgoraCommons.getRedirectUri() + "callback"
                            ).enqueue(object : Callback<TokenResponse?> {
                                override fun onResponse(
                                    call: Call<TokenResponse?>,
                                    response: Response<TokenResponse?>
                                ) {
                                    if (response.body() != null && !TextUtils.isEmpty(response.body()!!.token) &&
                                        !TextUtils.isEmpty(response.body()!!.refreshToken) &&
                                        lifecycleActivity != null
                                    ) {
                                        // Both tokens are stored globally and saved before the
                                        // worker is scheduled. Finishing the screen is left to the
                                        // login broadcast receiver.
                                        CommonsBase.sAgoraToken = response.body()!!.token
                                        CommonsBase.sAgoraRefreshToken = response.body()!!.refreshToken
                                        UtilsBase.saveAgoraToken(lifecycleActivity)
                                        AgoraLoginFromTokenWorker.scheduleWork(loginFrom)
                                    } else {
                                        getView()?.findViewById<View>(R.id.spinner)?.visibility =
                                            View.GONE
                                    }
                                }

                                override fun onFailure(call: Call<TokenResponse?>, t: Throwable) {
                                    getView()?.findViewById<View>(R.id.spinner)?.visibility = View.GONE
                                }
                            })
                        }

                        return true
                    }
                }

                makeLog("Default: $url")
                return super.shouldOverrideUrlLoading(view, url)
            }
        })

        // Logout is loaded first; its redirect to the server root is what sets isLogout.
        val url = server + ACTION_LOGOUT
        makeLog(url)
        webView?.loadUrl(url)
        // Starts the REST path in parallel with the page load, so the two can finish in either
        // order.
        getToken()

        return v
    }

    override fun onStart() {
        super.onStart()

        webView?.onResume()

        // The receiver is registered here and unregistered in onStop, so login broadcasts are
        // handled only while the fragment is started.
        val intentFilter = IntentFilter()
        intentFilter.addAction("fenbelix.action.LOGIN")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            feedbackReceiver!!, intentFilter
        )

        // A view stat is recorded on every start, not only on first display.
        val map: MutableMap<String, Any> = HashMap()
        map["login_from"] = loginFrom
        StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_LOGIN_VIEW, map)
    }

    override fun onStop() {
        super.onStop()

        webView!!.onPause()

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(feedbackReceiver!!)
    }

    override fun onDestroyView() {
        // The WebView is destroyed with the view; onCreateView creates a new one if the view is
        // rebuilt.
        webView?.destroy()
        super.onDestroyView()
    }

    override fun populateArguments(savedInstanceState: Bundle?) {
        // Arguments go through the same reader as saved state, so both use the "login_from" key.
        restoreState(savedInstanceState)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // A missing bundle or a missing key both give 0.
        loginFrom = savedInstanceState?.getInt("login_from") ?: 0
    }

    override fun saveState(outState: Bundle?) {
        outState?.putInt("login_from", loginFrom)
    }

    private fun makeLog(text: String) {
    }

    companion object {
        private const val ACTION_LOGOUT: String = "logout"

        /**
         * Stores loginFrom under the same "login_from" key that restoreState reads.
         */
        fun newInstance(loginFrom: Int): LoginCreateSubscriptionFragment {
            val fragment = LoginCreateSubscriptionFragment()
            val args = Bundle()
            args.putInt("login_from", loginFrom)
            fragment.setArguments(args)
            return fragment
        }
    }
}
