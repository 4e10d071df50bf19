/*
 * Shows the geolocation consent banner: the constructor inflates its layout and wires the deny,
 * accept and save buttons to forward clicks to a listener. The host passes the geolocation
 * purposes to setGeoPurposes. That call either styles the accept/deny pair from the theme, or
 * hides the pair and shows a save button. Colors and texts come from
 * AppConsentTheme.getInstance(), which is read on first use.
 */
package com.fenmelio.appconsent.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.fenmelio.appconsent.core.model.BannerType
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.ui.AppConsentTheme
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.util.applyTint
import com.fenmelio.appconsent.ui.util.dpToPx
import com.fenmelio.appconsent.ui.util.getBackgroundSolidStrokeRectangle
import com.fenmelio.appconsent.ui.util.copyrights

internal class GeolocationBannerView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    private val theme: AppConsentTheme by lazy { AppConsentTheme.getInstance() }
    /**
     * Starts empty, so isAllSelected returns false until setGeoPurposes supplies a list.
     */
    private var geoPurposes: List<Consentable> = listOf()
    /**
     * Stays null until setOnClickButtonListener is called; clicks before that do nothing.
     */
    private var listener: OnClickGeolocButtonListener? = null

    interface OnClickGeolocButtonListener {
        fun onClickDeny()
        fun onClickAccept()
        fun onClickSave()
    }

    init {
        inflate(context, R.layout.view_banner_geolocation_view, this)
        findViewById<AppCompatButton>(R.id.geo_deny).setOnClickListener { listener?.onClickDeny() }
        findViewById<AppCompatButton>(R.id.geo_accept).setOnClickListener { listener?.onClickAccept() }
        findViewById<AppCompatButton>(R.id.geo_save).setOnClickListener { listener?.onClickSave() }
        initUI()
    }

    private fun displayAcceptDenyButtons() {
        val highlightAcceptAllButton = theme.highlightAcceptAllButton
        var geoTextColor = theme.buttonTextColor
        val geoBorderColor = theme.buttonBorderColor
        var geoBackgroundColor = theme.buttonBackgroundColor

        // Used as both the start and end padding, with 8dp at top and bottom.
        val paddingEndEnd = 16f.dpToPx(context)

        val deny: AppCompatButton = findViewById(R.id.geo_deny)
        // With a single purpose the layout's own label stays; with two or more, the theme's "all"
        // wording is used.
        if (geoPurposes.size > 1) {
            deny.text = theme.buttonDenyAllText
        }
        deny.setTextColor(geoTextColor)
        // Deny is styled before the highlight swap below, so it always keeps the theme's plain
        // text and background colors.
        deny.background = deny.getBackgroundSolidStrokeRectangle(geoBackgroundColor, geoBorderColor, 0)
        val disallow =
            AppCompatResources.getDrawable(deny.context, R.drawable.appconsent_ic_disallow)
        deny.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            disallow?.let { it -> it.applyTint(geoTextColor) },
            null
        )
        deny.setPadding(
            paddingEndEnd, 8f.dpToPx(deny.context), paddingEndEnd, 8f.dpToPx(deny.context)
        )

        val accept: AppCompatButton = findViewById(R.id.geo_accept)
        if (geoPurposes.size > 1) {
            accept.text = theme.buttonAcceptAllText
        }
        // Highlighting inverts the accept colors. A transparent background first becomes white so
        // the swapped text is not invisible. Example: black text on a transparent background gives
        // accept white text on black.
        if (highlightAcceptAllButton) {
            if (geoBackgroundColor == ContextCompat.getColor(accept.context, android.R.color.transparent)) {
                geoBackgroundColor = ContextCompat.getColor(accept.context, R.color.appconsent_white)
            }
            val temp = geoTextColor
            geoTextColor = geoBackgroundColor
            geoBackgroundColor = temp
        }
        accept.setTextColor(geoTextColor)
        accept.background = accept.getBackgroundSolidStrokeRectangle(geoBackgroundColor, geoBorderColor, 0)
        val allow = AppCompatResources.getDrawable(accept.context, R.drawable.appconsent_ic_allow)
        accept.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            allow?.let { it -> it.applyTint(geoTextColor) },
            null
        )
        accept.setPadding(
            paddingEndEnd, 8f.dpToPx(accept.context), paddingEndEnd, 8f.dpToPx(accept.context)
        )
    }

    private fun initUI() {
        findViewById<LinearLayoutCompat>(R.id.geo_banner)
            .setBackgroundColor(theme.geoNoticeBannerBackgroundColor)

        findViewById<AppCompatTextView>(R.id.geo_copyright).text = context.copyrights
        findViewById<AppCompatTextView>(R.id.geo_copyright).setTextColor(theme.copyrightColor)
    }

    /**
     * An empty list gives false. Only purposes of type GEOLOCATION_AD or GEOLOCATION_MARKET are
     * checked. A non-empty list with neither type gives true, because all() on an empty filter
     * result is true.
     */
    private fun isAllSelected(): Boolean {
        if (geoPurposes.isEmpty()) {
            return false
        }
        return geoPurposes.filter {
            it.bannerType == BannerType.GEOLOCATION_AD ||
                    it.bannerType == BannerType.GEOLOCATION_MARKET
        }.all { it.status != ConsentStatus.PENDING }
    }

    fun displaySaveButton() {
        val acl: LinearLayoutCompat = findViewById(R.id.layout_accept_deny)
        // Hides the accept/deny container so only the save button remains.
        acl.visibility = View.GONE

        // The theme's button background becomes the text color, with transparent replaced by
        // white. The border color fills both the solid area and the stroke.
        var geoTextColor = theme.buttonBackgroundColor
        val geoBorderColor = theme.buttonBorderColor

        if (geoTextColor == ContextCompat.getColor(context, android.R.color.transparent)) {
            geoTextColor = ContextCompat.getColor(context, R.color.appconsent_white)
        }

        val save: AppCompatButton = findViewById(R.id.geo_save)
        save.setTextColor(geoTextColor)
        save.background =
            save.getBackgroundSolidStrokeRectangle(geoBorderColor, geoBorderColor, 0)
        save.text = theme.buttonSave

        save.visibility = View.VISIBLE
    }

    fun setGeoPurposes(geoPurposes: List<Consentable>) {
        this.geoPurposes = geoPurposes
        // The save button needs more than one purpose with every checked purpose answered.
        // Example: two purposes that are both non-pending show save; one answered purpose still
        // shows accept/deny.
        if (isAllSelected() && geoPurposes.size > 1) {
            displaySaveButton()
        } else {
            displayAcceptDenyButtons()
        }
    }

    /**
     * Set a listener when a button is clicked
     *
     * @param listener Listener
     */
    fun setOnClickButtonListener(listener: OnClickGeolocButtonListener) {
        // Replaces any earlier listener; only one receives clicks.
        this.listener = listener
    }
}
