/*
 * Main consent screen, built as one list: a row for each stack, then every consentable that
 * belongs to no stack. Rows open the stack or consentable screens. Switches write through the core
 * and refresh once the returned flow emits. Accept all, deny all and the banner's save all lead to
 * save, which persists the consents and replaces this screen with the finish screen. refresh runs
 * on each resume, so changes made on the stack, detail or partner screens appear on return.
 */
package com.fenmelio.appconsent.ui.ui.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.ui.AppConsentActivity
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.ui.ItemAdapter
import com.fenmelio.appconsent.ui.ui.consentable.detail.ConsentableDetailActivity
import com.fenmelio.appconsent.ui.ui.consentable.stack.StackActivity
import com.fenmelio.appconsent.ui.ui.finish.FinishActivity
import com.fenmelio.appconsent.ui.ui.vendor.VendorActivity
import com.fenmelio.appconsent.ui.util.collectOnMain
import com.fenmelio.appconsent.ui.util.inDeviceLanguage
import com.fenmelio.appconsent.ui.view.NoticeBannerView

/**
 * The notice: the stacks and the other consentables, each with its switch (special purposes and
 * features have none: they are always on), accept all, refuse all, and the banner with the partner
 * list and Save, enabled once every choice is made. Each choice saves the consent and shows the
 * finish screen.
 */
internal class NoticeActivity : AppConsentActivity(R.layout.appconsent_activity_notice) {

    private val adapter = ItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // The theme's intro and conclusion text may be null; listOfNotNull then drops it, so the
        // built-in intro stands alone with no trailing blank lines.
        findViewById<AppCompatTextView>(R.id.text_notice_intro).text =
            listOfNotNull(getString(R.string.appconsent_notice_intro), appConsentTheme.introductionConclusionText).joinToString("\n\n")
        findViewById<RecyclerView>(R.id.recycler_notice).apply {
            layoutManager = LinearLayoutManager(this@NoticeActivity)
            adapter = this@NoticeActivity.adapter
        }
        findViewById<AppCompatButton>(R.id.button_accept_all).apply {
            text = appConsentTheme.buttonAcceptAllText
            // save runs only when the acceptAll flow emits a value; a flow that completes without
            // emitting, or fails, leaves the user on this screen.
            setOnClickListener { UIInjector.core.acceptAll().collectOnMain { save() } }
        }
        findViewById<AppCompatButton>(R.id.button_deny_all).apply {
            text = appConsentTheme.buttonDenyAllText
            setOnClickListener { UIInjector.core.refuseAll().collectOnMain { save() } }
        }
        findViewById<NoticeBannerView>(R.id.notice_banner).setOnClickButtonListener(object : NoticeBannerView.OnClickButtonListener {
            override fun onClickDisplayByVendor() {
                startActivity(VendorActivity.getStartIntent(this@NoticeActivity))
            }

            override fun onClickSaveButton() {
                save()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val consent = UIInjector.core.getConsentInCache()
        // These are the ids of every consentable inside any stack; they are filtered out below so
        // each appears once, under its stack, and not again as a top-level row.
        val stacked = consent.stacks.flatMap { stack -> stack.consentables.map { it.id } }
        adapter.submit(
            consent.stacks.map { stack ->
                ItemAdapter.Item(
                    stack.name.inDeviceLanguage(),
                    stack.status,
                    onClick = { startActivity(StackActivity.getStartIntent(this, stack.id)) },
                    onSwitch = { status -> UIInjector.core.setStackStatus(stack.id, status).collectOnMain { refresh() } }
                )
            } + consent.consentables.filter { it.id !in stacked }.map { consentable ->
                val choice = consentable.type == ConsentableType.PURPOSE || consentable.type == ConsentableType.SPECIAL_FEATURE
                // Only purposes and special features pass their status; every other type passes
                // null, so its row carries no choice even though an onSwitch is still supplied.
                ItemAdapter.Item(
                    consentable.name.inDeviceLanguage(),
                    if (choice) consentable.status else null,
                    onClick = { startActivity(ConsentableDetailActivity.getStartIntent(this, consentable.id)) },
                    onSwitch = { status -> UIInjector.core.setConsentableStatus(consentable.id, status).collectOnMain { refresh() } }
                )
            }
        )
        // The count covers every consentable, stacked or not, including those without a switch.
        // With 10 consentables of which 7 are not PENDING, the counter reads 7 of 10 and
        // updateBannerUI is not called; at 10 of 10 it is.
        val answered = consent.consentables.count { it.status != ConsentStatus.PENDING }
        val banner = findViewById<NoticeBannerView>(R.id.notice_banner)
        banner.updateConsentableCounter(getString(R.string.appconsent_counter_p, answered, consent.consentables.size))
        if (answered == consent.consentables.size) banner.updateBannerUI()
    }

    /**
     * Saves, then the finish screen, whether the collector took it or not: the choice is stored here.
     */
    private fun save() {
        UIInjector.core.saveConsents(complete = { showFinish() }, error = { showFinish() })
    }

    private fun showFinish() {
        startActivity(FinishActivity.getStartIntent(this))
        // Finishing after starting the next screen takes the notice off the back stack, so going
        // back from the finish screen does not return here.
        finish()
    }

    companion object {
        fun getStartIntent(context: Context): Intent = Intent(context, NoticeActivity::class.java)
    }
}
