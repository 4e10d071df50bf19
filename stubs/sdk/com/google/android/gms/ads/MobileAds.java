// Stand-in for the Google Mobile Ads SDK entry point (not served): nothing to set up, no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
