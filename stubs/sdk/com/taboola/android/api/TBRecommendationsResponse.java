// Stand-in for the Taboola recommendations response (not served); the API stand-in never makes one.
package com.taboola.android.api;

import java.util.Map;

public interface TBRecommendationsResponse {

    Map<String, TBPlacement> getPlacementsMap();
}
