/*
 * Shows the consentables flagged as geolocation, one name per line, with a banner whose buttons
 * decide them all at once. Deny or accept writes the same status for every geolocation consentable
 * in one call. Save persists the consents. Either way the screen closes, whether the call succeeds
 * or fails. The list is read once from the core's cache in onCreate and is not refreshed
 * afterwards.
 */
package com.fenmelio.appconsent.ui.ui.geolocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.ui.AppConsentActivity
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.util.inDeviceLanguage
import com.fenmelio.appconsent.ui.view.GeolocationBannerView

/**
 * The geolocation notice: the geolocation consentables, allowed or refused together, then saved.
 */
internal class GeolocationActivity : AppConsentActivity(R.layout.appconsent_activity_geolocation) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.decorView.setBackgroundColor(appConsentTheme.geoNoticeBackgroundColor)
        // An empty result still builds the screen: the text is blank, and accept or deny then
        // sends an empty map.
        val geoPurposes = UIInjector.core.getConsentablesInCache().filter { it.isGeolocation }
        findViewById<AppCompatTextView>(R.id.text_geolocation_purposes).text =
            geoPurposes.joinToString("\n") { it.name.inDeviceLanguage() }
        val banner = findViewById<GeolocationBannerView>(R.id.geolocation_banner)
        banner.setGeoPurposes(geoPurposes)
        banner.setOnClickButtonListener(object : GeolocationBannerView.OnClickGeolocButtonListener {
            override fun onClickDeny() = setAll(ConsentStatus.DISALLOWED)
            override fun onClickAccept() = setAll(ConsentStatus.ALLOWED)
            override fun onClickSave() = UIInjector.core.saveConsents(complete = { finish() }, error = { finish() })

            private fun setAll(status: ConsentStatus) =
                UIInjector.core.setConsentableConsents(geoPurposes.associate { it.id to status }, success = { finish() }, error = { finish() })
        })
    }

    companion object {
        private const val EXTRA_FORCE = "force"

        fun getStartIntent(context: Context, force: Boolean): Intent =
            Intent(context, GeolocationActivity::class.java).putExtra(EXTRA_FORCE, force).apply {
                // A non-activity context, such as the application context, has no task to launch
                // into, so Android needs NEW_TASK to start the activity from it.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }
}
