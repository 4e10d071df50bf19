/*
 * Holds one bid result (slot, bid, host) stamped with its creation time. addAdsInfo copies the
 * three values onto an ad request as custom keywords, and isValid reports whether the result is
 * still within nine minutes of its creation.
 */
package fr.fentefen.lefigarov3.data.model;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import fr.fentefen.lefigarov3.utils.AdsUtils;

import java.util.concurrent.TimeUnit;

public class AmazonAdsInfo {

    private static final int TIME_VALID = 9;
    private String slot;
    private String bid;
    private long timestamp;
    private String host;

    public AmazonAdsInfo(String slot, String bid, String host) {
        this.slot = slot;
        this.bid = bid;
        this.host = host;
        this.timestamp = System.currentTimeMillis();
    }

    public void addAdsInfo(AdManagerAdRequest.Builder requestBuilder) {
        AdsUtils.addCustomKeyword(requestBuilder, "amzn_b", bid);
        AdsUtils.addCustomKeyword(requestBuilder, "amzn_h", host);
        AdsUtils.addCustomKeyword(requestBuilder, "amznslots", slot);
    }

    public boolean isValid() {
        // The result stays valid while it is less than 9 minutes old. For a creation time t, a
        // check at t+8 min gives a cutoff of t−1 min, which is below t, so true. At exactly t+9
        // min the cutoff equals t, so false.
        long timestampMinusTimeValid = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(TIME_VALID);
        return timestampMinusTimeValid < timestamp;
    }

}
