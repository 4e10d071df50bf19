/*
 * Builds a consent banner whose colors and labels come from the shared AppConsentTheme, inflating
 * its layout and styling both buttons in init. When the theme asks to highlight the accept-all
 * button, the save button's text and background colors are swapped before it is styled. Clicks
 * reach the host through one OnClickButtonListener that can be set at any time. updateBannerUI
 * enables both buttons and re-applies their listeners and opacity.
 */
package com.fenmelio.appconsent.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.fenmelio.appconsent.ui.AppConsentTheme
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.util.dpToPx
import com.fenmelio.appconsent.ui.util.initButton

import kotlinx.android.synthetic.main.view_consentable_banner.view.*

internal class NoticeBannerView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    // Fetched from the singleton on first access, which happens during init.
    internal val theme: AppConsentTheme by lazy {
        AppConsentTheme.getInstance()
    }

    init {
        inflate(context, R.layout.view_consentable_banner, this)
        // Declared var because the highlight branch may swap it with the background color.
        var buttonRefineTextColor: Int = theme.buttonTextColor
        val buttonRefineBackgroundColor: Int = theme.buttonBorderColor
        var buttonBackgroundColor: Int = theme.buttonBackgroundColor
        // 16 dp is converted to pixels for the save button's padding.
        val paddingSmall = 16f.dpToPx(context)
        val highlightAccept = theme.highlightAcceptAllButton

        setBackgroundColor(theme.bannerBackgroundColor)
        button_display_by_vendors.setTextColor(buttonRefineTextColor)
        button_display_by_vendors.text = theme.buttonRefineByPartner
        button_display_by_vendors.paintFlags = button_display_by_vendors.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        button_single_step_save.text = theme.buttonSave

        if (highlightAccept) {
            // A transparent background would hide the highlighted text, so fall back to white
            if (buttonBackgroundColor == ContextCompat.getColor(context, android.R.color.transparent)) {
                buttonBackgroundColor = ContextCompat.getColor(context, R.color.appconsent_white)
            }
            // Highlighting swaps the text and background colors
            val swappedColor = buttonBackgroundColor
            // Example: white text on a blue background becomes blue text on a white background;
            // the border color is left unchanged.
            buttonBackgroundColor = buttonRefineTextColor
            buttonRefineTextColor = swappedColor
        }

        button_single_step_save.initButton(
            buttonRefineTextColor,
            buttonRefineBackgroundColor,
            buttonBackgroundColor,
            paddingSmall
        )

        // Runs after inflation so each button starts with the opacity and listener that match the
        // enabled state the layout gives it.
        updateItemsVisibility()
    }

    interface OnClickButtonListener {
        fun onClickDisplayByVendor()
        fun onClickSaveButton()
    }

    private var listener: OnClickButtonListener? = null

    // Enabled buttons get a click listener and full opacity. Disabled buttons are dimmed to 0.3,
    // but no listener is removed here, so one attached earlier stays in place.
    private fun updateItemsVisibility() {
        if (button_single_step_save.isEnabled) {
            // The lambda reads listener when the click happens, so a listener set after init is
            // still used.
            button_single_step_save.setOnClickListener {
                listener?.onClickSaveButton()
            }
            button_single_step_save.alpha = 1f
        } else {
            button_single_step_save.alpha = 0.3f
        }

        if (button_display_by_vendors.isEnabled) {
            button_display_by_vendors.setOnClickListener {
                listener?.onClickDisplayByVendor()
            }
            button_display_by_vendors.alpha = 1f
        } else {
            button_display_by_vendors.alpha = 0.3f
        }
    }

    fun setOnClickButtonListener(listener: OnClickButtonListener) {
        this.listener = listener
    }

    // Calls updateItemsVisibility again so the newly enabled buttons get their listeners and full
    // opacity.
    fun updateBannerUI() {
        button_single_step_save.isEnabled = true
        button_display_by_vendors.isEnabled = true
        updateItemsVisibility()
    }

    // Makes the counter visible. Nothing in this class hides it again.
    fun updateConsentableCounter(consentableCounter: String) {
        text_consent_counter.text = consentableCounter
        text_consent_counter.visibility = View.VISIBLE
    }
}
