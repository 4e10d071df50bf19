/*
 * Drives the main settings screen, whose rows either push a sub-screen, open another activity or
 * dialog, or fire a stat, alongside an account block that reflects whether a user is signed in.
 * onCreateView wires every row to onClick, which dispatches by view id and, for sub-screens, runs
 * one shared fragment transaction. setAccountPart refreshes the account block both in onStart and
 * whenever the login broadcast arrives. The broadcast receiver is created in onActivityCreated,
 * registered in onStart and unregistered in onStop, so it only listens while the fragment is
 * started.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment
import fr.fentefen.lefigarov3.ui.fragments.LoginWebViewFragment

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.appinvite.AppInviteInvitation

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.StatsConstants
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.dialogs.LogoutDialog
import fr.fentefen.lefigarov3.utils.AdsUtils
import fr.fentefen.lefigarov3.utils.BaseActivityHelper
import fr.fentefen.lefigarov3.utils.UtilsBase

/**
 * Settings main fragment
 */
class SettingsFragment: BaseFragment(), View.OnClickListener {

    /**
     * Created once in onActivityCreated. onStart and onStop dereference it with !!, so it must
     * exist before the first onStart.
     */
    private var loginFeedbackReceiver: BroadcastReceiver? = null

    /**
     * Hides all four account views first, then shows either the connect entry alone or the user,
     * mail and logout views. Every lookup goes through view?, so with no view attached the method
     * changes nothing. The user icon is selected exactly when UtilsBase.isPremium() returns true.
     */
    private fun setAccountPart() {
        view?.findViewById<View>(R.id.settings_account_user_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.settings_account_connect)?.visibility = View.GONE
        view?.findViewById<View>(R.id.settings_account_user_mail)?.visibility = View.GONE
        view?.findViewById<View>(R.id.settings_account_logout_layout)?.visibility = View.GONE

        view?.findViewById<View>(R.id.settings_account_user_icon)?.isSelected = UtilsBase.isPremium()

        view?.findViewById<TextView>(R.id.settings_account_user_mail)?.text = CommonsBase.sUser?.email
        if (CommonsBase.sUser == null) {
            view?.findViewById<View>(R.id.settings_account_connect)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.settings_account_user_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.settings_account_user_mail)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.settings_account_logout_layout)?.visibility = View.VISIBLE
        }
    }

    // A triple tap on the version text sends the ads debug mail
    private fun versionTapDetect() {
        // Counts quick taps with state held in the anonymous listener. A release that comes later
        // than the tap timeout after its press resets the count. A quick release adds one only if
        // the previous quick release was within the double-tap timeout; otherwise the count
        // restarts at 1. For example, three quick taps each following the last release closely
        // give counts 1, 2 and 3, and the mail is sent once. A fourth tap gives 4 and sends
        // nothing.
        view?.findViewById<View>(R.id.settings_version)?.setOnTouchListener(object: View.OnTouchListener {
            var touchDownMs: Long = 0
            var lastTapTimeMs: Long = 0
            var numberOfTaps = 0
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownMs = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_UP -> {
                        if (System.currentTimeMillis() - touchDownMs > ViewConfiguration.getTapTimeout()) {
                            //it was not a tap
                            numberOfTaps = 0
                            lastTapTimeMs = 0
                        } else {
                            if (numberOfTaps > 0 && System.currentTimeMillis() - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout()) {
                                ++numberOfTaps
                            } else {
                                numberOfTaps = 1
                            }
                            lastTapTimeMs = System.currentTimeMillis()

                            if (numberOfTaps == 3) {
                                //handle triple tap
                                AdsUtils.sendAdsDebugMail(lifecycleActivity)
                            }
                        }
                    }
                }
                // Returning true consumes every touch event, so the version text gets no other
                // touch handling such as clicks.
                return true
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loginFeedbackReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The filter registered in onStart adds only this action, so this check matches
                // every intent delivered through that registration.
                if (intent.action == "fenbelix.action.LOGIN") {
                    setAccountPart()
                }
            }
        }

        // Runs here because the touch listener needs the view, which onCreateView has already
        // built by this point.
        versionTapDetect()
    }

    override fun onClick(v: View?) {
        // Stays null for rows handled in place (back, logout, consent, rating, invite and login).
        // Only rows that assign it lead to the transaction below.
        var fragment: Fragment? = null
        when (v?.id) {
            R.id.back -> lifecycleActivity?.onBackPressed()
            R.id.settings_help -> fragment = FaqContactFragment.newInstance("parameters")
            R.id.settings_offline -> fragment = OfflineFragment.newInstance()
            R.id.settings_night_mode -> fragment = NightModeFragment.newInstance()
            R.id.settings_text_size -> fragment = FontSizeFragment.newInstance()
            R.id.settings_widget -> fragment = WidgetFragment.newInstance()
            R.id.settings_account_logout_layout -> { LogoutDialog.newInstance().show(parentFragmentManager, LogoutDialog.TAG) }
            R.id.settings_gprd -> {
                CommonsBase.sStoppedActivitiesCounter--
                CommonsBase.sAppConsent.presentNotice(true)
            }
            R.id.settings_rate_app -> {
                StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_RATE_ME_VIEW_RATE, null)
                UtilsBase.launchRateMeFlow(lifecycleActivity)
            }
            R.id.settings_recommend_app -> {
                CommonsBase.sStoppedActivitiesCounter--
                StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_SETTINGS_RECOMMEND_APP_PRESSED, null)

                // Builds an app-invite intent from the invite title and message strings with a
                // fixed deep link, and starts it for a result.
                startActivityForResult(AppInviteInvitation.IntentBuilder(getString(R.string.invite_title))
                        .setMessage(getString(R.string.invite_message))
                        .setDeepLink(Uri.parse("https://invite.example")).build(),
                        1231)
            }
            R.id.settings_account_connect -> BaseActivityHelper.openLoginWebViewActivity(lifecycleActivity, LoginWebViewFragment.TYPE_LOGIN, 3)
            R.id.settings_legales -> fragment = LegalFragment.newInstance()
            R.id.settings_debug -> fragment = DebugFragment.newInstance()
        }

        fragment?.let {
            // Replaces the settings screen with the chosen sub-screen and adds it to the back
            // stack, so back returns here. commitAllowingStateLoss commits even after state has
            // been saved.
            fragmentManager!!.beginTransaction().apply {
                setCustomAnimations(R.anim.enter_children, R.anim.exit_parent, R.anim.enter_parent, R.anim.exit_children)
                replace(R.id.fragment_container, it)
                addToBackStack(null)
                commitAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        view.findViewById<View>(R.id.back).setOnClickListener(this)

        view.findViewById<View>(R.id.settings_help).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_offline).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_night_mode).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_text_size).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_widget).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_account_connect).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_account_logout_layout).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_gprd).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_legales).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_rate_app).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_recommend_app).setOnClickListener(this)
        view.findViewById<View>(R.id.settings_debug).setOnClickListener(this)
        // The debug row's container is hidden every time the view is created.
        view.findViewById<View>(R.id.settings_debug_layout).setVisibility(View.GONE)

        view.findViewById<TextView>(R.id.settings_version).text = getString(R.string.settings_version, "2.0.9")

        return view
    }

    override fun onStart() {
        super.onStart()

        val filter = IntentFilter()
        filter.addAction("fenbelix.action.LOGIN")

        // Listens for the login action only while the fragment is started. The matching unregister
        // in onStop keeps each registration paired.
        LocalBroadcastManager.getInstance(lifecycleActivity!!).registerReceiver(loginFeedbackReceiver!!, filter)

        setAccountPart()

        StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_SETTINGS_MAIN_VIEW, null)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(lifecycleActivity!!).unregisterReceiver(loginFeedbackReceiver!!)
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
