/*
 * Builds rectangular GradientDrawable backgrounds from colors and dp sizes, converting each dp
 * value to pixels through the view's context, and wraps the stroked version in an InsetDrawable.
 */
package com.fenmelio.appconsent.ui.util

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View

internal fun View.getBackground(
    solidColor: Int,
    strokeColor: Int,
    cornerRadius: Int,
    paddingLeft: Int,
    paddingTop: Int,
    paddingRight: Int,
    paddingBottom: Int
): Drawable = InsetDrawable(GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    this.cornerRadius = cornerRadius.toFloat().dpToPx(context).toFloat()
    setColor(solidColor)
    // The border is always 1 dp wide, whatever the arguments.
    setStroke(1f.dpToPx(context), strokeColor)
},
    paddingLeft.toFloat().dpToPx(context),
    paddingTop.toFloat().dpToPx(context),
    paddingRight.toFloat().dpToPx(context),
    paddingBottom.toFloat().dpToPx(context)
)

internal fun View.getBackgroundSolid(solidColor: Int, cornerRadius: Int): Drawable =
    GradientDrawable().apply {
        // A radius of 0 or less leaves the corners square.
        if (cornerRadius > 0) {
            this.cornerRadius = cornerRadius.toFloat().dpToPx(context).toFloat()
        }
        setColor(solidColor)
    }

internal fun View.getBackgroundSolidStrokeRectangle(
    solidColor: Int,
    strokeColor: Int,
    padding: Int = 0
): Drawable = getBackground(solidColor, strokeColor, 2, padding, padding, padding, padding)
