/*
 * Plays one IMA video ad inside the given view group and tells the listener when the host's
 * content should continue. startVideo chooses an ad tag from resources and appends the consent
 * value. It then builds the SDK factory and loader and sends the request. When the loader hands
 * back an ads manager, that manager reports to this same object for events and errors, and init
 * leads to LOADED, which starts playback. onStart and onStop resume and pause the manager around
 * the host's lifecycle and do nothing until a manager exists.
 */
package fr.fentefen.lefigarov3.data;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.AdVideoListener;

public class AdVideo implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    private ImaSdkFactory mSdkFactory;
    /**
     * Stays null until the loader delivers a manager and is set back to null after
     * ALL_ADS_COMPLETED, which is why every other use checks for null.
     */
    private AdsManager mAdsManager;
    private AdsLoader mAdsLoader;
    private AdVideoListener mAdVideoListener;
    private ViewGroup mAdUiContainer;
    private boolean mIsPreroll;

    public AdVideo(AdVideoListener videoListener, ViewGroup adsUiContainer, boolean isPreroll) {
        mAdUiContainer = adsUiContainer;
        mAdVideoListener = videoListener;
        mIsPreroll = isPreroll;
    }

    /**
     * Relies on mSdkFactory and mAdsLoader, which only startVideo assigns. The result arrives
     * later through the loaded listener rather than as a return value.
     */
    private void requestAds(String adTagUrl) {
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    /**
     * Errors from both the loader and the manager end here, and they finish the ad the same way a
     * normal end does, so the host still resumes its content.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if (mAdVideoListener != null)
            mAdVideoListener.adFinished();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

        switch (adEvent.getType()) {
            case LOADED:
                // LOADED only follows init on a manager that the loaded listener has already
                // stored, so no null check is done here.
                mAdsManager.start();
                break;
            case ALL_ADS_COMPLETED:
                if (mAdsManager != null) {
                    // Destroying releases the manager, and clearing the field makes later onStart
                    // and onStop calls no-ops.
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            // This event, not ALL_ADS_COMPLETED, is the one that tells the listener the ad is
            // over.
            case CONTENT_RESUME_REQUESTED:
                if (mAdVideoListener != null)
                    mAdVideoListener.adFinished();
                break;
            default:
                break;
        }
    }

    public void onStart() {
        if (mAdsManager != null) {
            mAdsManager.resume();
        }
    }

    public void onStop() {
        if (mAdsManager != null) {
            mAdsManager.pause();
        }
    }

    public void startVideo() {
        String adTagUrl = "";
        if (mAdUiContainer != null) {
            // Clears anything a previous ad left in the container before the new ad is placed
            // there.
            mAdUiContainer.removeAllViews();
            if (CommonsBase.DEBUG) {
                adTagUrl = mAdUiContainer.getResources().getString(R.string.ad_tag_test_url);
            } else {
                if (mIsPreroll) {
                    adTagUrl = mAdUiContainer.getResources().getString(CommonsBase.sIsTabletVersion ? R.string.ad_tag_url_tablet : R.string.ad_tag_url);
                } else {
                    adTagUrl = mAdUiContainer.getResources().getString(CommonsBase.sIsTabletVersion ? R.string.ad_tag_url_post_tablet : R.string.ad_tag_post_url);
                }
            }
            // The consent value is appended in debug builds as well as release builds, so the
            // chosen tag must already carry a query string for "&" to join correctly.
            adTagUrl += "&npa=" + StatsManager.sAdConsentValue;
        } else {
            // Without a container the ad cannot be shown, so it is skipped.
            if (mAdVideoListener != null)
                mAdVideoListener.adFinished();
            return;
        }

        // A new loader is created on each call, and each one registers this object as its error
        // listener.
        mSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = new ImaSdkSettings();
        settings.setLanguage("fr");
        mAdsLoader = mSdkFactory.createAdsLoader(mAdUiContainer.getContext(), settings);

        // Add listener for when ads are loaded.
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                mAdsManager = adsManagerLoadedEvent.getAdsManager();

                // Attach event and error event listeners.
                mAdsManager.addAdErrorListener(AdVideo.this);
                mAdsManager.addAdEventListener(AdVideo.this);
                // Calling init is what leads to the LOADED event handled in onAdEvent.
                mAdsManager.init();
            }
        });
        requestAds(adTagUrl);
    }
}
