package com.fenmelio.appconsent.ui.ui.load

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fenmelio.appconsent.ui.AppConsentActivity
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.ui.notice.NoticeActivity
import java.util.Locale

/**
 * Entry of the notice: fetches the collector's theme and notice, then opens the notice (unless,
 * not forced, the user need not be asked). Nothing to show (no network, nothing stored): it closes.
 */
internal class LoadActivity : AppConsentActivity(R.layout.appconsent_activity_load) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        UIInjector.core.getRemoteTheme(
            success = { remoteTheme ->
                appConsentTheme.apply(remoteTheme, Locale.getDefault())
                loadNotice()
            },
            error = { loadNotice() }
        )
    }

    private fun loadNotice() {
        UIInjector.core.getConsent(
            success = {
                if (intent.getBooleanExtra(EXTRA_FORCE, false) || UIInjector.core.needUserConsents()) {
                    startActivity(NoticeActivity.getStartIntent(this))
                }
                finish()
            },
            error = { finish() }
        )
    }

    companion object {
        private const val EXTRA_FORCE = "force"

        fun getStartIntent(context: Context, force: Boolean): Intent =
            Intent(context, LoadActivity::class.java).putExtra(EXTRA_FORCE, force).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }
}
