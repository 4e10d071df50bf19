/*
 * Lists the partners by name, each with a switch, under the theme's refine-by-partner label. A
 * switch writes the vendor's status through the core and rebuilds the list once the returned flow
 * emits. The list is built in onCreate and after each switch, not on resume.
 */
package com.fenmelio.appconsent.ui.ui.vendor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.ui.AppConsentActivity
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.ui.ItemAdapter
import com.fenmelio.appconsent.ui.util.collectOnMain

/**
 * The partners, each with its switch.
 */
internal class VendorActivity : AppConsentActivity(R.layout.appconsent_activity_list) {

    private val items = ItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        findViewById<AppCompatTextView>(R.id.text_list_title).text = appConsentTheme.buttonRefineByPartner
        findViewById<RecyclerView>(R.id.recycler_list).apply {
            layoutManager = LinearLayoutManager(this@VendorActivity)
            adapter = items
        }
        // The first fill happens straight away, reading the core's vendor list synchronously.
        refresh()
    }

    private fun refresh() {
        // No onClick is passed, so a partner row offers only its switch and opens no detail
        // screen.
        items.submit(UIInjector.core.getVendors().map { vendor ->
            ItemAdapter.Item(vendor.name, vendor.status, onSwitch = { status ->
                UIInjector.core.setVendorStatus(vendor.id, status).collectOnMain { refresh() }
            })
        })
    }

    companion object {
        fun getStartIntent(context: Context): Intent = Intent(context, VendorActivity::class.java)
    }
}
