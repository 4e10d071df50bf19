// Stand-in for one Taboola recommendation (not served); never made by the API stand-in.
// getExtraDataMap holds the item's fields (title, thumbnail, url, origin) for the app's TaboolaItem.
package com.taboola.android.api;

import android.content.Context;
import android.widget.TextView;

import java.util.Map;

public interface TBRecommendationItem {

    Map<String, String> getExtraDataMap();

    TextView getTitleView(Context context);

    void handleClick(Context context);
}
