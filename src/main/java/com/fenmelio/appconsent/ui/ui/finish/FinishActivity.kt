package com.fenmelio.appconsent.ui.ui.finish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.fenmelio.appconsent.ui.AppConsentActivity
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.util.copyrights
import com.fenmelio.appconsent.ui.util.getBackgroundSolidStrokeRectangle

internal class FinishActivity : AppConsentActivity(R.layout.activity_finish) {

    private fun initUI() {

        // A non-null iconUrl wins and is loaded with Glide. The icon drawable is used only when
        // iconUrl is null. If both are null, the view keeps the visibility set in the layout.
        appConsentTheme.iconUrl?.let { iconUrl ->
            findViewById<AppCompatImageView>(R.id.image_brand_icon).apply {
                visibility = View.VISIBLE
                Glide.with(this@FinishActivity).load(iconUrl).into(this)
            }
        } ?: run {
            appConsentTheme.icon?.let { icon ->
                findViewById<AppCompatImageView>(R.id.image_brand_icon).apply {
                    visibility = View.VISIBLE
                    setImageDrawable(icon)
                }
            }
        }

        // A blank URL is treated like null. Glide's into returns a non-null target, so the
        // fallbacks after ?: run only when there is no usable URL. A failed load shows
        // ic_finish_success through error(). The default resource is used only when
        // noticeSuccessImage is also null.
        appConsentTheme.noticeSuccessImageUrl?.takeIf { it.isNotBlank() }
            ?.let {
                Glide.with(this).load(appConsentTheme.noticeSuccessImageUrl)
                    .error(R.drawable.ic_finish_success)
                    .into(findViewById<AppCompatImageView>(R.id.image_success))
            } ?: appConsentTheme.noticeSuccessImage?.let { image ->
                findViewById<AppCompatImageView>(R.id.image_success).setImageDrawable(image)
            } ?: kotlin.run {
                findViewById<AppCompatImageView>(R.id.image_success).setImageResource(R.drawable.ic_finish_success)
            }

        findViewById<AppCompatButton>(R.id.button_close).apply {
            // The border color is used for both the fill and the stroke.
            background = getBackgroundSolidStrokeRectangle(
                appConsentTheme.buttonBorderColor,
                appConsentTheme.buttonBorderColor,
                0)
            // The text takes the button background color. If that color is transparent, the text
            // is white instead, because transparent text would be invisible on the filled button.
            setTextColor(
                if (appConsentTheme.buttonBackgroundColor == ContextCompat.getColor(this@FinishActivity, android.R.color.transparent)) ContextCompat.getColor(this@FinishActivity, R.color.appconsent_white)
                else appConsentTheme.buttonBackgroundColor
            )
            text = appConsentTheme.buttonClose
            setOnClickListener {
                // The launching activity receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        findViewById<AppCompatTextView>(R.id.text_copyright).apply {
            setTextColor(appConsentTheme.copyrightColor)
            text = copyrights
        }

        findViewById<AppCompatTextView>(R.id.text_congrats).apply {
            // Compact mode, with paragraphs separated by a single line break rather than a blank
            // line.
            text = HtmlCompat.fromHtml(appConsentTheme.finishTitleText, HtmlCompat.FROM_HTML_MODE_COMPACT or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
        }

        findViewById<AppCompatTextView>(R.id.text_description).apply {
            text = HtmlCompat.fromHtml(appConsentTheme.finishDescriptionText, HtmlCompat.FROM_HTML_MODE_COMPACT or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
        }

        findViewById<AppCompatTextView>(R.id.text_subtitle).apply {
            text = HtmlCompat.fromHtml(appConsentTheme.finishSubtitleText, HtmlCompat.FROM_HTML_MODE_COMPACT or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
        }

        // Without a movement method, links in the parsed HTML would show but could not be tapped.
        findViewById<AppCompatTextView>(R.id.text_congrats).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.text_description).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.text_subtitle).movementMethod = LinkMovementMethod.getInstance()

        // A textColor of 0 is treated as unset, and the layout's text colors are kept.
        if (appConsentTheme.textColor != 0) {
            findViewById<AppCompatTextView>(R.id.text_congrats).setTextColor(appConsentTheme.textColor)
            findViewById<AppCompatTextView>(R.id.text_description).setTextColor(appConsentTheme.textColor)
            findViewById<AppCompatTextView>(R.id.text_subtitle).setTextColor(appConsentTheme.textColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(supportActionBar != null) {
            supportActionBar?.hide()
        }
        // initUI looks up views by id, so it runs after super.onCreate.
        initUI()
    }

    override fun onBackPressed() {
        // Override to do not allow back
    }

    companion object {

        /**
         * The intent carries no extras, because all styling comes from the theme in the base
         * class.
         */
        fun getStartIntent(context: Context): Intent {
            return Intent(context, FinishActivity::class.java)
        }
    }

}
