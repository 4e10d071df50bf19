/*
 * Shows a single native ad in a story page. loadAd builds an ad request with custom keywords and,
 * when the host is a GazetteActivity, its content URL, then hands a successfully loaded ad to
 * fillAd. The fragment holds at most one NativeAd: fillAd destroys the previous one before keeping
 * the new one, and onDestroyView destroys whichever is held. Both load success and load failure
 * are logged through AdsUtils with the request, ad unit id and start time.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import fr.fentefen.gazette.R
import fr.fentefen.lefigarov3.data.AdsManager
import fr.fentefen.lefigarov3.ui.activities.GazetteActivity
import fr.fentefen.lefigarov3.utils.AdsUtils

class StoryAdFragment : BaseFragment() {
    private var nativeAdView: NativeAdView? = null
    private var nativeAd: NativeAd? = null

    /**
     * No arguments or state are kept; a fresh ad is requested every time the activity is created.
     */
    override fun populateArguments(arguments: Bundle?) {
    }

    override fun saveState(outState: Bundle?) {
    }

    override fun restoreState(savedInstanceState: Bundle?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fragment_story_ad, container, false)

        nativeAdView = root.findViewById(R.id.native_ad)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadAd()
    }

    override fun onDestroyView() {
        nativeAd?.destroy()
        super.onDestroyView()
    }

    private fun fillAd(nativeAd: NativeAd?) {
        // An ad that arrives after the view or activity is gone is destroyed at once instead of
        // being stored.
        if (nativeAd == null || view == null || activity == null) {
            nativeAd?.destroy()
            return
        }

        // The ad already held is destroyed before it is replaced, so only one stays alive.
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd
        AdsManager.fillNativeAd(nativeAd, requireView().findViewById<NativeAdView>(R.id.native_ad), ImageView.ScaleType.FIT_CENTER)
    }

    private fun loadAd() {
        // This start time is passed to both the success and the failure debug logs.
        val startLoadTimestamp = System.currentTimeMillis()
        val adUnitId = AdsUtils.getNativeStoryAdsId()

        val adBuilder = AdManagerAdRequest.Builder()
        AdsUtils.addCustomKeywords(adBuilder)

        val activity = activity
        if (activity is GazetteActivity) {
            // The host activity's gazette URL is attached as the request's content URL only in
            // this case.
            adBuilder.setContentUrl(activity.gazetteUrl)
        }

        val adRequest = adBuilder.build()

        val adLoader = AdLoader.Builder(context, adUnitId)
        .forNativeAd { nativeAd ->
            AdsUtils.addAdsDebugInfo("native - onAdLoad", null, null, nativeAd, adRequest, null, adUnitId, startLoadTimestamp, null)
            val activity = this@StoryAdFragment.activity
            // The load callback can fire after the activity is destroyed; the ad is then released
            // instead of shown.
            if (activity != null && !activity.isDestroyed) {
                fillAd(nativeAd)
            } else {
                nativeAd.destroy()
            }
        }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError?) {
                AdsUtils.addAdsDebugInfo("native - onAdFailedToLoad", null, null, null, adRequest, error?.toString(), adUnitId, startLoadTimestamp, null)
            }
        })
        .build()

        adLoader.loadAd(adRequest)
    }

    companion object {
        fun newInstance(): StoryAdFragment {
            return StoryAdFragment()
        }
    }
}
