/*
 * Shows a splash advertisement, either an image or a muted video, picked from the campaigns that
 * are active right now, and then moves on to the next screen. onCreate picks an item with
 * getItemToDisplay and loads its file from the private "ads" directory, in a folder named after
 * the campaign id. If no item qualifies, it moves on at once. onStart arms closeRunnable for 3 s
 * (image) or 6 s (anything else), and onStop cancels it. For images the timer ends the splash. For
 * video it only shows the close button and lets back press move on, while completion or a playback
 * error also moves on.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.devbrackets.android.exomedia.core.video.scale.ScaleType
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView

import fr.fentefen.ads.R
import fr.fentefen.lefigarov3.AdsCommons
import fr.fentefen.lefigarov3.data.MainInterstitial
import fr.fentefen.lefigarov3.data.model.AdSplashCampaign
import fr.fentefen.lefigarov3.data.model.AdSplashscreenItem
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver
import fr.fentefen.lefigarov3.ui.views.FocusPointImageView
import fr.fentefen.lefigarov3.utils.UtilsBase

import java.io.File

class AdSplashscreenActivity : AppCompatActivity(), OnPreparedListener, OnCompletionListener, OnErrorListener {
    /**
     * Runs when the display timer fires. An image ends the splash here, while a video keeps
     * playing and only unlocks the close button and the back-press path to the next screen.
     */
    private val closeRunnable = Runnable {
        if (adSplashscreenItem?.adType == AdSplashscreenItem.AD_TYPE.IMAGE.type) {
            startMainActivity()
        } else {
            canMoveToMainMenu = true
            findViewById<View>(R.id.close_ad).visibility = View.VISIBLE
        }
    }
    private var adSplashscreenItem: AdSplashscreenItem? = null
    private var adCampaign: AdSplashCampaign? = null
    private var mVideoView: VideoView? = null
    private var observer: SettingsContentObserver? = null
    private var closeHandler: Handler? = null
    /**
     * Set only by closeRunnable, so until the timer fires, back press keeps its default behaviour
     * instead of opening the next screen.
     */
    private var canMoveToMainMenu = false

    /**
     * Items come from only the first campaign in list order that is active and has at least one
     * valid asset. Later campaigns are never looked at once one contributes items. Both fields
     * stay null when nothing qualifies. Example: with 3 valid items and a stored counter of 4, the
     * counter becomes 5 and index 5 % 3 = 2 is shown.
     */
    private fun getItemToDisplay() {
        val currentTime = System.currentTimeMillis()
        val itemsToDisplay = ArrayList<AdSplashscreenItem>()
        for (campaign in AdsCommons.sAdSplashCampaigns) {
            // Bounds are strict, so a campaign whose start or end equals the current time is
            // skipped.
            if (campaign.startDate < currentTime && campaign.endDate > currentTime) {
                for (item in campaign.assets) {
                    if (item.isValid) {
                        itemsToDisplay.add(item)
                    }
                }
            }
            // Checked after each campaign so the loop stops at the first one that added items,
            // which keeps the list to a single campaign's assets.
            if (!itemsToDisplay.isEmpty()) {
                adCampaign = campaign
                break
            }
        }
        if (!itemsToDisplay.isEmpty()) {
            // Persistent counter rotates through the valid items on each display
            val counter = getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE)
                .getInt("com.fenbelix.figarogolf.data.ad_splashscreen_counter",
                    0) + 1
            getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putInt(
                "com.fenbelix.figarogolf.data.ad_splashscreen_counter", counter).apply()
            // The first read gives 0 + 1 = 1, so with two items the first display uses index 1.
            // With a single item the index is always 0.
            adSplashscreenItem = itemsToDisplay[counter % itemsToDisplay.size]
        }
    }

    /**
     * Finishes even when the application does not implement the interface, in which case the
     * activity just closes without opening anything.
     */
    private fun startMainActivity() {
        val leFenbelixApplicationInterface = application
        if (leFenbelixApplicationInterface is LeFenbelixApplicationInterface) {
            leFenbelixApplicationInterface.openActivity(this,
                2,
                null)
        }
        finish()
    }

    override fun onBackPressed() {
        if (canMoveToMainMenu) {
            startMainActivity()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCompletion() {
        startMainActivity()
    }

    /**
     * Selection must run before setContentView, because without an item the layout is never
     * inflated and control passes straight on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getItemToDisplay()
        if (adSplashscreenItem != null && adCampaign != null) {
            setContentView(R.layout.activity_ad_splashscreen)
            val dir = getDir("ads",
                Context.MODE_PRIVATE)
            val campaignIdFolder = File(dir, adCampaign!!.id.toString())
            val filePath = File(campaignIdFolder, adSplashscreenItem!!.resourceName).path
            // Any type other than the image type is handled as video.
            if (adSplashscreenItem!!.adType == AdSplashscreenItem.AD_TYPE.IMAGE.type) {
                val drawable = Drawable.createFromPath(filePath)
                if (adSplashscreenItem!!.focusPoint != null) {
                    findViewById<FocusPointImageView>(R.id.ad_splashscreen_image).setFocusPoint(
                        adSplashscreenItem!!.focusPoint!!.x,
                        adSplashscreenItem!!.focusPoint!!.y)
                }
                (findViewById<View>(R.id.ad_splashscreen_image) as FocusPointImageView).setImageDrawable(
                    drawable)
            } else {
                mVideoView = findViewById(R.id.ad_splashscree_video)
                mVideoView?.setOnPreparedListener(this)
                mVideoView?.setOnCompletionListener(this)
                mVideoView?.setOnErrorListener(this)
                mVideoView?.scaleType = ScaleType.CENTER_CROP
                mVideoView?.setVolume(0f)
                mVideoView?.setVideoPath(filePath)
            }
            // Set as soon as the content is set up, even though the video may still fail to load
            // later.
            MainInterstitial.sAdSplashScreenWasShown = true
            // Routed through onBackPressed so that before the timer the button acts as a normal
            // back, and after it opens the next screen.
            findViewById<View>(R.id.close_ad).setOnClickListener { onBackPressed() }
        } else {
            startMainActivity()
        }
    }

    /**
     * Returning true marks the error as handled after moving on.
     */
    public override fun onError(e: Exception?): Boolean {
        startMainActivity()
        return true
    }

    /**
     * The video view is shown only once preparation completes, then playback starts.
     */
    public override fun onPrepared() {
        mVideoView?.visibility = View.VISIBLE
        mVideoView?.start()
    }

    /**
     * The delay is re-armed in full on every start. A null item falls into the 6 s branch.
     */
    override fun onStart() {
        super.onStart()
        observer = UtilsBase.defineOrientationAndSetListener(this)
        closeHandler = Handler()
        closeHandler!!.postDelayed(closeRunnable,
            if (adSplashscreenItem?.adType == AdSplashscreenItem.AD_TYPE.IMAGE.type) IMAGE_DISPLAY_TIME else CROSS_DISPLAY_TIME)
    }

    /**
     * Cancelling here means a splash sent to the background never advances on its own. It restarts
     * its timer on return.
     */
    override fun onStop() {
        super.onStop()
        UtilsBase.unRegisterListener(this, observer)
        if (closeHandler != null) {
            closeHandler!!.removeCallbacks(closeRunnable)
            closeHandler = null
        }
    }

    companion object {
        /**
         * Delays in milliseconds for closeRunnable.
         */
        val IMAGE_DISPLAY_TIME = 3000L
        val CROSS_DISPLAY_TIME = 6000L
    }
}
