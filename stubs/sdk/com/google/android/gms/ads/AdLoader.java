// Stand-in for the Google Mobile Ads loader (not served): loads nothing and reports "no fill" to the
// registered AdListener on the main thread, so the caller's failure path runs. Test code alone may
// hand it a custom-format ad to deliver instead (sTestCustomFormatAd).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {

    /** Told when a banner was loaded; the stand-in never loads one. */
    public interface OnAdManagerAdViewLoadedListener {
        void onAdManagerAdViewLoaded(AdManagerAdView adView);
    }

    /** Set by test code only: the next load delivers this custom-format ad instead of "no fill". */
    public static NativeCustomFormatAd sTestCustomFormatAd;

    private final AdListener mAdListener;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener mCustomListener;

    private AdLoader(AdListener adListener, NativeCustomFormatAd.OnCustomFormatAdLoadedListener customListener) {
        mAdListener = adListener;
        mCustomListener = customListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        NativeCustomFormatAd ad = sTestCustomFormatAd;
        sTestCustomFormatAd = null;
        if (ad != null && mCustomListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mCustomListener.onCustomFormatAdLoaded(ad));
        } else if (mAdListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mAdListener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    public static class Builder {

        private AdListener mAdListener;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener mCustomListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener, NativeCustomFormatAd.OnCustomClickListener clickListener) {
            mCustomListener = loadedListener;
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdListener, mCustomListener);
        }
    }
}
