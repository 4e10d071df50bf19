/*
 * Holds the state of one custom-format ad request. When the ads SDK reports that the ad has
 * loaded, AdsManager.handleCustomFormatAdLoaded receives that state together with the ad. All
 * fields are final and set once, so each request needs its own forwarder. The activity, handler,
 * listener and host view stay referenced for as long as the SDK holds this listener.
 */
package fr.fentefen.lefigarov3.data;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public final class CustomFormatAdLoadedForwarder implements NativeCustomFormatAd.OnCustomFormatAdLoadedListener {

    public final AdManagerAdRequest adRequest;
    public final String adUnitId;
    public final long timestamp;
    public final AdSize[] adSizes;
    public final Activity activity;
    public final LifecycleAdHandler lifecycleAdHandler;
    public final PleiadsAdListener pleiadsAdListener;
    public final View hostView;
    public final int slotIndex;

    /**
     * Objects and the adSizes array are stored by reference and not copied. Later changes to them
     * are therefore visible in the forwarded call.
     */
    public CustomFormatAdLoadedForwarder(AdManagerAdRequest adRequest, String adUnitId, long timestamp, AdSize[] adSizes, Activity activity, LifecycleAdHandler lifecycleAdHandler, PleiadsAdListener pleiadsAdListener, View hostView, int slotIndex) {
        this.adRequest = adRequest;
        this.adUnitId = adUnitId;
        this.timestamp = timestamp;
        this.adSizes = adSizes;
        this.activity = activity;
        this.lifecycleAdHandler = lifecycleAdHandler;
        this.pleiadsAdListener = pleiadsAdListener;
        this.hostView = hostView;
        this.slotIndex = slotIndex;
    }

    @Override
    public final void onCustomFormatAdLoaded(NativeCustomFormatAd contentAd) {
        // Forwards the loaded ad together with the captured request state
        AdsManager.handleCustomFormatAdLoaded(adRequest, adUnitId, timestamp, adSizes, activity, lifecycleAdHandler, pleiadsAdListener, hostView, slotIndex, contentAd);
    }
}
