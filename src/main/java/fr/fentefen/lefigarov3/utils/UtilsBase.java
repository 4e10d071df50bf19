/*
 * Gathers static helpers used across the app, many of which read or write the shared statics of
 * CommonsBase. The paywall checks derive premium status from CommonsBase.sUser. The network
 * helpers build OkHttp clients and download files synchronously, while the image, date, display
 * and view-tree helpers hold no state. The save and remove methods write CommonsBase statics to
 * two preference files, and loadSavedState reads them back, so it must run before those values are
 * used. The intent helpers go through startActivityFrom, which adds a new-task flag for
 * non-activity contexts.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.views.MultiWindowChanged;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Helpers shared by the whole app: paywall and ads rules, network, images, dates, display,
 * notifications and what the app keeps in its preferences.
 */
public class UtilsBase extends UtilsLowerBase {

    /**
     * Two preference files are used. PREFS_SAVE holds user settings: font size, night mode,
     * ranking types and widget category. PREFS_DATA_SAVE holds data: tokens, user, ads categories
     * and device id.
     */
    private static final String PREFS_SAVE = CommonsBase.PREFS_SAVE;
    private static final String PREFS_DATA_SAVE = CommonsBase.PREFS_DATA_SAVE;

    /**
     * The token pair is saved together by saveAgoraToken, removed together by removeAgoraToken and
     * read back by loadSavedState, all in the data file.
     */
    private static final String PREF_AGORA_TOKEN = "com.fenbelix.figarogolf.data.agora_token";
    private static final String PREF_AGORA_REFRESH_TOKEN = "com.fenbelix.figarogolf.data.agora_refresh_token";
    private static final String PREF_USER = "com.fenbelix.figarogolf.data.user";
    private static final String PREF_ADS_CATEGORIES = "com.fenbelix.figarogolf.data.ads_categories";
    private static final String PREF_DEVICE_ID = "com.fenbelix.figarogolf.data.device_id";
    /**
     * These two ranking-type keys live in the settings file, unlike the keys above, which live in
     * the data file.
     */
    private static final String PREF_TOPIC_RANKING_TYPE = "com.fenbelix.figarogolf.settings.topic_default_ranking_type";
    private static final String PREF_SECTION_RANKING_TYPE = "com.fenbelix.figarogolf.settings.section_default_ranking_type";

    /**
     * The id is fixed, so each makeSimpleNotification call replaces the notification from the
     * previous call instead of adding another.
     */
    private static final int SIMPLE_NOTIFICATION_ID = 1001;

    // Widths the image server is asked for (one cached image per bucket)
    private static final int[] NORMALIZED_SIZES = {320, 480, 640, 800, 1080, 1280, 1440, 1920};

    /*-------------------------------    PAYWALL / ADS    --------------------------------*/

    /**
     * Only a signed-in user with a premium level is premium.
     */
    public static boolean isPremium() {
        // With no signed-in user (sUser null), the result is false, so the paywall and ads checks
        // below fall back to the non-premium case.
        return CommonsBase.sUser != null && CommonsBase.sUser.isPremium();
    }

    /**
     * Restricted (premium) content is readable when articles are not restricted or for premium users.
     */
    public static boolean canShowRestrictedContent() {
        // Example: with sIsArticleRestricted false, everyone can read restricted content. With it
        // true, only a premium user can.
        return !CommonsBase.sIsArticleRestricted || isPremium();
    }

    public static boolean canShowAds() {
        // Ads depend only on premium status, not on the restriction flag used by
        // canShowRestrictedContent.
        return !isPremium();
    }

    /**
     * The half price offer needs an offer from the configuration; the app has none.
     */
    public static boolean isHalfSubscriptionOfferEnable() {
        return false;
    }

    public static CharSequence getTimeRemainingOfSpecialOffer() {
        return "";
    }

    /**
     * Churn offer of the user, if any (null: none).
     */
    public static String getChurnOffer() {
        return null;
    }

