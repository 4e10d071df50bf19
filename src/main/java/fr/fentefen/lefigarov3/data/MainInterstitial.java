/*
 * Loads a full-screen interstitial for the hosting activity and shows it. A load is requested once
 * at construction, and again from onStart whenever the no-swipe counter has reached the configured
 * threshold. The host must call onStart and onStop from its own lifecycle callbacks, because a
 * loaded ad is shown only while mIsActivityRunning is true. Results go back to the activity
 * through MainInterstitialHost when it implements that interface, and load failures are also
 * reported to StatsManager. sAdSplashScreenWasShown is shared by all instances and blocks exactly
 * one request.
 */
package fr.fentefen.lefigarov3.data;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.MainInterstitialHost;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class MainInterstitial {

    /**
     * Set to the last ad that was shown, and set to null when a load fails.
     */
    private AdManagerInterstitialAd mAdView;
    private Activity mActivity;

    /**
     * Changed only by onStart and onStop. An ad that finishes loading while this is false is
     * logged and dropped.
     */
    private boolean mIsActivityRunning;
    public static boolean sAdSplashScreenWasShown;
    /**
     * True for the constructor's request and false for requests made from onStart. Its value is
     * passed to interstitialFailed so the host can tell the two cases apart.
     */
    private boolean mIsFromStart;

    public MainInterstitial(Activity activity){
        mActivity = activity;
        mIsFromStart = true;
        // Called before any onStart, while mIsActivityRunning is still false. The ad shows only if
        // onStart runs before the load completes.
        requestAd();
    }

    private void requestAd(){
        // We don't show interstitial after the activity was recreated or when ad splash screen just shown
        if(UtilsBase.canShowAds() && !CommonsBase.sMainActivityWasRecreated && !sAdSplashScreenWasShown){
            final long timestamp = System.currentTimeMillis();
            // Resets the no-swipe counter when the request is made. onStart asks again only after
            // other code raises the counter back to the threshold.
            AdsCommons.sNoSwipeAdsCounter = 0;
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            AdsUtils.addCustomKeywords(builder);
            final AdManagerAdRequest request = builder.build();
            final String adUnit = AdsUtils.getMainInterstitialAdsId();

            AdManagerInterstitialAd.load(mActivity, adUnit, request,
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                            if (mActivity != null) {
                                // canShowAds is checked again because it may have changed during
                                // the asynchronous load.
                                if (UtilsBase.canShowAds() && mIsActivityRunning) {
                                    mAdView = interstitialAd;
                                    AdsUtils.addAdsDebugInfo("main interstitial onAdLoaded", null, mAdView, null, request, null, adUnit, timestamp, null);
                                    CommonsBase.sStoppedActivitiesCounter--;
                                    if (mActivity instanceof MainInterstitialHost)
                                        ((MainInterstitialHost) mActivity).interstitialDisplayed();
                                    // Records the ad unit and the time it was shown as
                                    // crash-report keys.
                                    FirebaseCrashlytics.getInstance().setCustomKey("interstitial", AdsUtils.getMainInterstitialAdsId());
                                    FirebaseCrashlytics.getInstance().setCustomKey("interstitial_timestamp", System.currentTimeMillis());
                                    mAdView.show(mActivity);
                                } else
                                    AdsUtils.addAdsDebugInfo("main interstitial onAdLoaded-not shown", null, interstitialAd, null, request, null, adUnit, timestamp, null);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mAdView = null;
                            AdsUtils.addAdsDebugInfo("main interstitial onAdFailedToLoad", null, null, null, request, null, adUnit, timestamp, null);
                            if (mActivity != null){
                                Map<String, Object> errorMap = new HashMap<>();
                                errorMap.put("ad_provider", "Google");
                                errorMap.put("placement_id", AdsUtils.getMainInterstitialAdsId());
                                errorMap.put("ad_error_code", loadAdError.toString());
                                StatsManager.handleStat(mActivity, StatsConstants.TYPE_AD_FAILED, errorMap);
                                if(mActivity instanceof MainInterstitialHost)
                                    ((MainInterstitialHost)mActivity).interstitialFailed(mIsFromStart);
                            }
                        }
                    });
        }
        // Runs whether or not a request was made, so a set flag suppresses exactly one requestAd
        // call.
        MainInterstitial.sAdSplashScreenWasShown = false;
    }

    public void onStart(){
        mIsActivityRunning = true;
        // Example: with a threshold of 5 and a counter of 5, a request is made and requestAd
        // resets the counter to 0. If ads are not allowed, the counter is not reset, so every
        // later onStart tries again.
        if(AdsCommons.sNoSwipeAdsCounter >= CommonsBase.sConfiguration.getNoSwipeNexusCounter()){
            mIsFromStart = false;
            requestAd();
        }
    }

    public void onStop(){
        mIsActivityRunning = false;
    }
}
