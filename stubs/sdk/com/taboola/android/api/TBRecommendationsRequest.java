// Stand-in for the Taboola recommendations request (not served): the page URL, its source type and placements.
package com.taboola.android.api;

import java.util.ArrayList;
import java.util.List;

public class TBRecommendationsRequest {

    private final String mSourceUrl;
    private final String mSourceType;
    private final List<TBPlacementRequest> mPlacementRequests = new ArrayList<>();

    public TBRecommendationsRequest(String sourceUrl, String sourceType) {
        mSourceUrl = sourceUrl;
        mSourceType = sourceType;
    }

    public void addPlacementRequest(TBPlacementRequest placementRequest) {
        mPlacementRequests.add(placementRequest);
    }

    String getSourceUrl() {
        return mSourceUrl;
    }
}
