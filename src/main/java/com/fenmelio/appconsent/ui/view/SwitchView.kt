/*
 * Custom view that draws a rounded track and a round knob for a ConsentStatus. Colours are read
 * from the shared theme on every draw. Callers pass notify false to show a stored status without
 * the listener hearing of it; taps always notify.
 */
package com.fenmelio.appconsent.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.ui.AppConsentTheme
import com.fenmelio.appconsent.ui.listener.SwitchViewListener
import com.fenmelio.appconsent.ui.util.dpToPx

/**
 * A three-state switch: knob left and off colour when DISALLOWED, right and on colour when ALLOWED,
 * centred and unset colour otherwise. A tap turns ALLOWED to DISALLOWED and anything else to
 * ALLOWED, and tells the listener.
 */
class SwitchView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var status: ConsentStatus = ConsentStatus.PENDING
        private set
    private var listener: SwitchViewListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    init {
        setOnClickListener {
            // PENDING, and any other status that is not ALLOWED, becomes ALLOWED, so the first tap
            // on a fresh switch allows; no tap leads back to PENDING.
            setStatus(if (status == ConsentStatus.ALLOWED) ConsentStatus.DISALLOWED else ConsentStatus.ALLOWED, true)
        }
    }

    /**
     * @param notify whether the listener hears of it
     */
    fun setStatus(status: ConsentStatus, notify: Boolean) {
        this.status = status
        invalidate()
        if (notify) listener?.onSwitchChanged(status)
    }

    fun setSwitchListener(listener: SwitchViewListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize keeps the 48 by 28 dp default unless the parent imposes an exact or smaller
        // size.
        setMeasuredDimension(
            resolveSize(48f.dpToPx(context), widthMeasureSpec),
            resolveSize(28f.dpToPx(context), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val theme = AppConsentTheme.getInstance()
        // Half the height is both the track's corner radius and the knob's centre y, and the knob
        // radius is 80% of it. For example, at 28 px high: radius 14, knob 11.2, and an ALLOWED
        // knob centred at x = width − 14.
        val radius = height / 2f
        track.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = when (status) {
            ConsentStatus.ALLOWED -> theme.switchOnColor
            ConsentStatus.DISALLOWED -> theme.switchOffColor
            else -> theme.switchUnsetColor
        }
        canvas.drawRoundRect(track, radius, radius, paint)
        paint.color = when (status) {
            ConsentStatus.ALLOWED -> theme.switchOnButtonColor
            ConsentStatus.DISALLOWED -> theme.switchOffButtonColor
            else -> theme.switchUnsetButtonColor
        }
        val x = when (status) {
            ConsentStatus.ALLOWED -> width - radius
            ConsentStatus.DISALLOWED -> radius
            else -> width / 2f
        }
        canvas.drawCircle(x, radius, radius * 0.8f, paint)
    }
}
