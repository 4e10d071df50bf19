// Stand-in for the Taboola native recommendations API (not served): logs the settings it is
// initialised with (the reader's opt-out), fetches nothing and reports "no recommendations" to the
// callback's failure method on the main thread.
package com.taboola.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class TaboolaApi {

    private static TaboolaApi sInstance;

    private TaboolaApi() {
    }

    public static synchronized TaboolaApi getInstance() {
        if (sInstance == null) {
            sInstance = new TaboolaApi();
        }
        return sInstance;
    }

    public void init(Context context, String publisherId, String apiKey, Map<String, String> settings) {
        Log.i("TaboolaApi", "init " + publisherId + " " + settings);
    }

    public void fetchRecommendations(TBRecommendationsRequest request, TBRecommendationRequestCallback callback) {
        // A Throwable, not an Exception: no fill is not a fault.
        final Throwable noFill = new Throwable("No recommendations for " + request.getSourceUrl());
        new Handler(Looper.getMainLooper()).post(() -> callback.onRecommendationsFailed(noFill));
    }

    public void handleAttributionClick(Context context) {
    }
}
