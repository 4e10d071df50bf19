// Stand-in for the Amazon Publisher Services bid request (not served): gets no bid and tells the
// callback so through onFailure, on the calling thread.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTBAdRequest {

    private List<DTBAdSize> mSizes = Collections.emptyList();

    public void setSizes(DTBAdSize... sizes) {
        mSizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError("No bid for " + mSizes.size() + " slot(s)"));
    }
}
