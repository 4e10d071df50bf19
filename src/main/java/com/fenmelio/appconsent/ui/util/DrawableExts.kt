/*
 * Tints a drawable with one color, choosing the tinting call by the running API level.
 */
package com.fenmelio.appconsent.ui.util

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.ColorInt
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat

internal fun Drawable.applyTint(@ColorInt color: Int): Drawable {
    // mutate() keeps the tint from spreading to other drawables that share this one's state.
    val drawable = this.mutate()
    if (Build.VERSION.SDK_INT >= 21) {
        DrawableCompat.setTint(drawable, color)
    } else if (Build.VERSION.SDK_INT >= 29) {
        drawable.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
    } else {
        // Below API 21 the color replaces the image's colors through an SRC_IN filter.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
    return drawable
}
