/*
 * Shows the help hub with an FAQ link and a contact entry, and records a support-view stat tagged
 * with the screen it was opened from. The fragment is its own click listener: onCreateView wires
 * three buttons to onClick, which dispatches on the view id. The location string travels under the
 * "location" key. newInstance stores it in the arguments, restoreState reads it back and saveState
 * writes it out. onStart sends the stat only when the value is non-null.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.fentefen.article_hp.R
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.StatsConstants
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment
import fr.fentefen.lefigarov3.utils.BaseActivityHelper

class FaqContactFragment: BaseFragment(), View.OnClickListener {

    /**
     * Origin tag sent with the support-view stat. It stays null unless restoreState finds it in
     * the bundle it is given.
     */
    var location: String? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> lifecycleActivity?.onBackPressed()
            R.id.faq_contact_faq -> {
                CommonsBase.sStoppedActivitiesCounter--
                StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_SETTINGS_FAQ_PRESSED, null)
                BaseActivityHelper.openWebViewActivity(lifecycleActivity, "https://help.example/hc/fr/articles/360009506917", null)
            }
            R.id.faq_contact_contact -> {
                // Pushes ContactFragment in place of this one and adds it to the back stack, so
                // back returns here. commitAllowingStateLoss lets the commit go through even after
                // state has been saved, at the cost of the transaction being dropped on restore.
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.enter_children, R.anim.exit_parent, R.anim.enter_parent, R.anim.exit_children)
                    replace(R.id.fragment_container, ContactFragment.newInstance())
                    addToBackStack(null)
                    commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_faq_contact, container, false)

        view.findViewById<View>(R.id.back).setOnClickListener(this)
        view.findViewById<View>(R.id.faq_contact_faq).setOnClickListener(this)
        view.findViewById<View>(R.id.faq_contact_contact).setOnClickListener(this)

        return view
    }

    override fun onStart() {
        super.onStart()

        location?.let {
            val params = HashMap<String, Any?>()
            params["location"] = it
            StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_SETTINGS_SUPPORT_VIEW, params)
        }
    }

    override fun populateArguments(savedInstanceState: Bundle?) {
        restoreState(savedInstanceState)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        location = savedInstanceState?.getString("location")
    }

    override fun saveState(outState: Bundle?) {
        outState?.putString("location", location)
    }

    companion object {
        fun newInstance(location: String): FaqContactFragment {
            val args = Bundle()
            args.putString("location", location)
            val fragment = FaqContactFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