    public static int getProdIndex() {
        return CommonsBase.IS_PREPROD ? 1 : 0;
    }

    /*-------------------------------    NETWORK    --------------------------------*/

    public static boolean isNetworkAvailable(Context context) {
        // A null connectivity service is treated as no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network that reports itself connected counts. A network that is still
        // connecting, or no network at all, gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @param withUserAgent the app's own servers get the app's User-Agent
     * @param authData      "user:password" sent as Basic credentials in X-Auth, or null
     */
    public static OkHttpClient setupClient(boolean withUserAgent, final String authData) {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in DEBUG builds. Otherwise the logger
        // prints nothing.
        logger.setLevel(CommonsBase.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Connecting gives up after 10 s and each read after 20 s. A timeout surfaces as an
        // IOException from the call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .addInterceptor(logger);
        // The header interceptor is added only when it has something to set, so a client with
        // neither option sends requests unchanged.
        if (withUserAgent || !TextUtils.isEmpty(authData)) {
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // sUserAgent is read on each request, not when the client is built, so a value set
                // later is still used. An empty value leaves OkHttp's default User-Agent in place.
                if (withUserAgent && !TextUtils.isEmpty(CommonsBase.sUserAgent)) {
                    request.header("User-Agent", CommonsBase.sUserAgent);
                }
                if (!TextUtils.isEmpty(authData)) {
                    // NO_WRAP keeps the encoded value on one line, since a line break would make
                    // the header invalid. Example: "a:b" gives X-Auth: Basic YTpi.
                    request.header("X-Auth", "Basic " + Base64.encodeToString(authData.getBytes(), Base64.NO_WRAP));
                }
                return chain.proceed(request.build());
            });
        }
        return builder.build();
    }

    /**
     * Saves the body of url in file. Returns the file, or null when the download failed.
     */
    public static Object downloadAndSaveImage(String url, File file) {
        // Always downloads, even when the file already exists on disk.
        return downloadAndSaveImage(url, file, false);
    }

    /**
     * @param keepExisting an existing file is kept and returned without a download
     */
    public static Object downloadAndSaveImage(String url, File file, boolean keepExisting) {
        // With keepExisting, a file already on disk is returned as is, with no network call,
        // whatever its content.
        if (keepExisting && file.exists()) {
            return file;
        }
        return downloadToFile(url, file, null) ? file : null;
    }

