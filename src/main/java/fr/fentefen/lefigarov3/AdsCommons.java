package fr.fentefen.lefigarov3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.AdSize;

import fr.fentefen.lefigarov3.data.model.AdSplashCampaign;
import fr.fentefen.lefigarov3.data.model.AmazonAdsInfo;
import fr.fentefen.lefigarov3.data.model.helper.AdDebugInfo;

/**
 * Ad units, partners' ids and the ads state of the session.
 */
public class AdsCommons {

    // Ad unit ends by side: 0 diaporama, 1 banner, 2 top, 3 middle, 4 bottom
    public static final String[] ADS_POSTFIX = {"_diaporama", "_banniere", "_haut", "_milieu", "_bas"};

    // Site, default topic and main interstitial of each application id
    public static final Map<String, String> sAppAdsSiteIds = new HashMap<>();
    public static final Map<String, String> sAppAdsDefaultIds = new HashMap<>();
    public static final Map<String, String> sAppAdsMainInterstitialIds = new HashMap<>();

    static {
        sAppAdsSiteIds.put("com.fenbelix.figarogolf", "fenbelix_golf");
        sAppAdsDefaultIds.put("com.fenbelix.figarogolf", "golf_accueil");
        sAppAdsMainInterstitialIds.put("com.fenbelix.figarogolf", "golf_interstitiel");
    }

    // Sizes asked for each kind of Nexus (Ad Manager) banner
    public static final AdSize[] NEXUS_MAIN_INTERSTITIAL_SIZES = {new AdSize(320, 480), new AdSize(300, 250)};
    public static final AdSize[] NEXUS_SMALL_BANNER_SIZES = {new AdSize(320, 50), new AdSize(320, 100)};
    public static final AdSize[] NEXUS_BIG_BANNER_SIZES = {new AdSize(300, 250), new AdSize(320, 480), new AdSize(320, 600)};

    // Amazon: ids by UtilsBase.getProdIndex() (0 prod, 1 preprod)
    public static final String AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
    public static final String[] AMAZON_INTERSTITIAL_SLOT_ID = {"YOUR_AMAZON_INTERSTITIAL_SLOT", "YOUR_AMAZON_INTERSTITIAL_SLOT_TEST"};
    public static final String[] AMAZON_SLOT_ID_SMALL = {"YOUR_AMAZON_SMALL_SLOT", "YOUR_AMAZON_SMALL_SLOT_TEST"};
    public static final String[] AMAZON_SLOT_ID_BIG = {"YOUR_AMAZON_BIG_SLOT", "YOUR_AMAZON_BIG_SLOT_TEST"};
    // Latest Amazon bid of each slot (0 interstitial, 1 small, 2 big), used once (AdsUtils.handleExternalAd)
    public static AmazonAdsInfo[] sAmazonBannerAdsInfo = new AmazonAdsInfo[3];

    public static final String TABOOLA_PUBLISHER_ID = "YOUR_TABOOLA_PUBLISHER_ID";
    public static final String TABOOLA_API_KEY = "YOUR_TABOOLA_API_KEY";
    // Containers of the Taboola columns on smartphones
    public static final int[] TABOOLA_COLUMNS_SMARTPHONE = {R.id.taboola_column_1, R.id.taboola_column_2};

    // Splash screen ad campaigns (AdsUtils.loadAdCampaigns, AdSplashWorker)
    public static List<AdSplashCampaign> sAdSplashCampaigns = new ArrayList<>();

    // Comma separated "test" targeting values (empty: none)
    public static String sTestKeyword = "";

    // Ads ids of each home page (at least 2)
    public static int sNumberOfHpAdsIds = 3;
    public static boolean sAdsInDiaporama = true;
    // Articles swiped without an ad since the last one
    public static int sNoSwipeAdsCounter = 0;

    // Latest ad requests, newest first (10 at most)
    public static List<AdDebugInfo> sDebugInfoList = new ArrayList<>();
}
