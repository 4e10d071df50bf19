/*
 * Keeps references to loaded native ads, custom-format native ads and banner ads so that a
 * screen's lifecycle callbacks can pause, resume and destroy them together. The add methods skip
 * null. Pause and resume act on banners only, while destroy releases every tracked ad and empties
 * the lists.
 */
package fr.fentefen.lefigarov3.data

import android.view.ViewGroup
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import fr.fentefen.lefigarov3.utils.UtilsBase

class LifecycleAdHandler {

    private val nativeAds = ArrayList<NativeAd>()
    private val nativeCustomAds = ArrayList<NativeCustomFormatAd>()
    private val bannerViews = ArrayList<BaseAdView>()

    fun addBanner(banner: BaseAdView?) {
        if (banner != null) {
            bannerViews.add(banner)
        }
    }

    fun addNativeAd(nativeAd: NativeAd?) {
        if (nativeAd != null) {
            nativeAds.add(nativeAd)
        }
    }

    fun addNativeCustomAd(nativeAd: NativeCustomFormatAd?) {
        if (nativeAd != null) {
            nativeCustomAds.add(nativeAd)
        }
    }

    /**
     * The lists are cleared after each loop, so a second call finds nothing left to destroy and
     * the handler can be filled again.
     */
    fun destroy() {
        for (nativeAd in nativeAds) {
            nativeAd.destroy()
        }
        nativeAds.clear()
        for (nativeAd in nativeCustomAds) {
            nativeAd.destroy()
        }
        nativeCustomAds.clear()
        for (banner in bannerViews) {
            banner.destroy()
        }
        bannerViews.clear()
    }

    /**
     * Each view tagged "ads" under viewGroup is cast to BaseAdView, so the cast throws if a view
     * of another type carries that tag; the banners are also removed from bannerViews so that
     * destroy() does not reach them again.
     */
    fun destroyAllBanners(viewGroup: ViewGroup?) {
        val adViews = UtilsBase.getViewsByTag(viewGroup, "ads")
        for (view in adViews) {
            bannerViews.remove(view)
            (view as BaseAdView).destroy()
        }
        adViews.clear()
    }

    fun pause() {
        for (banner in bannerViews) {
            banner.pause()
        }
    }

    fun resume() {
        for (banner in bannerViews) {
            banner.resume()
        }
    }
}
