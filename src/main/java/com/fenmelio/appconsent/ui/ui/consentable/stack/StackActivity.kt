/*
 * Shows one stack as a single list: a header adapter for the stack's own switch, concatenated with
 * one row per consentable in that stack. The stack id arrives as an intent extra. Each switch
 * change goes to the core, and once the returned flow emits, the screen rebuilds from the cached
 * consent. refresh runs on every resume, so coming back from a consentable's detail screen shows
 * its new status. It closes the activity when the cached consent no longer holds that stack.
 */
package com.fenmelio.appconsent.ui.ui.consentable.stack

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.ui.AppConsentActivity
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.ui.ItemAdapter
import com.fenmelio.appconsent.ui.ui.consentable.detail.ConsentableDetailActivity
import com.fenmelio.appconsent.ui.util.collectOnMain
import com.fenmelio.appconsent.ui.util.inDeviceLanguage

/**
 * One stack: its description and switch for all its consentables, then each of them.
 */
internal class StackActivity : AppConsentActivity(R.layout.appconsent_activity_list) {

    /**
     * Set in onCreate before the first refresh; a missing extra gives 0, which then matches only a
     * stack whose id is 0.
     */
    private var stackId = 0
    private val header = StackHeaderAdapter(object : StackHeaderAdapter.StackHeaderListener {
        override fun onSwitchChanged(newStatus: ConsentStatus) {
            // This listener is built in a field initialiser, before onCreate, but it reads stackId
            // only at click time, after onCreate has set it.
            UIInjector.core.setStackStatus(stackId, newStatus).collectOnMain { refresh() }
        }
    })
    private val items = ItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        stackId = intent.getIntExtra(EXTRA_ID, 0)
        findViewById<RecyclerView>(R.id.recycler_list).apply {
            layoutManager = LinearLayoutManager(this@StackActivity)
            adapter = ConcatAdapter(header, items)
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val stack = UIInjector.core.getConsentInCache().stacks.firstOrNull { it.id == stackId } ?: return finish()
        findViewById<AppCompatTextView>(R.id.text_list_title).text = stack.name.inDeviceLanguage()
        header.setStack(stack)
        // Each row's switch writes that consentable alone, then refreshes the whole screen, so the
        // header is redrawn as well as the rows.
        items.submit(stack.consentables.map { consentable ->
            ItemAdapter.Item(
                consentable.name.inDeviceLanguage(),
                consentable.status,
                onClick = { startActivity(ConsentableDetailActivity.getStartIntent(this, consentable.id)) },
                onSwitch = { status -> UIInjector.core.setConsentableStatus(consentable.id, status).collectOnMain { refresh() } }
            )
        })
    }

    companion object {
        private const val EXTRA_ID = "id"

        fun getStartIntent(context: Context, id: Int): Intent =
            Intent(context, StackActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
