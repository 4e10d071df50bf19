/*
 * Holds the app-wide constants and session state shared by the rest of the app, which Commons
 * extends with app-specific values. IS_PREPROD chooses every server base address and the remote
 * configuration prefix at class initialisation. Preference file names, parameter keys, date
 * formats, deep link URIs, push topic prefixes and the push type to screen table are fixed. The
 * mutable static fields at the end hold session state: configuration, user and tokens, counters
 * and lookup maps. sConfiguration starts from a formatted empty Configuration when the class is
 * first loaded, so it is never null before a downloaded one replaces it.
 */
package fr.fentefen.lefigarov3;

import android.net.Uri;

import com.fenmelio.appconsent.ui.AppConsentUI;

import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fr.fentefen.lefigarov3.data.model.Configuration;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.data.model.helper.SubscriptionInfo;

/**
 * Global constants and state of the app. The "constants" that the configuration or the user can
 * change (ranking types, tokens, user) are plain static fields.
 */
public class CommonsBase extends CommonsLowerBase {

    /*-------------------------------    BUILD    --------------------------------*/

    public static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * A compile-time switch: true moves every server below and the configuration path to their
     * preprod values.
     */
    public static final boolean IS_PREPROD = false;
    public static final boolean IS_DEV = false;
    // Nemo builds log Facebook app events; this build does not
    public static final boolean IS_NEMO_BUILD = false;
    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

    /*-------------------------------    SERVERS    --------------------------------*/

    public static final String GRAPHQL_SERVER = IS_PREPROD ? "https://ci-api-graphql.dev.news.example/" : "https://api-graphql.news.example/";
    /**
     * Like the other servers, this picks its base address from IS_PREPROD once, when the class
     * loads.
     */
    public static final String MIDDLEWARE_SERVER = IS_PREPROD ? "https://preprod-middleware.news.example/" : "https://middleware.news.example/";
    public static final String AGORA_USER_SERVER = IS_PREPROD ? "https://preprod-user.account.news.example/" : "https://user.account.news.example/";
    public static final String AGORA_CONNECT_SERVER = IS_PREPROD ? "https://preprod-connect.account.news.example/" : "https://connect.account.news.example/";
    public static final String AGORA_PRIME_SERVER = IS_PREPROD ? "https://preprod-prime.account.news.example/" : "https://prime.account.news.example/";

    // Remote configuration: assets-mobile/{PREFIX}{PROJECT}/android/{VERSION}/
    public static final String CONFIGURATION_PREFIX = IS_PREPROD ? "preprod/" : "";
    /**
     * Fills the PROJECT and VERSION parts of the configuration path shown above.
     */
    public static final String CONFIGURATION_PROJECT = "golf";
    public static final String CONFIGURATION_VERSION = "v2";

    /*-------------------------------    PREFERENCES / PARAMS    --------------------------------*/

    public static final String PREFS_SAVE = "com.fenbelix.figarogolf.settings";
    /**
     * This name is kept apart from PREFS_SAVE, which holds the settings; the two names must stay
     * distinct.
     */
    public static final String PREFS_DATA_SAVE = "com.fenbelix.figarogolf.data";

    /**
     * Keys for extras passed between screens during login.
     */
    public static final String PARAM_LOGIN_FROM = "login_from";
    public static final String PARAM_MAIL = "mail";
    public static final String PARAM_PASSWORD = "password";

    /*-------------------------------    DATES    --------------------------------*/

    public static final FastDateFormat ADS_TOPIC_DATE_FORMAT = FastDateFormat.getInstance("dd/MM/yyyy HH:mm", Locale.FRANCE);
    /**
     * FastDateFormat instances are immutable and can be shared between threads, which is why they
     * can be kept as shared statics, unlike SimpleDateFormat.
     */
    public static final FastDateFormat ARTICLE_WS_DATA_FORMAT = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
    // Dates of the GraphQL API (publishedAt, modifiedAt, publishedAfter)
    public static final FastDateFormat ARTICLE_WS_DATA_NEW_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    /**
     * The quoted 'à' and 'h' are literal text. Day and month names come out in French.
     */
    public static final FastDateFormat DOWNLOAD_ALL_FORMAT = FastDateFormat.getInstance("EEEE d MMMM 'à' HH'h'mm", Locale.FRANCE);

    /*-------------------------------    DEEP LINKS    --------------------------------*/

    public static final Uri CATEGORY_APP_URI = Uri.parse("figarogolf://category");
    /**
     * Deep links handled by the app, built on the same scheme as CATEGORY_APP_URI.
     */
    public static final Uri PROGRAM_APP_URI = Uri.parse("figarogolf://program");

    /*-------------------------------    PUSH    --------------------------------*/

