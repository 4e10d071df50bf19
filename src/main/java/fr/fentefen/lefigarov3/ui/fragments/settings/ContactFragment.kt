/*
 * Builds the contact screen, which lists the help topics that match whether a user is signed in
 * and makes each row start a contact mail for its topic. onCreateView fills the help_items
 * container from HelpTopics, and onStart reports the view to StatsManager.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment

import fr.fentefen.article_hp.R
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.StatsConstants
import fr.fentefen.lefigarov3.data.model.HelpTopics
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.UtilsBase

class ContactFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_contact, container, false)

        view.findViewById<View>(R.id.back).setOnClickListener { lifecycleActivity?.onBackPressed() }

        val helpItems = view.findViewById<ViewGroup>(R.id.help_items)
        // Clears any children the layout already holds, so the container ends up with exactly one
        // row per kept topic.
        helpItems.removeAllViews()

        val items = mutableListOf<HelpTopics>()
        HelpTopics.values().forEach {
            // With a signed-in user, only topics whose isConnected() is true are kept; otherwise
            // only those whose isNotConnected() is true are kept. Order follows
            // HelpTopics.values().
            if ((CommonsBase.sUser != null && it.isConnected()) || (CommonsBase.sUser == null && it.isNotConnected())) {
                items.add(it)
            }
        }
        items.forEachIndexed { index, item ->
            val view2 = inflater.inflate(R.layout.view_contact_item, helpItems, false)

            view2.findViewById<TextView>(R.id.contact_item_text).text = getString(item.topicId)
            // The last row drops its separator: with three topics, index 2 equals items.size - 1
            // and is hidden, so no line trails the list.
            if (index == items.size - 1) view2.findViewById<View>(R.id.contact_item_separator).visibility = View.GONE

            view2.findViewById<View>(R.id.contact_item_layout).setOnClickListener {
                // The subject is the topic's subjectId string formatted with help_app_name, and
                // the topic text is passed as well.
                UtilsBase.sendContactMail(lifecycleActivity, getString(item.subjectId, getString(R.string.help_app_name)), getString(item.topicId))
            }

            helpItems.addView(view2)
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        StatsManager.handleStat(lifecycleActivity, StatsConstants.TYPE_SETTINGS_CONTACT, null)
    }

    companion object {
        fun newInstance(): ContactFragment {
            return ContactFragment()
        }
    }
}
