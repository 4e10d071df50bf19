/*
 * Draws a shadow-like scrim as a view background. The scrim is a linear gradient of a fixed
 * translucent black, and its alpha follows a cubic curve toward the edge chosen by the gravity
 * attribute, which defaults to TOP. Each constructor reads that attribute and builds the drawable.
 * Drawables are kept in an LRU cache of 10 shared by every ShadowView, keyed by color, stop count
 * and gravity. The shader factory turns the fractional gradient endpoints into pixels whenever the
 * drawable is resized.
 */
package com.fenmelio.appconsent.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.util.AttributeSet
import android.util.LruCache
import android.view.Gravity
import android.view.View

import androidx.annotation.RequiresApi

import com.fenmelio.appconsent.ui.R

import kotlin.math.pow

class ShadowView : View {

    constructor(context: Context) : super(context) {
        initialize(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs, defStyleAttr, 0)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        initialize(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun constrain(min: Float, max: Float, v: Float): Float {
        // Clamps v into [min, max]; for example, constrain(0f, 1f, 1.5f) returns 1f.
        return min.coerceAtLeast(max.coerceAtMost(v))
    }

    private fun initialize(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowView, defStyleAttr, defStyleRes)
        val gravity = try {
            typedArray.getInt(R.styleable.ShadowView_android_gravity, Gravity.TOP)
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading the attribute
            // throws.
            typedArray.recycle()
        }
        background = makeCubicGradientScrimDrawable(0x44000000, 8, gravity)
    }

    /**
     * Endpoints are fractions of the drawable's size, so one factory fits any view size.
     */
    internal class ShadowShaderFactory(
        private val x0: Float,
        private val y0: Float,
        private val x1: Float,
        private val y1: Float,
        private val stopColors: IntArray
    ) : ShapeDrawable.ShaderFactory() {

        override fun resize(width: Int, height: Int): LinearGradient {
            return LinearGradient(
                x0 * width,
                y0 * height,
                x1 * width,
                y1 * height,
                stopColors,
                null,
                Shader.TileMode.CLAMP
            )
        }
    }

    private fun makeCubicGradientScrimDrawable(baseColor: Int, numStops: Int, gravity: Int): Drawable {
        // Combines the three inputs with the multiplier 31 into one Int cache key.
        val cacheKey = (baseColor * 31 + numStops) * 31 + gravity
        var drawable: Drawable? = cubicGradientScrimCache[cacheKey]
        if (drawable != null) {
            // A cached drawable is copied through its constant state and mutated, so changes to
            // one view's background do not reach the cached instance; if there is no constant
            // state, the cached drawable itself is shared.
            return drawable.constantState?.newDrawable()?.mutate() ?: drawable
        }

        // At least 2 stops are needed, because the loop divides by stops - 1.
        val stops: Int = numStops.coerceAtLeast(2)
        val paintDrawable = PaintDrawable()
        paintDrawable.shape = RectShape()

        val stopColors = IntArray(stops)
        val r = Color.red(baseColor)
        val g = Color.green(baseColor)
        val b = Color.blue(baseColor)
        val alpha = Color.alpha(baseColor)

        // Opacity of each stop follows a cubic curve
        for (i in 0 until stops) {
            // Example with 8 stops and a base alpha of 0x44 (68): at i = 3, x = 3/7 ≈ 0.43, x³ ≈
            // 0.079, so the alpha is 5; at i = 7 the alpha is the full 68.
            var x = i * 1.0f / (stops - 1)
            val opacity = constrain(0f, 1f, x.toDouble().pow(3.0).toFloat())
            stopColors[i] = Color.argb((alpha * opacity).toInt(), r, g, b)
        }

        var x0 = 0f
        var y0 = 0f
        var x1 = 0f
        var y1 = 0f

        // With START, x0 = 1 and x1 = 0, so the last, darkest stop lies at x = 0. Each axis puts
        // the darkest color on the side its gravity names.
        when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            Gravity.START -> x0 = 1f
            Gravity.END -> x1 = 1f
        }

        when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            // TOP runs the gradient from the bottom edge (transparent) to the top edge (darkest).
            Gravity.TOP -> y0 = 1f
            Gravity.BOTTOM -> y1 = 1f
        }

        paintDrawable.shaderFactory = ShadowShaderFactory(x0, y0, x1, y1, stopColors)

        cubicGradientScrimCache.put(cacheKey, paintDrawable)
        return paintDrawable
    }

    companion object {
        private val cubicGradientScrimCache = LruCache<Int, Drawable>(10)
    }
}
