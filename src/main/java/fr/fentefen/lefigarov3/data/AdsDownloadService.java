/*
 * Fetches an Amazon bid for one ad slot kind on the IntentService worker thread and caches it in
 * AdsCommons.sAmazonBannerAdsInfo at the index given by the size. Callers use the static
 * getAmazonAdsInfo, which packs a request code and the size into an intent. onHandleIntent then
 * dispatches on that code to the private loader. A request is only made when no valid info is
 * cached for that index and StatsManager allows Amazon. Failures are swallowed, so the cached
 * entry stays as it was.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.data.model.AmazonAdsInfo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class AdsDownloadService extends IntentService {
    private static final String TAG = AdsDownloadService.class.getSimpleName();

    /**
     * Request code carried in EXTRA_TEXT; it is the only code onHandleIntent accepts.
     */
    public static final int GET_AMAZON_ADS_INFO = 1;

    public AdsDownloadService() {
        super(TAG);
    }

    /**
     * type selects the slot: 0 is the interstitial, 1 is 320x50 and 2 is 300x250. Any exception
     * from startService is swallowed, so the caller never learns of a failure.
     */
    public static void getAmazonAdsInfo(Context context, int type) {
        try {
            Intent downloadIntent = new Intent(context, AdsDownloadService.class);
            downloadIntent.putExtra(Intent.EXTRA_TEXT, GET_AMAZON_ADS_INFO);
            downloadIntent.putExtra("amazon_size", type);
            context.startService(downloadIntent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (intent == null) {
            return;
        }
        // An intent without this extra yields 0, which reaches the default branch and throws.
        final int what = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        switch (what) {
            case GET_AMAZON_ADS_INFO:
                // A missing size extra defaults to 0, the interstitial slot.
                getAmazonAdsInfo(intent.getIntExtra("amazon_size", 0));
                break;
            default:
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + what);
        }
    }

    private void getAmazonAdsInfo(final int size) {
        // For example, with size 1 and an entry whose isValid() returns true, no request is sent.
        if (size < AdsCommons.sAmazonBannerAdsInfo.length &&
                (AdsCommons.sAmazonBannerAdsInfo[size] == null ||
                        !AdsCommons.sAmazonBannerAdsInfo[size].isValid()) &&
                StatsManager.sCanUseAmazon) {
            try {
                DTBAdRequest adLoader = new DTBAdRequest();
                switch (size) {
                    case 0:
                        // The slot id array is indexed by UtilsBase.getProdIndex(), so each size
                        // maps to one id per production index.
                        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(AdsCommons.AMAZON_INTERSTITIAL_SLOT_ID[UtilsBase.getProdIndex()]));
                        break;
                    case 1:
                        adLoader.setSizes(new DTBAdSize(320, 50, AdsCommons.AMAZON_SLOT_ID_SMALL[UtilsBase.getProdIndex()]));
                        break;
                    case 2:
                        adLoader.setSizes(new DTBAdSize(300, 250, AdsCommons.AMAZON_SLOT_ID_BIG[UtilsBase.getProdIndex()]));
                        break;
                }
                // The callback runs asynchronously, possibly after onHandleIntent has returned.
                adLoader.loadAd(new DTBAdCallback() {

                    @Override
                    public void onFailure(final AdError adError) {
                    }

                    @Override
                    public void onSuccess(final DTBAdResponse adResponse) {
                        final String apstag_pubId = adResponse.getDefaultPricePoints();
                        final String apstag_adId = adResponse.getBidId();
                        final String apstag_host = adResponse.getHost();
                        // The entry is stored only when all three strings are non-empty. Otherwise
                        // it stays null or invalid, and the next call requests again.
                        if (!TextUtils.isEmpty(apstag_pubId) && !TextUtils.isEmpty(apstag_adId) && !TextUtils.isEmpty(apstag_host)) {
                            AdsCommons.sAmazonBannerAdsInfo[size] = new AmazonAdsInfo(apstag_pubId, apstag_adId, apstag_host);
                        }
                    }
                });
            } catch (final Exception e) {
            }
        }
    }
}
