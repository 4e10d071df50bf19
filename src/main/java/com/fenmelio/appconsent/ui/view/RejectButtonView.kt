/*
 * Presents a reject toggle made of two radio buttons inside one transparent, clickable view. Each
 * tap checks whichever button is not checked and then reports radio_button's checked state to the
 * registered listener as the rejected flag. reject sets the state in code and does not notify the
 * listener.
 */
package com.fenmelio.appconsent.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.fenmelio.appconsent.ui.R

import kotlinx.android.synthetic.main.view_reject_button.view.*

internal class RejectButtonView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayoutCompat(context, attrs),
    View.OnClickListener {

    private var rejectButtonListener: RejectButtonListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_reject_button, this, true)
        view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

        // The whole inflated layout handles the click, not each radio button separately.
        view.setOnClickListener(this)
    }

    // If radio_button is checked, the invisible button is checked; otherwise radio_button is
    // checked. The listener then receives radio_button.isChecked as it stands after that step.
    override fun onClick(view: View?) {
        if (radio_button.isChecked) {
            radio_button_invisible.isChecked = true
        } else {
            radio_button.isChecked = true
        }
        rejectButtonListener?.onClick(radio_button.isChecked)
    }

    // Only checks a button, so the listener is never called from here.
    fun reject(status: Boolean) {
        if (status) {
            radio_button.isChecked = true
        } else {
            radio_button_invisible.isChecked = true
        }
    }

    fun setRejectButtonListener(listener: RejectButtonListener) {
        rejectButtonListener = listener
    }

    interface RejectButtonListener {
        fun onClick(isRejected: Boolean)
    }
}
