// Stand-in for the Amazon Publisher Services registration (not served): keeps the settings, contacts no one.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {

    private static AdRegistration sInstance;
    private static boolean sUseGeoLocation;
    private static boolean sLogging;
    private static boolean sTesting;

    private final String mAppId;

    private AdRegistration(String appId) {
        mAppId = appId;
    }

    /**
     * The context is ignored in this stub, unlike the Amazon SDK, which uses it to start up; the
     * flags below are only stored.
     */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.mAppId.equals(appId)) {
            sInstance = new AdRegistration(appId);
        }
        return sInstance;
    }

    public static void useGeoLocation(boolean useGeoLocation) {
        sUseGeoLocation = useGeoLocation;
    }

    public static void enableLogging(boolean logging) {
        sLogging = logging;
    }

    public static void enableTesting(boolean testing) {
        sTesting = testing;
    }
}