    /**
     * Saves the body of url in file and returns its MD5 (hex), or null when the download failed.
     */
    public static String downloadAndSaveFile(String url, File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest is fed the same bytes as the file during the copy, so the hash matches
            // what was written. It is read only after the copy succeeded. An unavailable algorithm
            // also gives null.
            return downloadToFile(url, file, digest) ? toHex(digest.digest()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs the request synchronously, so it must be called off the main thread. Returns true only
     * when the whole body was copied.
     */
    private static boolean downloadToFile(String url, File file, MessageDigest digest) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Request request = new Request.Builder().url(url).build();
        // Each download gets a fresh client with no User-Agent or credentials. try-with-resources
        // closes the response on every path.
        try (Response response = setupClient(false, null).newCall(request).execute()) {
            ResponseBody body = response.body();
            // A failed status returns before the file is opened, so an existing file is left
            // untouched.
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // Creates any missing parent directories. A file with no parent throws here and ends
            // up in the catch below.
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KiB chunks so the body is never held in memory whole. read returns
                // -1 at the end of the body.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (digest != null) {
                        digest.update(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // A failure after the file was opened would leave a partial file, so the file is
            // deleted before failure is reported.
            file.delete();
            return false;
        }
    }

    /*-------------------------------    IMAGES    --------------------------------*/

    /**
     * Asks the image server for a resized image: the size goes in the query, so the last path
     * segment (the file name) stays the same.
     *
     * @param crop        crop to width x height
     * @param transparent keep the original format (logos with transparency)
     * @param compressed  lower quality (feeds)
     */
    public static String buildImageUrl(String url, int width, int height, boolean crop, boolean transparent, boolean compressed) {
        // A null or empty URL comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // A width or height of 0 or less is left out of the query.
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        // Cropping needs both sizes. If either is missing, fit is not sent. Example: img.jpg with
        // 640, 360, crop, not transparent and compressed gives
        // img.jpg?width=640&height=360&fit=crop&format=jpg&quality=70.
        if (crop && width > 0 && height > 0) {
            builder.appendQueryParameter("fit", "crop");
        }
        // Any image that need not keep transparency is requested as JPEG.
        if (!transparent) {
            builder.appendQueryParameter("format", "jpg");
        }
        if (compressed) {
            builder.appendQueryParameter("quality", "70");
        }
        return builder.build().toString();
    }

    /**
     * @param fade fade the image in once loaded
     */
    public static void setImage(ImageView imageView, String url, boolean fade) {
        // A null view or an empty URL does nothing and leaves the view's current image in place.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        RequestCreator request = Picasso.get().load(url);
        // Picasso fades in by default, so only the no-fade case needs a call.
        if (!fade) {
            request.noFade();
        }
        request.into(imageView);
    }

    /**
     * Rounds a width up to the next width the image server is asked for.
     */
    public static int getNormalizedSize(int size) {
        // NORMALIZED_SIZES is ascending, so the first bucket at least as wide is the smallest one
        // that fits. Example: 700 gives 800, 320 gives 320, and 0 or a negative width gives 320.
        for (int normalizedSize : NORMALIZED_SIZES) {
            if (size <= normalizedSize) {
                return normalizedSize;
            }
        }
        // Widths above the largest bucket are capped at it. Example: 2500 gives 1920.
        return NORMALIZED_SIZES[NORMALIZED_SIZES.length - 1];
    }

    /**
     * Deletes the named files of the directory.
     */
    public static void removeFiles(File directory, List<String> fileNames) {
        if (directory == null || fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            // The result of delete is ignored, so a missing file or a failed deletion is skipped
            // silently.
            new File(directory, fileName).delete();
        }
    }

    /*-------------------------------    DATES    --------------------------------*/

    /**
     * Midnight (local time) of the day of time, moved by dayOffset days.
     */
    public static long getTimeMillisOfStartDay(long time, int dayOffset) {
        // Calendar uses the device's default time zone, so the midnight computed is local.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The offset is applied after the time fields are zeroed, and add carries across month and
        // year ends. Example: -1 gives yesterday's midnight and 1 gives tomorrow's.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar.getTimeInMillis();
    }

    public static boolean isTodayDate(long time) {
        // Two times fall on the same local day exactly when they share the same midnight.
        return getTimeMillisOfStartDay(time, 0) == getTimeMillisOfStartDay(System.currentTimeMillis(), 0);
    }

    /**
     * Parses a date of the GraphQL API; 0 when there is none or it can't be read.
     */
    public static long getTimeMillisFromDateNew(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0L;
        }
        try {
            // The format object is shared from CommonsBase, so this parse and
            // getOriginalDateFromTimestamp use the same pattern.
            return CommonsBase.ARTICLE_WS_DATA_NEW_FORMAT.parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * The API form of a timestamp (the reverse of getTimeMillisFromDateNew).
     */
    public static String getOriginalDateFromTimestamp(long timestamp) {
        return CommonsBase.ARTICLE_WS_DATA_NEW_FORMAT.format(new Date(timestamp));
    }

    public static String getBroadcastFormattedDate(long timestamp) {
        // The quoted 'h' is a literal, so 14:05 gives "14h05".
        return new java.text.SimpleDateFormat("HH'h'mm", Locale.FRANCE).format(new Date(timestamp));
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour; no duration (0) gives an empty string.
     */
    public static String getDurationString(int seconds) {
        if (seconds == 0) {
            return "";
        }
        // Example: 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". 125 s gives
        // "2:05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.FRANCE, "%d:%02d:%02d", hours, minutes, secs);
        }
        // Under one hour, minutes are not zero-padded: 65 s gives "1:05".
        return String.format(Locale.FRANCE, "%d:%02d", minutes, secs);
    }

    /*-------------------------------    DISPLAY    --------------------------------*/

    public static boolean hasJellyBean() {
        // Each hasX helper returns true on the named Android release and every later one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int getScreenWidth(Context context) {
        // Both sizes reflect the current configuration, so width and height swap when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // platform defines none.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel. Example: at density 2.0, 8.3 dp is 16.6,
        // which gives 17 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float dpFromPx(Context context, float px) {
        // Not rounded, so it inverts dpToPx only up to that method's rounding.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getColor(Resources resources, int colorId) {
        // A null theme resolves the colour without theme attributes.
        return ResourcesCompat.getColor(resources, colorId, null);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static int getAlphaColour(int alpha, int color) {
        // Keeps the RGB of color and replaces only its alpha, which runs from 0 (transparent) to
        // 255 (opaque).
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Index in CommonsBase.FONT_SIZES: the user's choice, or with the automatic size (default)
     * medium on phones and large on tablets.
     */
    public static int getFontSizeIndex(Context context) {
        // The font choices are stored in the settings file, not the data file.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SAVE, Context.MODE_PRIVATE);
        int index;
        // Automatic size is on when the key was never written.
        if (prefs.getBoolean("com.fenbelix.figarogolf.settings.auto_font_size", true)) {
            index = CommonsBase.sIsTabletVersion ? 2 : 1;
        } else {
            index = prefs.getInt("com.fenbelix.figarogolf.settings.new_size", 1);
        }
        // The index is clamped to FONT_SIZES. Example: a stored 7 with four sizes gives 3, and a
        // negative value gives 0.
        return Math.max(0, Math.min(index, CommonsBase.FONT_SIZES.length - 1));
    }

    public static float getLineSpacing(int fontSizeIndex, Resources resources) {
        // FONT_SIZES[i][1] is read as a dp value. The index must be in range, which
        // getFontSizeIndex ensures.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CommonsBase.FONT_SIZES[fontSizeIndex][1], resources.getDisplayMetrics());
    }

    /**
     * Applies the night mode setting (0 never, 2 always, otherwise the system's).
     */
    public static void setNightMode(Context context) {
        // An unset preference reads as 0, so night mode stays off by default. 1 and any unknown
        // value follow the system setting.
        int nightMode = context.getSharedPreferences(PREFS_SAVE, Context.MODE_PRIVATE).getInt("com.fenbelix.figarogolf.settings.night_mode", 0);
        if (nightMode == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (nightMode == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * Phones stay in portrait; tablets follow the sensor when the system auto-rotation is on. The
     * returned observer applies changes of that setting until unRegisterListener.
     */
    public static SettingsContentObserver defineOrientationAndSetListener(Activity activity) {
        // The orientation is applied once before the observer exists, because the observer only
        // reacts to later changes of the setting.
        applyOrientation(activity);
        // The main-looper handler makes the observer's onChange run on the main thread.
        SettingsContentObserver observer = new SettingsContentObserver(activity, new Handler(Looper.getMainLooper()));
        // false means only the auto-rotation setting itself is watched, not URIs below it. The
        // observer stays registered, holding the activity, until unRegisterListener is called.
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
        return observer;
    }

    public static void applyOrientation(Activity activity) {
        if (!CommonsBase.sIsTabletVersion) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // The setting is 1 when auto-rotation is on. A missing value counts as off.
        boolean autoRotation = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        // LOCKED keeps whatever orientation the tablet has now, instead of forcing portrait.
        activity.setRequestedOrientation(autoRotation ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unRegisterListener(Context context, SettingsContentObserver observer) {
        // Null is accepted, so callers can pass an observer that was never created.
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Tells the listener when the activity is shown in multi-window mode.
     */
    public static void handleMultiWindows(Activity activity, MultiWindowChanged listener) {
        // isInMultiWindowMode exists only from Android N, so the version is checked first. The
        // listener is called only while the activity is in multi-window mode, not when it leaves
        // it.
        if (hasNougat() && activity.isInMultiWindowMode()) {
            listener.multiWindowHasChanged();
        }
    }

    /**
     * Passes a lifecycle event to the WebViews of the view tree: 1 resume, 2 pause, 3 destroy.
     */
    public static void handleWebviewLifecycle(ViewGroup viewGroup, int event) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // WebView is tested before ViewGroup because a WebView is itself a ViewGroup, so its
            // children are never walked.
            if (child instanceof WebView) {
                // Event values other than 1, 2 and 3 leave the WebViews as they are.
                if (event == 1) {
                    ((WebView) child).onResume();
                } else if (event == 2) {
                    ((WebView) child).onPause();
                } else if (event == 3) {
                    ((WebView) child).destroy();
                }
            } else if (child instanceof ViewGroup) {
                handleWebviewLifecycle((ViewGroup) child, event);
            }
        }
    }

    public static List<View> getViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<>();
        // A null root gives an empty list. The root's own tag is never checked.
        if (root == null) {
            return views;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Depth-first: a child's matching descendants come before the child itself. tag
                // must not be null, because equals is called on it.
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
        return views;
    }

    public static List<TextView> getAllTextViews(ViewGroup root) {
        List<TextView> textViews = new ArrayList<>();
        // root must not be null. TextView subclasses such as buttons and edit fields are collected
        // too.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                textViews.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                textViews.addAll(getAllTextViews((ViewGroup) child));
            }
        }
        return textViews;
    }

    /*-------------------------------    MESSAGES    --------------------------------*/

    /**
     * @param type 1 no network, 3 signed out
     */
    public static void showToast(Context context, int type) {
        int message;
        // Type 2, or any other unknown type, shows nothing.
        switch (type) {
            case 1:
                message = R.string.toast_no_network;
                break;
            case 3:
                message = R.string.toast_logged_out;
                break;
            default:
                return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param anchorId view the snack shows above (-1: none)
     * @param duration a Snackbar duration (0: long)
     */
    public static void showNewSnack(Activity activity, View container, int anchorId, int duration, String message) {
        if (activity == null || container == null) {
            return;
        }
        // Example: duration 0 is Snackbar.LENGTH_LONG, -1 is LENGTH_SHORT and -2 is
        // LENGTH_INDEFINITE.
        Snackbar snackbar = Snackbar.make(container, message, duration);
        // The anchor is set only when the id is found in the activity. Otherwise the snack shows
        // in its default position.
        if (anchorId != -1 && activity.findViewById(anchorId) != null) {
            snackbar.setAnchorView(anchorId);
        }
        formatSnackBar(snackbar.getView());
        snackbar.show();
    }

    public static void formatSnackBar(View snackbarView) {
        // The text view is looked up by the Material library's id. If the layout lacks it, the
        // snack keeps its default style.
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            // Longer messages wrap onto up to four lines.
            textView.setMaxLines(4);
            textView.setTextColor(Color.WHITE);
        }
    }

    public static void logGCMInfo(Context context, String info, String message) {
        if (CommonsBase.DEBUG) {
            // Logs only in DEBUG builds, under the FCM tag.
            Log.d("FCM", info + " " + message);
        }
    }

    /*-------------------------------    NOTIFICATIONS    --------------------------------*/

    /**
     * Creates the channels the notifications use (Android O and up).
     */
    public static void setupNotificationsChannels(Context context) {
        // Channels exist only from Android O, and earlier versions need none.
        if (!hasOreo()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // These calls can be repeated at each start. For a channel that already exists, the
        // platform keeps its importance, so editing an importance here affects only channels not
        // yet created.
        notificationManager.createNotificationChannel(new NotificationChannel("news_channel_notifications", context.getString(R.string.channel_news), NotificationManager.IMPORTANCE_HIGH));
        notificationManager.createNotificationChannel(new NotificationChannel("broadcast_channel_notifications", context.getString(R.string.channel_broadcast), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.createNotificationChannel(new NotificationChannel("match_channel_notifications", context.getString(R.string.channel_match), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.createNotificationChannel(new NotificationChannel("horoscope_channel_notifications", context.getString(R.string.channel_horoscope), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Shows (or replaces) the app's single text notification.
     *
     * @param inProgress an ongoing notification with an indeterminate progress bar
     */
    public static void makeSimpleNotification(Context context, String title, String text, boolean inProgress) {
        // Posts on the news channel, which setupNotificationsChannels must already have created on
        // Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "news_channel_notifications")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(inProgress)
                .setAutoCancel(!inProgress);
        // An in-progress notification cannot be swiped away and is not removed on tap. A finished
        // one is removed when tapped.
        if (inProgress) {
            // Arguments 0, 0, true give an indeterminate bar, since no total is known.
            builder.setProgress(0, 0, true);
        }
        NotificationManagerCompat.from(context).notify(SIMPLE_NOTIFICATION_ID, builder.build());
    }

    /*-------------------------------    INTENTS    --------------------------------*/

    public static void sendBroadcast(Context context, String action) {
        // Local broadcasts reach only receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Result of a sign-in or sign-out for the screens (local broadcast fenbelix.action.LOGIN).
     */
    public static void sendLoginRequestResult(Context context, int result) {
        Intent intent = new Intent("fenbelix.action.LOGIN");
        // The result is an int under EXTRA_TEXT, so receivers must read it with getIntExtra.
        intent.putExtra(Intent.EXTRA_TEXT, result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip label is the app title.
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.main_app_title), text));
        }
    }

    public static Intent buildSimpleShareIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void sendMail(Context context, String[] recipients, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. The recipients go
        // in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The private startActivity ignores the case where no mail app is installed.
        startActivity(context, intent);
    }

    /**
     * Mail to the app's support with the device information under the topic.
     */
    public static void sendContactMail(Activity activity, String subject, String topic) {
        // The body is the topic, a blank line, then the app title and version, then a line with
        // the Android release, manufacturer and model.
        String body = topic + "\n\n" + activity.getString(R.string.main_app_title) + " " + CommonsBase.VERSION_NAME
                + "\nAndroid " + Build.VERSION.RELEASE + " - " + Build.MANUFACTURER + " " + Build.MODEL;
        sendMail(activity, new String[]{"feedback@newsapp.example"}, subject, body);
    }

    public static void openBrowser(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // A null or empty URL is ignored, and a URL that no app can open does nothing.
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details. A NameNotFoundException means the package is not
            // visible as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openGooglePlay(Context context, String packageName) {
        try {
            // The store app's market: link is tried first. If no app handles it, the store's web
            // page opens through openBrowser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openOrInstallApp(Context context, String packageName) {
        // A package with no launchable activity, or one that is not installed, gets its store page
        // instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            openGooglePlay(context, packageName);
        }
    }

    /**
     * Rating the app: its store page.
     */
    public static void launchRateMeFlow(Activity activity) {
        openGooglePlay(activity, activity.getPackageName());
    }

    private static void startActivity(Context context, Intent intent) {
        // Unlike startActivityFrom, this swallows ActivityNotFoundException.
        try {
            startActivityFrom(context, intent);
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }

    /**
     * Starts the activity, in a new task when the context is not an activity.
     */
    public static void startActivityFrom(Context context, Intent intent) {
        // A non-activity context such as the application or a service needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity. The flag is added to the caller's own intent object, and an
        // ActivityNotFoundException is passed on to the caller.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Map<String, String> convertBundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Each value is stored as its toString and null values are dropped. A null bundle
                // gives an empty map.
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value.toString());
                }
            }
        }
        return map;
    }

    /*-------------------------------    STATS    --------------------------------*/

    /**
     * Start of the app: the opening (with the link that opened it, if any).
     */
    public static void handleStatStartOfApp(Activity activity) {
        Map<String, Object> data = new HashMap<>();
        if (activity.getIntent() != null && activity.getIntent().getData() != null) {
            // The Uri object itself is stored, not its string form.
            data.put("intent_uri", activity.getIntent().getData());
        }
        StatsManager.handleStat(activity, StatsConstants.TYPE_NEW_INTENT, data);
    }

    /**
     * A screen opened from a push notification: the push opening stat.
     */
    public static void handlePushStat(Context context, Intent intent) {
        // Only intents flagged is_from_push are counted. Others return without a stat.
        if (intent == null || !intent.getBooleanExtra("is_from_push", false)) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("push_title_new", intent.getStringExtra("push_title"));
        data.put("push_channel", intent.getStringExtra("push_channel_name"));
        data.put("push_source", intent.getStringExtra("push_source"));
        data.put("push_format", intent.getStringExtra("push_format"));
        data.put("push_id", intent.getStringExtra("push_id"));
        // push_hour and push_date are read as raw extras, whatever their type. Missing extras,
        // here and above, become null entries in the map.
        data.put("push_hour", intent.getExtras() != null ? intent.getExtras().get("push_hour") : null);
        data.put("push_date", intent.getExtras() != null ? intent.getExtras().get("push_date") : null);
        data.put("url", intent.getStringExtra("url"));
        StatsManager.handleStat(context, StatsConstants.TYPE_PUSH_OPENED, data);
    }

    /**
     * Page path (level1::level2::level3::page) of an article, from its analytics levels.
     */
    public static StringBuilder buildArticleStat(Context context, Article article) {
        List<String> levels = article.getAnalytics();
        // Each missing level repeats the one before it. Example: levels [Sport] give
        // Sport::Sport::Sport::title, and no levels give Article::Article::Article::title.
        // getAnalytics must not return null.
        String first = levels.size() > 0 ? levels.get(0) : "Article";
        String second = levels.size() > 1 ? levels.get(1) : first;
        String third = levels.size() > 2 ? levels.get(2) : second;
        return new StringBuilder(first).append("::").append(second).append("::").append(third)
                .append("::").append(article.getNormalizedTitle());
    }

    /**
     * Page path of the media (diaporama) of an article.
     */
    public static String buildArticleMediaStat(Context context, Article article) {
        List<String> levels = article.getAnalytics();
        String first = levels.size() > 0 ? levels.get(0) : "Article";
        String second = levels.size() > 1 ? levels.get(1) : first;
        // Example: levels [Sport, Golf] give Sport::Golf::Diaporama::title.
        return first + "::" + second + "::Diaporama::" + article.getNormalizedTitle();
    }

    /*-------------------------------    SAVED STATE    --------------------------------*/

    public static void saveAgoraToken(Context context) {
        // Writes the tokens currently in memory. Passing null to putString removes that key.
        context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE).edit()
                .putString(PREF_AGORA_TOKEN, CommonsBase.sAgoraToken)
                .putString(PREF_AGORA_REFRESH_TOKEN, CommonsBase.sAgoraRefreshToken)
                .apply();
    }

    public static void removeAgoraToken(Context context) {
        // Clears both the statics and the stored keys, so a later loadSavedState does not bring
        // the tokens back.
        CommonsBase.sAgoraToken = null;
        CommonsBase.sAgoraRefreshToken = null;
        context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE).edit()
                .remove(PREF_AGORA_TOKEN).remove(PREF_AGORA_REFRESH_TOKEN).apply();
    }

    public static void saveUser(Context context) {
        // A null user removes the stored entry.
        context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE).edit()
                .putString(PREF_USER, CommonsBase.sUser != null ? CommonsLowerBase.sGson.toJson(CommonsBase.sUser) : null)
                .apply();
    }

    public static void removeUser(Context context) {
        // Only the stored copy is removed. CommonsBase.sUser keeps its current value.
        context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE).edit().remove(PREF_USER).apply();
    }

    public static void saveAdsInfo(Context context) {
        // Gson writes the Long keys as JSON strings. loadAdsInfo turns them back into Long through
        // its TypeToken.
        context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE).edit()
                .putString(PREF_ADS_CATEGORIES, CommonsLowerBase.sGson.toJson(CommonsBase.sAdsCategories))
                .apply();
    }

    public static void saveDefaultRankingTypes(Context context) {
        context.getSharedPreferences(PREFS_SAVE, Context.MODE_PRIVATE).edit()
                .putString(PREF_TOPIC_RANKING_TYPE, CommonsBase.TOPIC_DEFAULT_RANKING_TYPE)
                .putString(PREF_SECTION_RANKING_TYPE, CommonsBase.SECTION_DEFAULT_RANKING_TYPE)
                .apply();
    }

    /**
     * Reads back what the save* methods stored (start of the app).
     */
    public static void loadSavedState(Context context) {
        SharedPreferences data = context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE);
        // Absent tokens load as null and overwrite whatever was in memory.
        CommonsBase.sAgoraToken = data.getString(PREF_AGORA_TOKEN, null);
        CommonsBase.sAgoraRefreshToken = data.getString(PREF_AGORA_REFRESH_TOKEN, null);
        String user = data.getString(PREF_USER, null);
        // An absent user leaves sUser as it was.
        if (user != null) {
            CommonsBase.sUser = CommonsLowerBase.sGson.fromJson(user, User.class);
        }
        loadAdsInfo(context);
        SharedPreferences settings = context.getSharedPreferences(PREFS_SAVE, Context.MODE_PRIVATE);
        // The current value is the default, so with nothing saved the built-in ranking type stays.
        CommonsBase.TOPIC_DEFAULT_RANKING_TYPE = settings.getString(PREF_TOPIC_RANKING_TYPE, CommonsBase.TOPIC_DEFAULT_RANKING_TYPE);
        CommonsBase.SECTION_DEFAULT_RANKING_TYPE = settings.getString(PREF_SECTION_RANKING_TYPE, CommonsBase.SECTION_DEFAULT_RANKING_TYPE);
    }

    public static void loadAdsInfo(Context context) {
        String adsCategories = context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE).getString(PREF_ADS_CATEGORIES, null);
        if (adsCategories != null) {
            // The TypeToken keeps the generic key type, so the JSON string keys become Long again.
            Map<Long, String> saved = CommonsLowerBase.sGson.fromJson(adsCategories, new TypeToken<Map<Long, String>>() {}.getType());
            if (saved != null) {
                // Saved entries are merged into the existing map. They overwrite entries with the
                // same id, and other entries stay.
                CommonsBase.sAdsCategories.putAll(saved);
            }
        }
    }

    /**
     * The widget's category (74088, the home page, by default).
     */
    public static long getWidgetCategory(Context context) {
        // The value is read as an int and widened to long.
        return context.getSharedPreferences(PREFS_SAVE, Context.MODE_PRIVATE).getInt("com.fenbelix.figarogolf.settings.notifications.widget_category", 74088);
    }

    /**
     * An id of this installation, made once.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences data = context.getSharedPreferences(PREFS_DATA_SAVE, Context.MODE_PRIVATE);
        String deviceId = data.getString(PREF_DEVICE_ID, null);
        // The id is made on the first call and stored. If the app's data is cleared, a new id is
        // made.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            data.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static String loadFileFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole asset is read in 8 KiB chunks and decoded as UTF-8. A missing asset or a
            // read error gives null.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Returns the lowercase hex of the 20-byte digest, 40 characters long. A null text
            // ends in the catch and gives null.
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte prints its unsigned value with a leading zero. Example: 10 gives 0a
            // and -1 gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
