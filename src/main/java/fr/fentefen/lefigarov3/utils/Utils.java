/*
 * Groups app-wide helpers: snackbar styling, Firebase Analytics user properties built from
 * preferences and database counts, and exception reporting to Crashlytics. It also checks and
 * refreshes home-screen widgets and schedules category downloads for them. The widget methods
 * share WIDGET_CLASSES as the list of provider classes to query through AppWidgetManager.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.fentefen.lefigarov3.Commons;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.widget.WidgetFlipper;
import fr.fentefen.lefigarov3.data.widget.WidgetFlipperImage;
import fr.fentefen.lefigarov3.data.widget.WidgetList;
import fr.fentefen.lefigarov3.data.widget.WidgetService;
import fr.fentefen.lefigarov3.data.widget.WidgetStack;
import fr.fentefen.lefigarov3.data.work.GraphQLFlashesWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;

import java.util.ArrayList;
import java.util.List;

public class Utils extends UtilsBase {

    /**
     * Provider classes queried by isWidgetActivated and startWidgetServicesIfNeeded; a new widget
     * type must be added here to be counted or refreshed.
     */
    private static final Class<?>[] WIDGET_CLASSES = new Class<?>[] {
            WidgetStack.class,
            WidgetList.class,
            WidgetFlipper.class,
            WidgetFlipperImage.class
    };
    private static String TAG = Utils.class.getSimpleName();

    public static void formatSnackBar(View sb) {
        UtilsBase.formatSnackBar(sb);
        ((TextView)sb.findViewById(R.id.snackbar_action)).setTextColor(UtilsBase.getColor(sb.getResources(), R.color.flash_circle_orange));
    }

    /**
     * Builds a "|"-joined list of codes for the enabled notification kinds. The two settings count
     * as on when absent, and the two other preference files count when they hold any entry.
     * Example: both settings on, no saved authors and some saved tags give "04|06|09"; a null
     * context gives an empty string.
     */
    public static String getPushFirebaseUserProperty(Context context) {
        List<String> enabledKws = new ArrayList<>();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
            //Gazette
            if (preferences.getBoolean("com.fenbelix.figarogolf.settings.notifications.gazette", true)) {
                enabledKws.add("04");
            }
            //Summary
            if (preferences.getBoolean("com.fenbelix.figarogolf.settings.notifications.summry", true)) {
                enabledKws.add("06");
            }
            SharedPreferences userPrefs = context.getSharedPreferences("com.fenbelix.figarogolf.author_save_new", Context.MODE_PRIVATE);
            if (userPrefs != null && userPrefs.getAll() != null && userPrefs.getAll().size() > 0) {
                enabledKws.add("08");
            }
            userPrefs = context.getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", Context.MODE_PRIVATE);
            if (userPrefs != null && userPrefs.getAll() != null && userPrefs.getAll().size() > 0) {
                enabledKws.add("09");
            }
        }

        return TextUtils.join("|", enabledKws);
    }

    public static void setFirebaseUserProperties(Context context, FirebaseAnalytics firebaseAnalytics) {
        if (context != null && firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty("maUne", String.valueOf(ArticleDirectDatabase.isThereAnyMauUneCategory(context)));
            firebaseAnalytics.setUserProperty("HasFavorite", String.valueOf(ArticleDirectDatabase.getNumberOFavouriteArticles(context) > 0));
            SharedPreferences prefs = context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
            int hpId = prefs.getInt("com.fenbelix.figarogolf.settings.default_tab", 0);
            // The stored tab index, default 0, is used directly as an array index, so it must stay
            // within the bounds of HP_USER_PROPERTY.
            String hpUserProperty = Commons.HP_USER_PROPERTY[hpId];
            firebaseAnalytics.setUserProperty("HomeLanding", hpUserProperty);
            firebaseAnalytics.setUserProperty("hasWidget", String.valueOf(isWidgetActivated(context)));
            firebaseAnalytics.setUserProperty("pushEnabled", getPushFirebaseUserProperty(context));
        }
    }

    /**
     * Prints the stack trace locally and also records it as a non-fatal report in Crashlytics.
     */
    public static void handleException(Exception e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    private static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by full class name against the services that ActivityManager reports as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when WidgetService is not running. It then tells every placed instance of each
     * widget type that the data of its widget_view collection changed, so the widget reloads its
     * items.
     */
    public static void startWidgetServicesIfNeeded(final Context context) {
        if (!isMyServiceRunning(context, WidgetService.class)) {
            for (Class<?> classWi : WIDGET_CLASSES) {
                if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, classWi)).length > 0) {
                    for (int id : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, classWi))) {
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(id, R.id.widget_view);
                    }
                }
            }
        }
    }

    /**
     * True as soon as one widget type has at least one placed instance.
     */
    public static boolean isWidgetActivated(Context context) {
        boolean isActivated = false;
        for (Class<?> classWi : WIDGET_CLASSES) {
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, classWi)).length > 0) {
                isActivated = true;
                break;
            }
        }
        return isActivated;
    }

    /**
     * Example: 7.9 inches returns false and 8.0 returns true.
     */
    public static boolean isTabletVersion(double screenInches) {
        return screenInches >= 8;
    }

    public static void downloadWidgetCategory(long idCategory) {
        // The id is narrowed to int for the switch; 74092 schedules nothing, the two listed ids go
        // to the flashes worker, and every other id goes to the section worker.
        switch ((int) idCategory) {
            case 74092:
                break;

            case 1000004:
            case 1000005:
                GraphQLFlashesWorker.Companion.scheduleWork(1, idCategory);
                break;

            default:
                GraphQLSectionWorker.Companion.scheduleWork(idCategory, null, null);
                break;
        }
    }
}
