// Stand-in for the Adjust attribution SDK (not served): records nothing and sends nothing.
package com.adjust.sdk;

import android.content.Context;

public final class Adjust {

    private static final AdjustInstance sDefaultInstance = new AdjustInstance();

    private Adjust() {
    }

    public static AdjustInstance getDefaultInstance() {
        return sDefaultInstance;
    }

    public static void setPushToken(String token, Context context) {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
