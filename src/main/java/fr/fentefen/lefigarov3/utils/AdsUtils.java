/*
 * Builds Ad Manager ad unit paths, targeting keywords and debug records, and keeps splash-screen
 * ad campaigns. Unit ids are composed from a prefix chosen by the tablet and pre-production flags,
 * followed by per-topic or per-app ids read from AdsCommons maps. handleExternalAd merges per-side
 * Amazon and Criteo bid data into a request builder and asks for a fresh Amazon fetch. Debug
 * records go into the shared AdsCommons.sDebugInfoList, newest first, which showDebugInfo and
 * sendAdsDebugMail read back. initializeAds starts the Amazon, Criteo and Google SDKs in that
 * order and then loads stored ad info.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.reflect.TypeToken;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.AdsDownloadService;
import fr.fentefen.lefigarov3.data.model.AdSplashCampaign;
import fr.fentefen.lefigarov3.data.model.AdSplashscreenItem;
import fr.fentefen.lefigarov3.data.model.AmazonAdsInfo;
import fr.fentefen.lefigarov3.data.model.helper.AdDebugInfo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdsUtils extends UtilsBase {

    /**
     * adUnitId starts as the default. A banner replaces it, and an interstitial overrides the
     * banner when both are given, while a native ad only supplies response info. adRequest must be
     * non-null because its content url is read unconditionally. waitTime is a start timestamp in
     * milliseconds: if it was 1000 and the clock reads 1350, the record shows 350; zero or a
     * negative value records 0.
     */
    public static void addAdsDebugInfo(String debugText,
                                       BaseAdView adView,
                                       AdManagerInterstitialAd interstitialAd,
                                       NativeAd nativeAd,
                                       AdManagerAdRequest adRequest,
                                       String nativeType,
                                       String defaultAdUnitId,
                                       long waitTime,
                                       AdSize[] adSizes) {
        String adUnitId = defaultAdUnitId;
        String responseInfo = null;
        if (adView != null) {
            adUnitId = adView.getAdUnitId();
            if (adView.getResponseInfo() != null) {
                responseInfo = adView.getResponseInfo().toString();
            }
        }
        if (interstitialAd != null) {
            adUnitId = interstitialAd.getAdUnitId();
            if (interstitialAd.getResponseInfo() != null)
                responseInfo = interstitialAd.getResponseInfo().toString();
        }
        if (nativeAd != null) {
            if (nativeAd.getResponseInfo() != null)
                responseInfo = nativeAd.getResponseInfo().toString();
        }
        AdDebugInfo adDebugInfo = new AdDebugInfo(System.currentTimeMillis(), debugText, adUnitId, responseInfo, nativeType, getAdCustomKeywords(adRequest), getAdSizesString(adSizes), adRequest.getContentUrl(), (waitTime > 0 ? System.currentTimeMillis() - waitTime : 0));
        // The record is inserted at the head and index 10 is then removed, so after an 11th entry
        // the oldest is dropped and the list holds the 10 most recent records.
        AdsCommons.sDebugInfoList.add(0, adDebugInfo);
        if (AdsCommons.sDebugInfoList.size() > 10) {
            AdsCommons.sDebugInfoList.remove(10);
        }
    }

    public static void addCustomKeyword(AdManagerAdRequest.Builder adRequest, String key, String value) {
        adRequest.addCustomTargeting(key, value);
    }

    /**
     * type=premium is added only for premium users. app_version, mediation and consent are added
     * on every request. The test value is split on commas into a list, so "a,b" targets ["a",
     * "b"].
     */
    public static void addCustomKeywords(AdManagerAdRequest.Builder adRequest) {
        if (isPremium()) {
            addCustomKeyword(adRequest, "type", "premium");
        }
        addCustomKeyword(adRequest, "app_version", CommonsBase.VERSION_NAME);

        for (String keyword : CommonsBase.sKruxSegmentsTarget.keySet()) {
        }
        addCustomKeyword(adRequest, "mediation", "smart");
        addCustomKeyword(adRequest, "consent", StatsManager.sAdConsentValue);
        if (!TextUtils.isEmpty(AdsCommons.sTestKeyword)) {
            addCustomKeyword(adRequest, "test", Arrays.asList(AdsCommons.sTestKeyword.split(",")));
        }
    }

    public static void addCustomKeyword(AdManagerAdRequest.Builder adRequest, String key, List<String> values) {
        adRequest.addCustomTargeting(key, values);
    }

    /**
     * Each non-null targeting entry is written as "key - value; " using the value's string form,
     * for example "type - premium; ". A null request or null targeting gives an empty string.
     */
    public static String getAdCustomKeywords(AdManagerAdRequest adRequest) {
        StringBuilder sbValues = new StringBuilder();
        if (adRequest != null && adRequest.getCustomTargeting() != null) {
            for (String key : adRequest.getCustomTargeting().keySet()) {
                if (adRequest.getCustomTargeting().get(key) != null) {
                    sbValues.append(key).append(" - ").append(adRequest.getCustomTargeting().get(key)).append("; ");
                }
            }
        }
        return sbValues.toString();
    }

    /**
     * Non-null sizes are joined as width x height, each followed by a space, so two sizes of
     * 320x50 and 300x250 give "320x50 300x250 ". A null array gives "".
     */
    public static String getAdSizesString(AdSize[] adSizes) {
        StringBuilder sbValues = new StringBuilder();
        if (adSizes != null) {
            for (AdSize adSize : adSizes) {
                if (adSize != null) {
                    sbValues.append(adSize.getWidth()).append("x").append(adSize.getHeight()).append(" ");
                }
            }
        }
        return sbValues.toString();
    }

    /**
     * The id is the prefix, then the topic, then the postfix for that side. side must be a valid
     * index into ADS_POSTFIX, or the array access throws.
     */
    public static String getAdsBlocId(String topic, int side) {
        return getAdsPrefix() + topic + AdsCommons.ADS_POSTFIX[side];
    }

    /**
     * The tablet flag chooses between the two path prefixes. Both embed the site id from
     * getAdsSideId.
     */
    private static String getAdsPrefix() {
        if (CommonsBase.sIsTabletVersion) {
            return "/31695825/" + getAdsSideId() + "/app_tablette_android/tablette_android_";
        } else {
            return "/31695825/" + getAdsSideId() + "/app_smartphone_android/smartphone_android_";
        }
    }

    /**
     * Pre-production builds prepend "hs_test_" to the site id, so test traffic lands under a
     * separate site path.
     */
    private static String getAdsSideId() {
        String result = getBaseAdsSiteId();
        if (CommonsBase.IS_PREPROD) {
            result = "hs_test_" + result;
        }
        return result;
    }

    public static String getBaseAdsSiteId() {
        // The first key is used when the map holds a non-null value for it; otherwise the second
        // key is used. getDefaultAdsId and getMainInterstitialAdsId use the same choice.
        return AdsCommons.sAppAdsSiteIds.get(AdsCommons.sAppAdsSiteIds.get("com.fenbelix.figarogolf") != null ? "com.fenbelix.figarogolf" : "fr.fentefen.lefigarov3");
    }

    public static String getCategoryAdsId(long categoryId) {
        // A category with no mapped id falls back to the app default ad id.
        return CommonsBase.sAdsCategories.get(categoryId) != null ? CommonsBase.sAdsCategories.get(categoryId) : getDefaultAdsId();
    }

    public static String getDefaultAdsId() {
        return AdsCommons.sAppAdsDefaultIds.get(AdsCommons.sAppAdsDefaultIds.get("com.fenbelix.figarogolf") != null ? "com.fenbelix.figarogolf" : "fr.fentefen.lefigarov3");
    }

    public static String getMainInterstitialAdsId() {
        // If neither key is mapped, the string concatenation appends the text "null" to the
        // prefix.
        return getAdsPrefix() + AdsCommons.sAppAdsMainInterstitialIds.get(AdsCommons.sAppAdsMainInterstitialIds.get("com.fenbelix.figarogolf") != null ? "com.fenbelix.figarogolf" : "fr.fentefen.lefigarov3");
    }

    public static String getNativeStoryAdsId() {
        return getAdsPrefix() + "lefigaro_native_stories";
    }

    public static AdSize getNexusBannerSize() {
        return new AdSize(320, 600);
    }

    public static float getNexusBlockViewRatioTablet(AdSize adSize) {
        // Float division gives width over height, so 320x600 yields about 0.533. A zero height
        // gives Infinity or NaN instead of throwing.
        return ((float) adSize.getWidth() / (float) adSize.getHeight());
    }

    /**
     * A null builder does nothing, and no Amazon fetch is started in that case.
     */
    public static void handleExternalAd(Context context, AdManagerAdRequest.Builder adRequest, int side) {
        if (adRequest != null) {
            AmazonAdsInfo amazonAdsInfo = AdsCommons.sAmazonBannerAdsInfo[side];
            if (amazonAdsInfo != null && amazonAdsInfo.isValid()) {
                // Amazon data for this side is applied once and the slot is then cleared, so one
                // bid is never attached to two requests. The fetch on the next step refills the
                // slot for later requests.
                amazonAdsInfo.addAdsInfo(adRequest);
                AdsCommons.sAmazonBannerAdsInfo[side] = null;
            }
            AdsDownloadService.getAmazonAdsInfo(context, side);

            // Criteo
            Map<String, String> criteoAdInfo = CriteoUtils.INSTANCE.getAdInfo(side);

            if (criteoAdInfo != null) {
                String url = criteoAdInfo.get("crt_displayUrl");
                String price = criteoAdInfo.get("crt_cpm");
                // Criteo targeting is added only when both the display url and the price are
                // non-empty. Otherwise neither key is sent.
                if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(url)) {
                    addCustomKeyword(adRequest, "crt_displayUrl", url);
                    addCustomKeyword(adRequest, "crt_cpm", price);
                }
            }
        }
    }

    public static void initializeAds(Context context) {
        initializeAmazonAds(context);
        CriteoUtils.INSTANCE.initialize(context);
        MobileAds.initialize(context);
        loadAdsInfo(context);
    }

    private static void initializeAmazonAds(Context context) {
        AdRegistration.getInstance(AdsCommons.AMAZON_APP_ID, context);
        // Geolocation stays off in every build. Logging and test mode are turned on only in DEBUG
        // builds.
        AdRegistration.useGeoLocation(false);
        if (CommonsBase.DEBUG) {
            AdRegistration.enableLogging(true);
            AdRegistration.enableTesting(true);
        }
    }

    public static boolean isFittingRealFullSize(Context context, AdSize adSize) {
        // The ad size is converted from dp to pixels with the display density, so 320dp at density
        // 2.0 becomes 640 px. It is then compared with the full physical display size, system bars
        // included.
        int adSizeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getWidth(), context.getResources().getDisplayMetrics());
        int adSizeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), context.getResources().getDisplayMetrics());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        int realHeight;
        int realWidth;
        if (hasJellyBeanMR1()) {
            display.getRealMetrics(outMetrics);
            realWidth = outMetrics.widthPixels;
            realHeight = outMetrics.heightPixels;
        } else {
            // Older platforms read the raw size through reflection. If that fails, both values
            // stay 0 and any positive ad size is reported as not fitting.
            Method mGetRawH = null, mGetRawW = null;
            realWidth = 0;
            realHeight = 0;

            try {
                mGetRawW = Display.class.getMethod("getRawWidth");
                mGetRawH = Display.class.getMethod("getRawHeight");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                // this may not be 100% accurate, but it's all we've got
            }
        }

        return (realWidth >= adSizeWidth && realHeight >= adSizeHeight);
    }

    public static boolean isThereValidAdSplashCampaign() {
        boolean result = false;
        // Ads that cannot be shown make the result false without looking at any campaign.
        if (UtilsBase.canShowAds()) {

            long currentTime = System.currentTimeMillis();
            for (AdSplashCampaign adSplashCampaign : AdsCommons.sAdSplashCampaigns) {
                // A campaign counts only strictly between its start and end times, and only if at
                // least one of its assets is valid. The inner break leaves only the asset loop,
                // which is why result is checked again to stop the outer loop.
                if (adSplashCampaign.getStartDate() < currentTime && adSplashCampaign.getEndDate() > currentTime) {
                    for (AdSplashscreenItem adSplashscreenItem : adSplashCampaign.getAssets()) {
                        if (adSplashscreenItem.isValid()) {
                            result = true;
                            break;
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static void loadAdCampaigns(Context context) {
        // The JSON list is read from the same preferences file and key that saveAdCampaigns
        // writes. A missing or empty value leaves the in-memory campaigns unchanged.
        String data = context.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE)
                .getString("com.fenbelix.figarogolf.data.ad_splashscreen_campaigns", null);
        if (!TextUtils.isEmpty(data)) {
            AdsCommons.sAdSplashCampaigns = CommonsLowerBase.sGson.fromJson(data, new TypeToken<List<AdSplashCampaign>>() {
            }.getType());
        }
    }

    public static void saveAdCampaigns(Context context) {
        if (AdsCommons.sAdSplashCampaigns != null) {
            // apply writes the preference asynchronously. A null campaign list skips the write, so
            // any stored copy is kept.
            context.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit()
                    .putString("com.fenbelix.figarogolf.data.ad_splashscreen_campaigns", CommonsLowerBase.sGson.toJson(AdsCommons.sAdSplashCampaigns))
                    .apply();
        }
    }

    public static void sendAdsDebugMail(Context context) {
        // The subject is "debug pub" followed by the formatted current date. The body starts with
        // the app name and version, then lists every record separated by a blank line, newest
        // first.
        String result = "debug pub " + CommonsBase.ADS_TOPIC_DATE_FORMAT.format(new Date());
        String resultBody = CommonsBase.sUserAgentAppName + " - " + CommonsBase.sUserAgentAppVersion;
        for (AdDebugInfo debugInfo : AdsCommons.sDebugInfoList) {
            resultBody += "\n\n" + debugInfo.getString();
        }
        sendMail(context, new String[]{"ads-debug@mail.example"}, result, resultBody);
    }

    public static void showDebugInfo(AdManagerAdView adView, AdManagerAdRequest adRequest, AdSize[] adSizes) {
        // The dialog shows the message rendered from HTML. The copy button puts the raw string,
        // tags included, on the clipboard.
        if (adView != null && adRequest != null) {
            String message = "<b>AdUnitId: </b>" + adView.getAdUnitId();
            if (adView.getResponseInfo() != null) {
                message += "<br><b>Response: </b>" + adView.getResponseInfo().toString();
            }
            if (adRequest.getContentUrl() != null) {
                message += "<br><b>Content url: </b>" + adRequest.getContentUrl();
            }
            message += "<br><b>Keywords: </b>" + getAdCustomKeywords(adRequest);
            message += "<br><b>AdSizes: </b>" + getAdSizesString(adSizes);
            // The lambda needs an effectively final copy of the message string, which was
            // reassigned while it was being built.
            final String finalMessage = message;

            new AlertDialog.Builder(adView.getContext())
                    .setTitle("Ad Debug Info")
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton("Copier", (dialog, which) -> {
                        copyToClipboard(adView.getContext(), finalMessage);
                        dialog.dismiss();
                    })
                    .setNegativeButton("Fermer", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    public static void setConsentInfo(Context context) {
        // Only delegates to TaboolaUtils.initializeTaboola. No consent value is read or stored
        // here.
        TaboolaUtils.initializeTaboola(context);
    }
}