    public static final String GCM_PREFIX_AUTHORS = "graphql_golf_authors_";
    /**
     * Prefixes of push topic names for authors, events and hot tags; GCM_SUBSCRIBE_GAZETTE is a
     * whole topic name rather than a prefix.
     */
    public static final String GCM_PREFIX_EVENTS = "graphql_golf_events_";
    public static final String GCM_PREFIX_HOT_TAGS = "graphql_golf_tags_";
    public static final String GCM_SUBSCRIBE_GAZETTE = "graphql_golf_page_v2";

    // Screen opened by each push type (simple names in fr.fentefen.lefigarov3.ui.activities)
    public static final String[] GCM_PUSH_CLASSES = {
            "MainActivity",                     // 0 default
            "ArticleActivity",                  // 1 article
            "SingleSectionCategoryActivity",    // 2 category
            "SingleSectionCategoryActivity",    // 3 page
            "GazetteActivity",                  // 4 gazette
            "WebViewActivity",                  // 5 webview
            "MatchActivity",                    // 6 match
            "SmsActivity",                      // 7 convo
            "HoroscopeActivity",                // 8 astro
            "ProgramActivity",                  // 9 TV program
            "MainDeeplinkActivity"              // 10 uri
    };
    // Filled by FcmHelper.defineAvailablePushClasses
    public static boolean[] GCM_PUSH_CLASSES_AVAILABLE = new boolean[GCM_PUSH_CLASSES.length];

    /*-------------------------------    CATEGORIES    --------------------------------*/

    public static final long MAIN_FAVOURITE_CATEGORY_ID = 74092L;
    /**
     * MAIN_FLASH_CATEGORY_ID is a category id, like MAIN_FAVOURITE_CATEGORY_ID.
     */
    public static final long MAIN_FLASH_CATEGORY_ID = 1000004L;

    /**
     * These are not final, so other code can replace the defaults. The values are the same ranking
     * names used in Commons.HARD_CODED_RANKING_TYPES.
     */
    public static String TOPIC_DEFAULT_RANKING_TYPE = "MOST_RECENT";
    public static String SECTION_DEFAULT_RANKING_TYPE = "EDITORIAL";

    // Items the app can't display
    public static final Collection<HPItemType> DISALLOWED_HP_ITEM_TYPES = Arrays.asList(HPItemType.WEATHER, HPItemType.ASTRO_IN_HP);

    // Snack messages: [0] category added, [1] removed
    public static final int[] CATEGORY_POP_UP_BODY = {R.string.category_pop_up_added, R.string.category_pop_up_removed};

    /*-------------------------------    DISPLAY    --------------------------------*/

    // Per font size index: {text size in sp, line spacing extra in dp}
    public static final float[][] FONT_SIZES = {{15f, 4f}, {17f, 5f}, {20f, 6f}};

    /*-------------------------------    STATE    --------------------------------*/

    // Used until (and unless) another configuration is set
    public static Configuration sConfiguration = defaultConfiguration();

    /**
     * These stay null until a login or the advertising id sets them, so readers must handle null.
     */
    public static User sUser;
    public static String sAgoraToken;
    public static String sAgoraRefreshToken;
    public static String sIdfa;

    public static String sUserAgent;
    public static String sUserAgentAppName;
    /**
     * The version reported in the user agent starts as the build's VERSION_NAME.
     */
    public static String sUserAgentAppVersion = VERSION_NAME;

    // Premium articles are locked for non premium readers
    public static boolean sIsArticleRestricted = true;
    public static boolean sIsTabletVersion = false;
    /**
     * This flag has no s prefix, unlike the other static state fields.
     */
    public static boolean isMainActivityInStack = false;
    public static boolean sMainActivityWasRecreated = false;

    /**
     * Counters start at 0 each time the process starts, since they are not stored.
     */
    public static int sStoppedActivitiesCounter = 0;
    public static int sNetworkToastCounter = 0;
    public static int sBrightcoveVideoCounter = 0;

    /**
     * These maps start empty and are filled at run time.
     */
    public static Map<Long, String> sAdsCategories = new HashMap<>();
    public static Map<String, String> sKruxSegmentsTarget = new HashMap<>();
    public static Map<String, SubscriptionInfo> sSubscriptionInfo = new HashMap<>();
    // Consent notice (StatsManager.initialize)
    public static AppConsentUI sAppConsent;
    // AppConsent keys by application id
    public static Map<String, String> sAppConsentAppKeys = new HashMap<>();

    static {
        // The key is looked up by application id, the same id as BuildConfig.APPLICATION_ID.
        sAppConsentAppKeys.put("com.fenbelix.figarogolf", "YOUR_APPCONSENT_APP_KEY");
    }

    /**
     * Called while the class initialises, so formatConfiguration runs on an empty Configuration
     * the first time CommonsBase or Commons is used.
     */
    private static Configuration defaultConfiguration() {
        Configuration configuration = new Configuration();
        configuration.formatConfiguration();
        return configuration;
    }
}
