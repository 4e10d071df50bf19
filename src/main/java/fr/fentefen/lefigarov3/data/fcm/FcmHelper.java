package fr.fentefen.lefigarov3.data.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fr.fentefen.lefigarov3.CommonsBase;

public class FcmHelper {

    /**
     * Checks whether Google Play Services are available on the device.
     */
    private static boolean checkPlayServices(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static void defineAvailablePushClasses() {
        // See which push classes exist in source code
        for (int i = 1; i < CommonsBase.GCM_PUSH_CLASSES.length; i++) {
            try {
                Class.forName("fr.fentefen.lefigarov3.ui.activities." + CommonsBase.GCM_PUSH_CLASSES[i]);
                // Reached only if the class loads, since any failure skips this line.
                CommonsBase.GCM_PUSH_CLASSES_AVAILABLE[i] = true;
            } catch (Exception e) {}
        }
    }

    /**
     * Gets the current registration ID. If result is an empty string, registration is required.
     * @param context Context
     * @return registration ID / empty String if there is no valid existing registration ID
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.fenbelix.figarogolf.data", Context.MODE_PRIVATE);
        final String registrationId = prefs.getString("com.fenbelix.figarogolf.data.token", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // The stored token is handed to Adjust before the version checks, so even a token about to
        // be judged stale is passed on.
        Adjust.setPushToken(registrationId, context);

        // Check if app was updated, so will need more than just a reg token
        final int registeredVersion = prefs.getInt("com.fenbelix.figarogolf.data.version", Integer.MIN_VALUE);
        // Stays 0 if package lookup fails, which normally differs from the stored version.
        int currentVersion = 0;
        try {
            currentVersion = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {}
        if (registeredVersion != currentVersion) {
            return "";
        }

        // Check if OS was updated, so will need more than just a reg token
        final int registeredOsVersion = prefs.getInt("com.fenbelix.figarogolf.data.os_version", Integer.MIN_VALUE);
        if (registeredOsVersion != Build.VERSION.SDK_INT) {
            return "";
        }
        
        return registrationId;
    }

    /**
     * True only when Play Services are present and a fresh registration is needed.
     */
    public static boolean setupFCM (Context context) {
        return FcmHelper.checkPlayServices(context) &&
                TextUtils.isEmpty(getRegistrationId(context));
    }
}
