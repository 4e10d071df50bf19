/*
 * Loads Google Ad Manager ads into a reusable holder view and renders whichever kind comes back: a
 * banner view, a standard native ad or a custom-format native ad. initializeAndLoadAd first
 * empties the holder's banner and native containers. It then builds the request from common
 * keywords, article tags and the content URL, and registers one callback per ad kind on a single
 * AdLoader. Native results pass through handleNativeAdLoaded or handleCustomFormatAdLoaded, which
 * drop the ad if the activity is destroyed, hand it to the optional LifecycleAdHandler, then
 * inflate a layout chosen by the adType code and fill it through fillNativeAd or
 * fillNativeCustomAd. Custom ads that carry a pleiads id can be routed to a PleiadsAdListener
 * instead of being shown. The holder must contain banner_container and native_container views,
 * which every load clears and refills.
 */
package fr.fentefen.lefigarov3.data;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.fenbelix.pleiads.utils.PleiadsActivityHelper;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.BannerHostListener;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class AdsManager {

    /**
     * Text asset names read by getPleiadsId: an ad counts as pleiads only when its "type" asset
     * equals CUSTOM_AD_TYPE_PLEIADS, and its id is then taken from the "object" asset.
     */
    private static final String CUSTOM_AD_TYPE = "type";
    private static final String CUSTOM_AD_TYPE_PLEIADS = "pleiads";
    private static final String CUSTOM_AD_ID = "object";

    /**
     * Asset names read by fillNativeCustomAd: Headline fills the title view, Body the description,
     * Attribution the sponsor line, Calltoaction the button text and Image the picture.
     */
    private static final String CUSTOM_AD_IMAGE = "Image";
    private static final String CUSTOM_AD_TITLE = "Headline";
    private static final String CUSTOM_AD_BODY = "Body";
    private static final String CUSTOM_AD_ACTION = "Calltoaction";
    private static final String CUSTOM_AD_SPONSOR = "Attribution";

    /**
     * Inflates a custom-format card in the layout picked by the type code and appends it to
     * native_container; a null ad leaves the container untouched.
     */
    private static void addCustomNativeAd(View holder, NativeCustomFormatAd nativeCustomFormatAd, int type) {
        if (nativeCustomFormatAd != null) {
            int layout;
            /* 0: main interstitial, 1: small banner, otherwise big banner */
            switch (type) {
                case 0:
                    layout = fr.fentefen.ads.R.layout.view_custom_native_ads_interstitial;
                    break;
                case 1:
                    layout = fr.fentefen.ads.R.layout.view_custom_native_ads_small;
                    break;
                default:
                    layout = fr.fentefen.ads.R.layout.view_custom_native_ads_big;
                    break;
            }

            // Made visible before the card is added; nothing in this class hides native_container
            // again, and initializeAndLoadAd only removes its children.
            holder.findViewById(fr.fentefen.ads.R.id.native_container).setVisibility(View.VISIBLE);

            // The container is passed as parent only to get layout params, with attachToRoot
            // false, so the card is filled first and then attached explicitly.
            ViewGroup nativeAdsView = (ViewGroup) LayoutInflater.from(holder.getContext()).inflate(layout, (ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.native_container), false);

            fillNativeCustomAd(nativeCustomFormatAd, nativeAdsView, ImageView.ScaleType.CENTER_CROP);

            ((ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.native_container)).addView(nativeAdsView);
        }
    }

    /**
     * Same flow as addCustomNativeAd for a standard native ad; the root view of each native layout
     * must be a NativeAdView or the cast below fails.
     */
    private static void addNativeAd(View holder, NativeAd nativeAd, int type) {
        if (nativeAd != null) {
            int layout;
            /* 0: main interstitial, 1: small banner, otherwise big banner */
            switch (type) {
                case 0:
                    layout = fr.fentefen.ads.R.layout.view_native_ads_interstitial;
                    break;
                case 1:
                    layout = fr.fentefen.ads.R.layout.view_native_ads_small;
                    break;
                default:
                    layout = fr.fentefen.ads.R.layout.view_native_ads_big;
                    break;
            }

            holder.findViewById(fr.fentefen.ads.R.id.native_container).setVisibility(View.VISIBLE);

            NativeAdView nativeAdsView = (NativeAdView) LayoutInflater.from(holder.getContext()).inflate(layout, (ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.native_container), false);

            fillNativeAd(nativeAd, nativeAdsView, ImageView.ScaleType.CENTER_CROP);

            ((ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.native_container)).addView(nativeAdsView);
        }
    }

    /**
     * Binds a standard native ad's assets into a NativeAdView: texts with a value are set, and
     * empty ones hide their view. Neither argument is null-checked. The sponsor, media and title
     * views are looked up without checks, so every layout used here must define them.
     */
    public static void fillNativeAd(NativeAd nativeAd, NativeAdView nativeAdsView, ImageView.ScaleType scaleType) {
        if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            ((TextView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_sponsor)).setText(nativeAd.getAdvertiser());
        } else {
            nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_sponsor).setVisibility(View.GONE);
        }

        // Set the mediaView.
        if (nativeAd.getMediaContent() != null) {
            ((MediaView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_media_view)).setMediaContent(nativeAd.getMediaContent());
            ((MediaView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_media_view)).setImageScaleType(scaleType);
            // Registering the MediaView lets the SDK render the ad's image or video content in it
            // with the given scale type.
            nativeAdsView.setMediaView((MediaView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_media_view));
        } else {
            nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_media_view).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(nativeAd.getHeadline())) {
            ((TextView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_title)).setText(nativeAd.getHeadline());
        } else {
            nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_title).setVisibility(View.GONE);
        }

        // Description and button are optional in the layouts: when a layout lacks the view, that
        // step is skipped instead of failing.
        if (nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_description) != null) {
            if (!TextUtils.isEmpty(nativeAd.getBody())) {
                ((TextView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_description)).setText(nativeAd.getBody());
            } else {
                nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_description).setVisibility(View.GONE);
            }
        }

        if (nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_button) != null) {
            if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
                // The button's parent layout is toggled rather than the button, so
                // native_ads_button_layout must exist wherever native_ads_button does.
                nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_button_layout).setVisibility(View.VISIBLE);
                ((TextView) nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_button)).setText(nativeAd.getCallToAction());
            } else {
                // INVISIBLE rather than GONE keeps the button area's space, so the card does not
                // change shape when an ad has no call to action.
                nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_button_layout).setVisibility(View.INVISIBLE);
            }
        }

        // The whole clickable area is registered as the call-to-action view, so a tap anywhere on
        // it counts as an ad click; asset views are registered before setNativeAd, which binds
        // them to the ad.
        nativeAdsView.setCallToActionView(nativeAdsView.findViewById(fr.fentefen.ads.R.id.native_ads_clickable));

        nativeAdsView.setNativeAd(nativeAd);
    }

    /**
     * Fills a plain ViewGroup from a custom-format ad by asset name, then arms a one-shot
     * impression logger and, for pleiads ads, a click handler. It returns without doing anything
     * when either argument is null. The view is not a NativeAdView, so the SDK does not track it,
     * and impressions and clicks are reported by hand through recordImpression and performClick.
     */
    public static void fillNativeCustomAd(final NativeCustomFormatAd nativeCustomFormatAd, final ViewGroup nativeAdView, ImageView.ScaleType scaleType) {
        if (nativeCustomFormatAd == null) {
            return;
        }
        if (nativeAdView == null) {
            return;
        }

        // mediaContent holds the Headline text and goes to native_ads_title; headlineContent holds
        // the Body text and goes to native_ads_description.
        CharSequence mediaContent = nativeCustomFormatAd.getText(CUSTOM_AD_TITLE);
        CharSequence headlineContent = nativeCustomFormatAd.getText(CUSTOM_AD_BODY);
        CharSequence advertiserContent = nativeCustomFormatAd.getText(CUSTOM_AD_SPONSOR);
        CharSequence callToAction = nativeCustomFormatAd.getText(CUSTOM_AD_ACTION);
        NativeAd.Image mainImage = nativeCustomFormatAd.getImage(CUSTOM_AD_IMAGE);

        if (!TextUtils.isEmpty(advertiserContent)) {
            ((TextView) nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_sponsor)).setText(advertiserContent);
        } else {
            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_sponsor).setVisibility(View.GONE);
        }

        // Custom formats supply a static image here, so the MediaView is made INVISIBLE (keeping
        // its space) and the plain ImageView shows the drawable; with no image or no drawable,
        // both views are GONE.
        if (mainImage != null && mainImage.getDrawable() != null) {
            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_media_view).setVisibility(View.INVISIBLE);

            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_image_view).setVisibility(View.VISIBLE);
            ((ImageView) nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_image_view)).setImageDrawable(mainImage.getDrawable());
            ((ImageView) nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_image_view)).setScaleType(scaleType);
        } else {
            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_media_view).setVisibility(View.GONE);
            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_image_view).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mediaContent)) {
            ((TextView) nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_title)).setText(mediaContent);
        } else {
            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_title).setVisibility(View.GONE);
        }

        if (nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_description) != null) {
            if (!TextUtils.isEmpty(headlineContent)) {
                ((TextView) nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_description)).setText(headlineContent);
            } else {
                nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_description).setVisibility(View.GONE);
            }
        }

        if (nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_button) != null) {
            if (!TextUtils.isEmpty(callToAction)) {
                nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_button_layout).setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_button)).setText(callToAction);
            } else {
                nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_button_layout).setVisibility(View.INVISIBLE);
            }
        }

        /* log impression when it appears on screen */
        int screenWidth = UtilsBase.getScreenWidth(nativeAdView.getContext());
        int screenHeight = UtilsBase.getScreenHeight(nativeAdView.getContext());
        // Checked on every scroll of the view tree. Once the card's left edge lies in the left
        // half of the screen and its top edge is on screen, the impression is recorded and the
        // listener removes itself, so it fires at most once. For example, on a 1080×2000 screen, a
        // location of (0, 1500) qualifies, while (0, 2100) or (600, 500) does not. If the tree
        // never scrolls, no impression is recorded.
        nativeAdView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int[] location = new int[2];
                nativeAdView.getLocationOnScreen(location);

                if (
                        /* left check */
                        (location[0] >= 0 && location[0] <= screenWidth / 2) &&
                                /* top check */
                                (location[1] >= 0 && location[1] < screenHeight)) {

                    /* log impression */
                    nativeCustomFormatAd.recordImpression();

                    /* remove listener */
                    nativeAdView.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            }
        });

        /* pleiads */
        final String pleiadsId = getPleiadsId(nativeCustomFormatAd);
        // The click handler is attached only when the ad carries a pleiads id and the layout has a
        // clickable area; other custom ads get no click handling here.
        if (pleiadsId != null && nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_clickable) != null) {
            nativeAdView.findViewById(fr.fentefen.ads.R.id.native_ads_clickable).setOnClickListener((View v) -> {/* report click and open pleiads */
                // The click is reported under the asset name "Button" before the pleiads screen is
                // opened with the id.
                nativeCustomFormatAd.performClick("Button");
                PleiadsActivityHelper.openPleiadsActivity(nativeAdView.getContext(), pleiadsId);
            });
        }
    }

    /**
     * Returns the object asset as text only when the type asset equals "pleiads" exactly, case
     * included. A null ad, a missing asset or any other type gives null: for example, type
     * "pleiads" with object "42" gives "42", while type "Pleiads" gives null.
     */
    private static String getPleiadsId(NativeCustomFormatAd nativeCustomFormatAd) {
        if (nativeCustomFormatAd != null) {
            CharSequence type = nativeCustomFormatAd.getText(CUSTOM_AD_TYPE);
            CharSequence id = nativeCustomFormatAd.getText(CUSTOM_AD_ID);
            if (type != null && id != null && CUSTOM_AD_TYPE_PLEIADS.equals(type.toString())) {
                return id.toString();
            }
        }
        return null;
    }

    /**
     * Resets the holder and starts one Ad Manager request whose result may be a banner, a native
     * ad or a custom-format ad, each handled by its own callback. adType selects both the allowed
     * banner sizes and the native layout (0, 1 or any other value). activity, currentArticle,
     * destinationUrl and the three listeners may be null.
     */
    public static void initializeAndLoadAd(final Activity activity, final View holder, final String finalAdId, final int adType, final Article currentArticle, final String destinationUrl, final BannerHostListener bannerHostListener, final LifecycleAdHandler lifecycleAdHandler, final PleiadsAdListener pleiadsAdListener) {
        /* clear banner */
        if (lifecycleAdHandler != null) {
            // Each call starts from empty banner and native containers, so reloading into the same
            // holder replaces ads rather than stacking them; the handler's banners are destroyed
            // first, while they are still inside the container.
            lifecycleAdHandler.destroyAllBanners((ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.banner_container));
        }
        ((ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.banner_container)).removeAllViews();

        /* clear native ad */
        ((ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.native_container)).removeAllViews();

        /* scroll banner along screen - original holder version, for article page and main page */
        if (holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout) != null && holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout).getTag(fr.fentefen.ads.R.id.banner_holder_layout) == null) {
            // Parallax for tall banners. When the ad is taller than the holder, the holder scrolls
            // the ad so more of it shows as the holder moves up the screen. When the ad is
            // shorter, it is centered with padding. The listener reads only the holder, so the one
            // added by the first call serves the later calls on the same holder.
            holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout).setTag(fr.fentefen.ads.R.id.banner_holder_layout, true);
            holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout).getViewTreeObserver().addOnScrollChangedListener(() -> {
                int[] location = new int[2];
                holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout).getLocationOnScreen(location);

                // Does nothing when the holder's top sits exactly at y 0, when no view with id
                // banner exists yet (it gets that id once loaded), or when that view is hidden;
                // equal heights need no change either.
                if (location[1] != 0 && holder.findViewById(fr.fentefen.ads.R.id.banner) != null && holder.findViewById(fr.fentefen.ads.R.id.banner).getVisibility() == View.VISIBLE) {
                    int mHeight = holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout).getHeight();
                    int adHeight = holder.findViewById(fr.fentefen.ads.R.id.banner).getHeight();

                    if (adHeight != mHeight) {
                        if (adHeight > mHeight) {
                            /* remove padding */
                            holder.findViewById(fr.fentefen.ads.R.id.banner).setPadding(0, 0, 0, 0);

                            /* offset to show less of the image based on the relative screen position */
                            int screenHeight = UtilsBase.getScreenHeight(holder.getContext()) + mHeight;
                            // The screenHeight above is the screen height plus the holder height,
                            // so the holder's bottom edge, location[1] + mHeight, spans 0 up to
                            // that value while any part is on screen.
                            int adDiff = adHeight - mHeight;
                            int quarter = screenHeight / 4;

                            int offset = location[1] + mHeight;
                            // When the bottom edge is in the top quarter, the scroll is the full
                            // adDiff, showing the ad's lower part; past three quarters, the scroll
                            // is 0 and the ad's top shows; in between, the scroll falls linearly.
                            // For example, with holder 250, ad 600 and screen 2000: screenHeight
                            // 2250, adDiff 350, quarter 562; a holder top at 1000 gives a bottom
                            // of 1250 and an offset of 350 - 688*350/1125 = 350 - 214 = 136.
                            if (offset < quarter) {
                                offset = adDiff;
                            } else if (offset > screenHeight * 3 / 4) {
                                offset = 0;
                            } else {
                                offset = adDiff - (offset - quarter) * adDiff / (screenHeight / 2);
                            }

                            holder.findViewById(fr.fentefen.ads.R.id.banner_holder_layout).scrollTo(0, offset);

                        } else {
                            /* stretch the banner to the holder height and center it with padding */
                            holder.findViewById(fr.fentefen.ads.R.id.banner).getLayoutParams().height = mHeight;
                            // Equal top and bottom padding centers the ad: for example, holder 250
                            // and ad 200 give 25 pixels each, and an odd difference loses one
                            // pixel to integer division.
                            final int paddingSize = (mHeight - adHeight) / 2;
                            holder.findViewById(fr.fentefen.ads.R.id.banner).setPadding(0, paddingSize, 0, paddingSize);
                        }
                    }
                }
            });
        }

        /* hide combined banner until an ad is loaded */
        if (holder.findViewById(fr.fentefen.ads.R.id.combined_ads_banner) != null) {
            // Revealed only in the banner callback below; a native or custom-format result leaves
            // it hidden.
            holder.findViewById(fr.fentefen.ads.R.id.combined_ads_banner).setVisibility(View.GONE);
        }

        /* load ads */

        final long requestedAt = System.currentTimeMillis();

        /* prepare request object */
        AdSize[] sizes;
        // Uses the same 0 / 1 / other mapping as the native layouts, so a single adType picks
        // matching banner sizes and card layout.
        if (adType == 0) {
            sizes = AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES;
        } else if (adType == 1) {
            sizes = AdsCommons.NEXUS_SMALL_BANNER_SIZES;
        } else {
            sizes = AdsCommons.NEXUS_BIG_BANNER_SIZES;
        }

        final AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        /* add common keywords */
        AdsUtils.addCustomKeywords(builder);

        /* tags */
        AdsUtils.handleExternalAd(holder.getContext(), builder, adType);
        /* tags from  article */
        if (currentArticle != null) {
            // Article tags are sent under the key mots-cles and the topic URL under dossier_url,
            // only when an article is given; an empty topic URL is left out.
            AdsUtils.addCustomKeyword(builder, "mots-cles", currentArticle.getTags());
            if (!TextUtils.isEmpty(currentArticle.getTopicUrl())) {
                AdsUtils.addCustomKeyword(builder, "dossier_url", currentArticle.getTopicUrl());
            }
        }

        /* content url if specified */
        if (!TextUtils.isEmpty(destinationUrl)) {
            // A null or empty destinationUrl leaves the request without a content URL.
            builder.setContentUrl(destinationUrl);
        }

        // Built once and shared by all callbacks, which log it to debug info together with
        // requestedAt and sizes.
        final AdManagerAdRequest adRequest = builder.build();

        // A single loader accepts three outcomes, and whichever kind the server returns is routed
        // to the matching callback: native, custom format or banner in the allowed sizes.
        new AdLoader.Builder(
                holder.getContext(),
                /* ad units */
                finalAdId)

                .forNativeAd(nativeAd -> handleNativeAdLoaded(adRequest, finalAdId, requestedAt, sizes, activity, lifecycleAdHandler, holder, adType, nativeAd))

                .forCustomFormatAd("12031892",
                        nativeCustomFormatAd -> handleCustomFormatAdLoaded(adRequest, finalAdId, requestedAt, sizes, activity, lifecycleAdHandler, pleiadsAdListener, holder, adType, nativeCustomFormatAd),
                        (clickedAd, assetName) -> {/* on custom click */
                            Log.d("", "");
                        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                        // On failure, the error is logged to debug info and recorded as an
                        // ad-failed stat keyed by placement, and then the optional host listener
                        // is told; the containers stay empty, as cleared above.
                        AdsUtils.addAdsDebugInfo("onAdRequestFailed", null, null, null, adRequest, adError.toString(), finalAdId, requestedAt, sizes);

                        Map<String, Object> stat = new HashMap<>();
                        stat.put("ad_provider", "Google");
                        stat.put("placement_id", finalAdId);
                        stat.put("ad_error_code", adError.toString());

                        StatsManager.handleStat(holder.getContext(), StatsConstants.TYPE_AD_FAILED, stat);

                        if (bannerHostListener != null) {
                            bannerHostListener.adFailed();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        Map<String, Object> stat = new HashMap<>();
                        stat.put("ad_provider", "Google");
                        // Here the ad unit id is stored under ad_type, while the failure stat
                        // stores it under placement_id.
                        stat.put("ad_type", finalAdId);

                        StatsManager.handleStat(holder.getContext(), StatsConstants.TYPE_AD_CLICKED, stat);
                    }
                })
                .forAdManagerAdView(adManagerAdView -> {/* start to show ad */

                    // When a banner arrives, it is registered with the handler and the containers
                    // are revealed. The unit id and load time are stored as Crashlytics custom
                    // keys, and long-press debug hooks are installed on whichever of three views
                    // exist.
                    AdsUtils.addAdsDebugInfo("onAdLoaded", adManagerAdView, null, null, adRequest, null, null, requestedAt, sizes);

                    /* banner */
                    if (lifecycleAdHandler != null) {
                        lifecycleAdHandler.addBanner(adManagerAdView);
                    }

                    if (holder.findViewById(fr.fentefen.ads.R.id.combined_ads_banner) != null) {
                        holder.findViewById(fr.fentefen.ads.R.id.combined_ads_banner).setVisibility(View.VISIBLE);
                    }

                    holder.findViewById(fr.fentefen.ads.R.id.banner_container).setVisibility(View.VISIBLE);
                    FirebaseCrashlytics.getInstance().setCustomKey("banner", finalAdId);
                    FirebaseCrashlytics.getInstance().setCustomKey("banner_timestamp", System.currentTimeMillis());

                    /* debug */
                    if (holder.findViewById(fr.fentefen.ads.R.id.hide_long_press) != null) {
                        // Returning false leaves the long press unconsumed, so other handling of
                        // that press still runs.
                        holder.findViewById(fr.fentefen.ads.R.id.hide_long_press).setOnLongClickListener((View v) -> {
                            AdsUtils.showDebugInfo(adManagerAdView, adRequest, sizes);
                            return false;
                        });
                    }

                    /* debug */
                    if (holder.findViewById(fr.fentefen.ads.R.id.ads_ads) != null) {
                        holder.findViewById(fr.fentefen.ads.R.id.ads_ads).setOnLongClickListener((View v) -> {
                            AdsUtils.showDebugInfo(adManagerAdView, adRequest, sizes);
                            return false;
                        });
                    }

                    /* debug */
                    if (holder.findViewById(fr.fentefen.ads.R.id.native_ads_sponsor) != null) {
                        holder.findViewById(fr.fentefen.ads.R.id.native_ads_sponsor).setOnLongClickListener((View v) -> {
                            AdsUtils.showDebugInfo(adManagerAdView, adRequest, sizes);
                            return false;
                        });
                    }

                    // The id banner lets the parallax listener above find this view through
                    // holder.findViewById; until it is set, that listener does nothing.
                    adManagerAdView.setId(fr.fentefen.ads.R.id.banner);
                    adManagerAdView.setTag("ads");

                    ((ViewGroup) holder.findViewById(fr.fentefen.ads.R.id.banner_container)).addView(adManagerAdView);

                    // Fills the container and centers the banner; these params are set after
                    // addView and replace whatever addView assigned.
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                    adManagerAdView.setLayoutParams(params);

                }, sizes)
                .build()
                .loadAd(adRequest);
    }

    /**
     * Native-ad callback. It logs debug info; then, if the activity is already destroyed, it
     * destroys the ad and stops, since there is no live screen to show it. A null activity skips
     * this check. Otherwise the ad is handed to the lifecycle handler and inflated into the
     * holder.
     */
    static void handleNativeAdLoaded(AdManagerAdRequest adRequest, String finalAdId, long requestedAt, AdSize[] sizes, Activity activity, LifecycleAdHandler lifecycleAdHandler, View holder, int adType, NativeAd nativeAd) {
        AdsUtils.addAdsDebugInfo("native onAdLoaded", null, null, nativeAd, adRequest, null, finalAdId, requestedAt, sizes);
        if (activity != null && activity.isDestroyed()) { /* must call destroy */
            nativeAd.destroy();
            return;
        }

        if (lifecycleAdHandler != null) {
            lifecycleAdHandler.addNativeAd(nativeAd);
        }

        addNativeAd(holder, nativeAd, adType);
    }

    /**
     * Custom-format callback with the same destroyed-activity guard and handler registration as
     * handleNativeAdLoaded, plus routing of pleiads ads.
     */
    static void handleCustomFormatAdLoaded(AdManagerAdRequest adRequest, String finalAdId, long requestedAt, AdSize[] sizes, Activity activity, LifecycleAdHandler lifecycleAdHandler, PleiadsAdListener pleiadsListener, View holder, int adType, NativeCustomFormatAd nativeCustomFormatAd) {
        AdsUtils.addAdsDebugInfo("custom native onAdLoaded - " + nativeCustomFormatAd.getCustomFormatId(), null, null, null, adRequest, null, finalAdId, requestedAt, sizes);
        if (activity != null && activity.isDestroyed()) { /* must call destroy */
            nativeCustomFormatAd.destroy();
            return;
        }

        if (lifecycleAdHandler != null) {
            lifecycleAdHandler.addNativeCustomAd(nativeCustomFormatAd);
        }

        /* handle pleiads: report to listener, or show card */
        String pleiadsId = getPleiadsId(nativeCustomFormatAd);

        // A pleiads ad goes only to the listener when one is set, and no card is inflated. Without
        // a listener, it is shown as a card whose clickable area opens pleiads through
        // fillNativeCustomAd, and any non-pleiads ad always becomes a card.
        if (pleiadsId != null && pleiadsListener != null) {
            pleiadsListener.gotPleiads(pleiadsId, nativeCustomFormatAd);
        } else {
            addCustomNativeAd(holder, nativeCustomFormatAd, adType);
        }
    }
}
