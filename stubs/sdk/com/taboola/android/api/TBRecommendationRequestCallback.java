// Stand-in for the Taboola recommendations callback (not served).
package com.taboola.android.api;

public interface TBRecommendationRequestCallback {

    void onRecommendationsFetched(TBRecommendationsResponse response);

    void onRecommendationsFailed(Throwable throwable);
}
