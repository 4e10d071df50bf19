package kotlinx.android.synthetic.main.view_reject_button.view

import android.view.View
import android.widget.RadioButton
import com.fenmelio.appconsent.ui.R

/*
 * The view properties the old Kotlin Android Extensions plugin generated for
 * layout/view_reject_button.xml.
 */
internal val View.radio_button: RadioButton get() = findViewById(R.id.radio_button)
internal val View.radio_button_invisible: RadioButton get() = findViewById(R.id.radio_button_invisible)
