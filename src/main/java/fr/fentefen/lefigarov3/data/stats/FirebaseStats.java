/*
 * Sends analytics events and user properties to Firebase Analytics through one static instance
 * that initialize creates. In debug, preprod or dev builds it also keeps a text log of what was
 * sent. logEvent and logPushOpen pass their bundles through formatBundle, which turns every
 * non-null value into a String of at most 100 characters, before they are logged and sent.
 * setGlobalProperties pushes environment, device, user and settings properties through
 * setSingleUserProperty, which also records each one in the debug log. Until initialize has run,
 * logEvent and setGlobalProperties do nothing; sendAdsDebugMail mails the collected log with the
 * newest entry first.
 */
package fr.fentefen.lefigarov3.data.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FirebaseStats {

    /**
     * Set by initialize; while it is null, logEvent and setGlobalProperties skip all work.
     */
    private static FirebaseAnalytics                  sFirebaseAnalytics  = null;
    /**
     * Holds debug entries in call order; each initialize empties it, and only debug, preprod or
     * dev builds add to it.
     */
    private static List<String>                       sDebugLogs          = new ArrayList<>();
    /**
     * Truncation length used by formatBundle, so a 150-character string is cut to its first 100
     * characters.
     */
    private static final int                          MAX_CHAR_VALUE      = 100;

    private static final String[]                     FONT_SIZES = { "small", "normal", "big" };
    /**
     * Indexed by the stored night-mode setting, 0 to 2, where 1 is the default when nothing is
     * stored.
     */
    private static final String[]                     NIGHT_MODE = { "alwaysDisabled", "automatic", "alwaysEnabled" };

    public static void addDebugLogEvent(final String eventName, final Bundle eventBundle) {

        // Entries are built only in debug, preprod or dev builds; in production nothing is kept.
        if (CommonsBase.DEBUG || CommonsBase.IS_PREPROD || CommonsBase.IS_DEV) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(CommonsBase.ARTICLE_WS_DATA_FORMAT.format(new Date()) + "\n");
            stringBuilder.append("Event name: " + eventName);

            if (eventBundle != null) {
                // Only String values are written, so when logEvent calls this after formatBundle
                // has turned every value into a String, every non-null entry appears.
                for (final String key : eventBundle.keySet()) {
                    if (eventBundle.get(key) != null && eventBundle.get(key) instanceof String) {
                        stringBuilder.append("\n" + key + ": " + eventBundle.get(key));
                    }
                }
            }

            // The blank-line trailer separates entries, because sendAdsDebugMail joins them with
            // an empty separator.
            stringBuilder.append("\n\n");
            sDebugLogs.add(stringBuilder.toString());
        }
    }

    public static void addDebugLogUserProperty(final String userPropertyName, final String userPropertyValue) {
        if (CommonsBase.DEBUG || CommonsBase.IS_PREPROD || CommonsBase.IS_DEV) {
            // Unlike event entries, this one carries no timestamp, and the leading newline sets it
            // apart in the joined mail body.
            sDebugLogs.add("\nUser property: " + userPropertyName + " - " + userPropertyValue);
        }
    }

    /**
     * Les valeurs sont converties en String et tronquées à 100 caractères
     *
     * @param bundle a formatter
     * @return le bundle formaté
     */
    private static Bundle formatBundle(final Bundle bundle) {
        // Stays null for a null input, so logEvent then passes null on to Firebase.
        Bundle bundleNew = null;

        if (bundle != null) {
            bundleNew = new Bundle();
            for (final String key : bundle.keySet()) {
                // Null values are dropped rather than copied into the new bundle.
                if (bundle.get(key) != null) {
                    if (bundle.get(key) instanceof String) {
                        // Strings shorter than 100 characters are copied as they are; a string of
                        // exactly 100 characters takes the substring branch and keeps its full
                        // length.
                        if (((String) bundle.get(key)).length() < MAX_CHAR_VALUE) {
                            bundleNew.putString(key,
                                    bundle.get(key).toString());
                        } else {
                            bundleNew.putString(key,
                                    bundle.get(key).toString().substring(0, MAX_CHAR_VALUE));
                        }
                    } else {
                        // Non-String values such as numbers or booleans are stored as their
                        // toString text and are not truncated, so an Integer 42 becomes "42".
                        bundleNew.putString(key,
                                bundle.get(key).toString());
                    }
                }
            }
        }

        return bundleNew;
    }

    /**
     * Events logged before this call are dropped silently; after setting the instance and emptying
     * the log, it pushes the global user properties at once.
     */
    public static void initialize(final Context context) {
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        sDebugLogs.clear();

        setGlobalProperties(context);
    }

    public static void logEvent(final String event, final Bundle bundle) {
        if (sFirebaseAnalytics != null) {
            Bundle bundleNew = formatBundle(bundle);

            // The debug log records the formatted bundle, which is exactly what Firebase receives.
            addDebugLogEvent(event, bundleNew);
            sFirebaseAnalytics.logEvent(event, bundleNew);
        }
    }

    /**
     * @param pushTitle           titre de la notification
     * @param pushChannel         canal de la notification
     * @param pushSource          source de la notification
     * @param pushFormat          format de la notification
     * @param pushIdentifier      identifiant de la notification
     * @param pushHour            heure d’envoi
     * @param pushDate            date d’envoi
     * @param url                 url de la notification
     */
    public static void logPushOpen(String pushTitle, String pushChannel, String pushSource, String pushFormat, String pushIdentifier, Object pushHour, Object pushDate, String url) {
        // Null arguments are still put here, but formatBundle later drops them, so they never
        // reach Firebase.
        Bundle bundle = new Bundle();
        bundle.putString("pushTitle", pushTitle);
        bundle.putString("pushChannel", pushChannel);
        bundle.putString("pushSource", pushSource);
        bundle.putString("pushFormat", pushFormat);
        bundle.putString("pushId", pushIdentifier);
        bundle.putString("url", url);

        // Hour and date are sent only as a pair; if either is null, neither key is added.
        if (pushHour != null && pushDate != null) {
            bundle.putString("pushHour", pushHour.toString());
            bundle.putString("pushDate", pushDate.toString());
        }

        logEvent("OpenPush", bundle);
    }

    public static void sendAdsDebugMail(final Context context) {

        String subject = "debug analytics " + CommonsBase.ADS_TOPIC_DATE_FORMAT.format(new Date());
        // Copying before reversing keeps the shared log in its original order while the mail lists
        // the newest entries first.
        ArrayList<String> sDebugLogsMail = new ArrayList<>(sDebugLogs);
        Collections.reverse(sDebugLogsMail);
        // Each entry already ends with its own separator, hence the empty join string.
        String body = CommonsBase.sUserAgentAppName + " - " + CommonsBase.sUserAgentAppVersion + "\n\n" + TextUtils.join("", sDebugLogsMail);

        UtilsBase.sendMail(context, new String[]{"analytics-debug@mail.example"}, subject, body);
    }

    public static void setGlobalProperties(final Context context) {

        if (sFirebaseAnalytics != null) {
            // These properties are set for every user, before the signed-in or anonymous branch.
            setSingleUserProperty(context, sFirebaseAnalytics, "environnement"      , CommonsBase.IS_PREPROD ? "preproduction" : "production");
            setSingleUserProperty(context, sFirebaseAnalytics, "deviceType"         , CommonsBase.sIsTabletVersion ? "tablet" : "mobile");
            setSingleUserProperty(context, sFirebaseAnalytics, "screenOrientation"  , UtilsBase.isLandscapeOrientation(context) ? "paysage" : "portrait");

            setSingleUserProperty(context, sFirebaseAnalytics, "Preprod"            , String.valueOf(CommonsBase.IS_PREPROD));

            // A signed-in user gets their identifiers; otherwise the identifier properties are set
            // to null in place of any earlier user's values.
            if (CommonsBase.sUser != null) {
                setSingleUserProperty(context, sFirebaseAnalytics, "aId"                , CommonsBase.sUser.getId());
                setSingleUserProperty(context, sFirebaseAnalytics, "fenbelixUserId"       , CommonsBase.sUser.getLegacyId() + "");
                setSingleUserProperty(context, sFirebaseAnalytics, "userStatus"         , CommonsBase.sUser.isPremium() ? "abonne" : "inscrit");
                setSingleUserProperty(context, sFirebaseAnalytics, "subscriptionStatus"     , CommonsBase.sUser.getStatRoles());
            } else {
                setSingleUserProperty(context, sFirebaseAnalytics, "aId"                , null);
                setSingleUserProperty(context, sFirebaseAnalytics, "fenbelixUserId"       , null);
                // Without a signed-in user, userStatus still depends on UtilsBase.isPremium().
                setSingleUserProperty(context, sFirebaseAnalytics, "userStatus"         , UtilsBase.isPremium() ? "abonneNonEtendu" : "simpleInternaute");
                setSingleUserProperty(context, sFirebaseAnalytics, "subscriptionStatus"     , null);
            }

            setSingleUserProperty(context, sFirebaseAnalytics, "hasPremiumAccess"           , String.valueOf(UtilsBase.isPremium()));
            setSingleUserProperty(context, sFirebaseAnalytics, "loggedIn"                   , CommonsBase.sUser != null ? "true" : "false");

            setSingleUserProperty(context, sFirebaseAnalytics, "userRole", CommonsBase.sUser != null ? CommonsBase.sUser.getStatRoles() : null);

            final SharedPreferences settingsPreferences = context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);

            // Push registration defaults to true when the setting was never stored.
            setSingleUserProperty(context, sFirebaseAnalytics, "registeredToPush", String.valueOf(settingsPreferences.getBoolean("com.fenbelix.figarogolf.settings.notifications", true)));
            // The font-size label comes from the resource array, taken at the saved font-size
            // index.
            setSingleUserProperty(context, sFirebaseAnalytics, "fontSize"        , context.getResources().getStringArray(R.array.article_more_font)[UtilsBase.getFontSizeIndex(context)]);
            // With no stored value, index 1 is used, which gives "automatic".
            setSingleUserProperty(context, sFirebaseAnalytics, "nightMode"       , NIGHT_MODE[settingsPreferences.getInt("com.fenbelix.figarogolf.settings.night_mode", 1)]);

            // An application that implements LeFenbelixApplicationInterface can add its own
            // properties after the shared ones.
            if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) context.getApplicationContext()).setFirebaseUserProperties(sFirebaseAnalytics);
            }
        }
    }

    public static void setSingleUserProperty(final Context context, final FirebaseAnalytics firebaseAnalytics, final String userPropertyName, final String userPropertyValue) {

        // With a null context or null instance, nothing is logged or sent.
        if (context != null && firebaseAnalytics != null) {
            addDebugLogUserProperty(userPropertyName, userPropertyValue);
            firebaseAnalytics.setUserProperty(userPropertyName, userPropertyValue);
        }
    }
}
