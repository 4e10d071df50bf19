/*
 * Starts the media screens through UtilsBase.startActivityFrom. The slide show and single image go
 * to DiaporamaActivity and Brightcove videos to BrightcoveActivity, each with its data as intent
 * extras. YouTube and Dailymotion videos open their public page with ACTION_VIEW, and other video
 * pages go to the in-app web view.
 */
package fr.fentefen.lefigarov3.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.fentefen.lefigarov3.ui.activities.DiaporamaActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.BrightcoveActivity;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Opens the media screens: the slide show, the Brightcove player, and the YouTube and Dailymotion
 * pages (no player of theirs is in the app, so the system opens their page).
 */
public class MediaActivityHelper {

    private static final String YOUTUBE_VIDEO_URL = "https://www.youtube.com/watch?v=";

    private static final String DAILYMOTION_VIDEO_URL = "https://www.dailymotion.com/video/";

    /**
     * The extra keys here must match the ones DiaporamaActivity reads. locked is passed as given.
     */
    public static void openDiaporamaActivity(Context context, String articleId, int articlesFrom, String imageUrl, String diaporamaId, boolean locked) {
        Intent intent = new Intent(context, DiaporamaActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("articles_from", articlesFrom);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("diaporama_id", diaporamaId);
        intent.putExtra("locked", locked);
        UtilsBase.startActivityFrom(context, intent);
    }

    /**
     * Uses the same activity as the slide show, but without article_id, diaporama_id or locked.
     * Legend and credit are added for the one picture.
     */
    public static void openSingleImageActivity(Context context, String imageUrl, int articlesFrom, String legend, String credit) {
        Intent intent = new Intent(context, DiaporamaActivity.class);
        intent.putExtra("articles_from", articlesFrom);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("legend", legend);
        intent.putExtra("credit", credit);
        UtilsBase.startActivityFrom(context, intent);
    }

    /**
     * The policy key usually comes from MediaUtils, which falls back to the key stored for the
     * account.
     */
    public static void openBrightcoveActivity(Context context, String videoId, String accountId, String policyKey, boolean skipAds) {
        Intent intent = new Intent(context, BrightcoveActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("policy_key", policyKey);
        intent.putExtra("skip_ads", skipAds);
        UtilsBase.startActivityFrom(context, intent);
    }

    public static void openYouTubeActivity(Context context, String videoId) {
        // ACTION_VIEW with an https URI lets the system choose the app or browser that opens the
        // page.
        UtilsBase.startActivityFrom(context, new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_VIDEO_URL + videoId)));
    }

    public static void openDailymotionActivity(Context context, String videoId) {
        UtilsBase.startActivityFrom(context, new Intent(Intent.ACTION_VIEW, Uri.parse(DAILYMOTION_VIDEO_URL + videoId)));
    }

    public static void openVideoWebViewActivity(Context context, String url) {
        // The third argument is passed as null, as on the legal screen.
        BaseActivityHelper.openWebViewActivity(context, url, null);
    }
}
