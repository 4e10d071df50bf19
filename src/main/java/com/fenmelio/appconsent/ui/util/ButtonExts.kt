/*
 * Styles a Button with a stroked rectangle background and side padding, then shows it with text, a
 * trailing icon tinted to the text color, and a click listener.
 */
package com.fenmelio.appconsent.ui.util

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button

fun Button.initButton(
    buttonTextColor: Int,
    buttonEnabledColor: Int,
    buttonBackgroundColor: Int,
    @Suppress("SameParameterValue") buttonSidePadding: Int
) {
    setTextColor(buttonTextColor)
    // The fill uses the background color, the border uses the enabled color, and inset 0 leaves no
    // gap.
    background = getBackgroundSolidStrokeRectangle(buttonBackgroundColor, buttonEnabledColor, 0)
    // This padding is in raw pixels, while the background sizes are in dp.
    setPadding(buttonSidePadding, 0, buttonSidePadding, 0)
}

internal fun Button.setButtonValues(
    text: String,
    drawable: Drawable,
    buttonTextColor: Int,
    listener: View.OnClickListener
) {
    val tintedDrawable = drawable.applyTint(buttonTextColor)
    visibility = View.VISIBLE
    setText(text)
    setCompoundDrawablesWithIntrinsicBounds(null, null, tintedDrawable, null)
    setOnClickListener(listener)
}
