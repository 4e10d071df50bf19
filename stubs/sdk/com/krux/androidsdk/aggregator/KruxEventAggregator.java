// Stand-in for the Krux event aggregator (not served): sends no page view, and answers initialize with
// an empty segment list on the main thread.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class KruxEventAggregator {

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segmentsCallback, boolean debug) {
        if (segmentsCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> segmentsCallback.getSegments(""));
        }
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
    }
}
