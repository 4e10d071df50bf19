/*
 * Builds the side menu screen: fixed entries for help, settings, search, alerts, favourites and
 * login, then one row per category read from ArticleDirectDatabase and one row per AppMenu value.
 * A click on a menu entry either swaps a new fragment into R.id.fragment_container on the back
 * stack, turns notifications back on, opens the login activity, or opens or installs another app.
 * A local broadcast receiver is created in onActivityCreated and registered only between onStart
 * and onStop. While registered, it redraws the user block whenever a login action is broadcast.
 * The alerts label and the user block are both rebuilt from shared preferences and
 * CommonsBase.sUser each time the fragment starts.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.StatsConstants
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.OtherDownloadService
import fr.fentefen.lefigarov3.data.model.AppMenu
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender
import fr.fentefen.lefigarov3.ui.fragments.settings.FaqContactFragment
import fr.fentefen.lefigarov3.ui.fragments.settings.NotificationsFragment
import fr.fentefen.lefigarov3.ui.fragments.settings.SettingsFragment
import fr.fentefen.lefigarov3.utils.BaseActivityHelper
import fr.fentefen.lefigarov3.utils.UtilsBase

class MenuFragment : Fragment(), View.OnClickListener, StatsSender {
    /**
     * Created in onActivityCreated, which runs before onStart, so the non-null assertions in
     * onStart and onStop hold.
     */
    private var loginFeedbackReceiver: BroadcastReceiver? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loginFeedbackReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "fenbelix.action.LOGIN") {
                    setUserStatus()
                }
            }
        }

        // onCreateView has already run at this point, so the alerts label that sendStat refreshes
        // can be found in the view.
        sendStat()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_menu, container, false)
        rootView.findViewById<View>(R.id.menu_help).setOnClickListener(this)
        rootView.findViewById<View>(R.id.menu_settings).setOnClickListener(this)
        rootView.findViewById<View>(R.id.menu_search).setOnClickListener(this)
        rootView.findViewById<View>(R.id.menu_alerts).setOnClickListener(this)
        rootView.findViewById<View>(R.id.menu_favourites).setOnClickListener(this)
        rootView.findViewById<View>(R.id.menu_user_login).setOnClickListener(this)

        // Each category becomes one inflated row, added in the order the database returns them.
        val categories = ArticleDirectDatabase.getMenuGraphQLCategories(activity)
        // This index is used only to find the final category. With 3 categories, rows 0 and 1 keep
        // their separator and row 2 hides it.
        var i = 0
        val categoryLayout = rootView.findViewById<ViewGroup>(R.id.menu_categories_layout)
        for (category in categories) {
            val row = inflater.inflate(R.layout.view_menu_category_item, categoryLayout, false)
            row.findViewById<TextView>(R.id.menu_app_title).text = category.name
            if (i == categories.size - 1) {
                row.findViewById<View>(R.id.menu_category_separator).visibility = View.GONE
            }
            row.findViewById<View>(R.id.menu_category_layout).setOnClickListener {
                // When clicking on a category, we replace the whole section
                val fragmentManager = requireActivity().supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                val param = HashMap<String, Any>()
                param["value"] = category.name
                // The tapped category is reported by name before the section replaces the menu.
                StatsManager.handleStat(activity, StatsConstants.TYPE_SETTINGS_MENU_CATEGORY, param)

                // Only the category id is passed to SectionContainerFragment; the three other
                // arguments are null.
                val fragment = SectionContainerFragment.newInstance(
                    category.id,
                    null,
                    null,
                    null
                )

                fragmentTransaction.replace(R.id.fragment_container, fragment)
                fragmentTransaction.addToBackStack(null)
                // commitAllowingStateLoss lets the click navigate even after the activity has
                // saved its state. The transaction may then be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss()
            }
            categoryLayout.addView(row)
            i++
        }

        val appMenuLayout = rootView.findViewById<ViewGroup>(R.id.menu_apps_layout)
        for (i in AppMenu.values().indices) {
            val appMenu: AppMenu = AppMenu.values()[i]
            // Rows are never inflated for this one package, so it does not appear in the list.
            if (appMenu.packageName != "com.fenbelix.figarogolf") {
                val row = inflater.inflate(R.layout.view_menu_app_item, appMenuLayout, false)
                row.findViewById<TextView>(R.id.menu_app_title).text = getString(appMenu.stringId)
                row.findViewById<ImageView>(R.id.menu_app_gfx).setImageResource(appMenu.gfxId)
                // The open or download label reflects install state when the view is built and is
                // not refreshed afterwards.
                row.findViewById<TextView>(R.id.menu_app_status).text = getString(if (UtilsBase.isAppInstalled(activity, appMenu.packageName)) R.string.menu_open else R.string.menu_download)

                // This compares against the size of the full enum, so the separator is hidden only
                // on the row of the last enum value.
                if (i == AppMenu.values().size - 1) {
                    row.findViewById<View>(R.id.menu_app_separator).visibility = View.GONE
                }
                row.findViewById<View>(R.id.menu_app_layout).setOnClickListener {
                    val param = HashMap<String, Any>()
                    param["app_name"] = getString(appMenu.stringId)
                    param["app_id"] = appMenu.packageName
                    param["location"] = "mainMenu"
                    // Install state is checked again at click time, so the stat type matches what
                    // openOrInstallApp is about to do.
                    StatsManager.handleStat(
                        activity,
                        if (UtilsBase.isAppInstalled(activity, appMenu.packageName)) StatsConstants.TYPE_OPEN_EXTERNAL_APP else StatsConstants.TYPE_DOWNLOAD_EXTERNAL_APP,
                        param
                    )
                    UtilsBase.openOrInstallApp(activity, appMenu.packageName)
                }
                appMenuLayout.addView(row)
            }
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter()
        intentFilter.addAction("fenbelix.action.LOGIN")

        // The receiver is paired with the unregister call in onStop, so login broadcasts are
        // handled only while the fragment is started.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(loginFeedbackReceiver!!, intentFilter)

        // Both blocks are redrawn on every start, because the preference or the logged-in user may
        // have changed while the fragment was stopped.
        setNotificationText()
        setUserStatus()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(loginFeedbackReceiver!!)
    }

    override fun onClick(view: View?) {
        var fragment: Fragment? = null
        when (view?.id) {
            R.id.menu_alerts -> {
                val sharedPreferences = activity?.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                // An absent key counts as enabled, the same default that setNotificationText uses.
                val notificationsEnabled = sharedPreferences?.getBoolean("com.fenbelix.figarogolf.settings.notifications", true) == true
                if (notificationsEnabled) {
                    // Notifications were previously enabled, so show the Notifications fragment
                    fragment = NotificationsFragment.newInstance()
                } else {
                    // Notifications were previously disabled, enable them
                    StatsManager.handleStat(
                        activity,
                        StatsConstants.TYPE_MAIN_NOTIFICATION_SWITCH,
                        null
                    )
                    // commit writes synchronously, so the setNotificationText call just below
                    // reads the new value. No fragment is set on this path, so no transaction
                    // runs.
                    sharedPreferences?.edit()?.putBoolean("com.fenbelix.figarogolf.settings.notifications", true)?.commit()
                    OtherDownloadService.subscribeToAllPushes(activity, false)
                    setNotificationText()
                }
            }
            R.id.menu_favourites -> fragment = FavouritesFragment.newInstance()
            R.id.menu_search -> fragment = SearchFragment.newInstance("")
            R.id.menu_settings -> fragment = SettingsFragment.newInstance()
            R.id.menu_help -> fragment = FaqContactFragment.newInstance("mainMenu")
            // This opens a separate activity, so fragment stays null and nothing is replaced.
            R.id.menu_user_login -> BaseActivityHelper.openLoginWebViewActivity(activity, LoginWebViewFragment.TYPE_LOGIN, 3)
        }

        // Only favourites, search, settings, help and alerts-while-enabled set a fragment; each
        // one replaces the container and can be popped with back.
        if (fragment != null) {
            val fragmentManager = requireActivity().supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragment_container, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    private fun setNotificationText() {
        // This mirrors the alerts branch of onClick. When disabled, the arrow is hidden because
        // tapping then re-enables notifications instead of navigating.
        val sharedPreferences = activity?.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
        val notificationsEnabled = sharedPreferences?.getBoolean("com.fenbelix.figarogolf.settings.notifications", true) == true
        if (notificationsEnabled) {
            view?.findViewById<TextView>(R.id.menu_alerts_text)?.setText(R.string.menu_alerts)
            view?.findViewById<View>(R.id.menu_alerts_arrow)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.menu_alerts_text)?.setText(R.string.menu_alerts_off)
            view?.findViewById<View>(R.id.menu_alerts_arrow)?.visibility = View.GONE
        }
    }

    private fun setUserStatus() {
        // All three user views are hidden first so every call starts from the same state. Exactly
        // one of the two layouts is then shown, based on whether CommonsBase.sUser is null.
        view?.findViewById<View>(R.id.menu_user_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_user_login_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_user_mail)?.visibility = View.GONE
        // The icon's selected state follows premium status whether or not a user is logged in.
        view?.findViewById<View>(R.id.menu_user_icon)?.isSelected = UtilsBase.isPremium()

        val user = CommonsBase.sUser
        (view?.findViewById<TextView>(R.id.menu_user_mail))?.text = user?.email

        if (CommonsBase.sUser == null) {
            view?.findViewById<View>(R.id.menu_user_login_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.menu_user_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_user_mail)?.visibility = View.VISIBLE
        }
    }

    /**
     * Besides reporting the menu view, this refreshes the alerts label each time it is called.
     */
    override fun sendStat() {
        setNotificationText()

        StatsManager.handleStat(
            activity,
            StatsConstants.TYPE_MENU_VIEW,
            null
        )
    }

    companion object {
        fun newInstance(): MenuFragment {
            return MenuFragment()
        }
    }
}
