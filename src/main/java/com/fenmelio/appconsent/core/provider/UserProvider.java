package com.fenmelio.appconsent.core.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The user id (the advertising id, or a generated one) sent as uuid to the collector.
 * Java, so Kotlin callers may read it both as userId and getUserId().
 */
public class UserProvider {

    private static final String KEY_USER_ID = "user_id";

    private final SharedPreferences mPreferences;

    public UserProvider(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getUserId() {
        return mPreferences.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        mPreferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    /**
     * The device's advertising id, or null when Play services can't give one. Not on the main thread.
     */
    public static String readAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }
}
