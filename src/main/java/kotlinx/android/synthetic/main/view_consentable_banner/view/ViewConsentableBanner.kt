package kotlinx.android.synthetic.main.view_consentable_banner.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenmelio.appconsent.ui.R

/*
 * The view properties the old Kotlin Android Extensions plugin generated for
 * layout/view_consentable_banner.xml.
 */
internal val View.button_display_by_vendors: Button get() = findViewById(R.id.button_display_by_vendors)
internal val View.button_single_step_save: Button get() = findViewById(R.id.button_single_step_save)
internal val View.text_consent_counter: TextView get() = findViewById(R.id.text_consent_counter)
