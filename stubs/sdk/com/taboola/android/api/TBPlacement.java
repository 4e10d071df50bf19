// Stand-in for a Taboola placement in a response (not served); never made by the API stand-in.
package com.taboola.android.api;

import java.util.List;

public interface TBPlacement {

    List<TBRecommendationItem> getItems();
}
