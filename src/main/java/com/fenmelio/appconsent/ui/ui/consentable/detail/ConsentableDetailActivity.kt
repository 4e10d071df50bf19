/*
 * Detail screen for one consentable, chosen by the id passed through getStartIntent. It reads the
 * consentable from the core's cache and titles the screen with its name. A description, the
 * consent switch, the legitimate-interest objection button and a plain list of partner names are
 * stacked into one RecyclerView through ConcatAdapter. Switch and button changes go straight to
 * the core.
 */
package com.fenmelio.appconsent.ui.ui.consentable.detail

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
import com.fenmelio.appconsent.ui.listener.SwitchViewListener
import com.fenmelio.appconsent.ui.ui.ItemAdapter
import com.fenmelio.appconsent.ui.util.collectOnMain
import com.fenmelio.appconsent.ui.util.inDeviceLanguage
import com.fenmelio.appconsent.ui.view.RejectButtonView

/**
 * One consentable: its description, its switch, the objection to legitimate interest, and the
 * partners that ask for it.
 */
internal class ConsentableDetailActivity : AppConsentActivity(R.layout.appconsent_activity_list) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // A missing extra reads as 0; if no cached consentable has the id, the screen closes
        // before any view is filled.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        val consentable = UIInjector.core.getConsentablesInCache().firstOrNull { it.id == id } ?: return finish()
        findViewById<AppCompatTextView>(R.id.text_list_title).text = consentable.name.inDeviceLanguage()
        val header = HeaderAdapter(consentable)
        val legInt = header.VendorLITHeaderAdapter(object : RejectButtonView.RejectButtonListener {
            override fun onClick(isRejected: Boolean) {
                // A rejected objection stores DISALLOWED for legitimate interest (third argument
                // true); otherwise ALLOWED is stored.
                val status = if (isRejected) ConsentStatus.DISALLOWED else ConsentStatus.ALLOWED
                // The lambda ignores the result, so this screen does not rebind from it.
                UIInjector.core.setConsentableStatus(id, status, true).collectOnMain { }
            }
        })
        // Partner rows pass a null status and no onClick, so they show no switch and tapping them
        // does nothing.
        val vendors = ItemAdapter().apply { submit(consentable.vendors.map { ItemAdapter.Item(it.name, null) }) }
        findViewById<RecyclerView>(R.id.recycler_list).apply {
            layoutManager = LinearLayoutManager(this@ConsentableDetailActivity)
            // Adapter order is screen order: description, consent switch, objection button,
            // partners.
            adapter = ConcatAdapter(
                header.DescriptionHeaderAdapter(),
                header.VendorHeaderAdapter(object : SwitchViewListener {
                    override fun onSwitchChanged(newStatus: ConsentStatus) {
                        // The two-argument call, unlike the legitimate-interest call above,
                        // changes the consent status.
                        UIInjector.core.setConsentableStatus(id, newStatus).collectOnMain { }
                    }
                }),
                legInt,
                vendors
            )
        }
    }

    companion object {
        private const val EXTRA_ID = "id"

        fun getStartIntent(context: Context, id: Int): Intent =
            Intent(context, ConsentableDetailActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
