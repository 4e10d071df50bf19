/*
 * Turns a numeric navigation type and a loose map of values into the matching screen launch.
 * openActivity switches on the type, checks that the keys each target needs are present, casts or
 * stringifies them, and hands them to launchers in this class or in BaseActivityHelper,
 * ArticleActivityHelper, ArticleHPActivityHelper and MediaActivityHelper. Most cases do nothing
 * when the map is null or a required key is missing, and unknown types fall to the empty default.
 * The small open* methods each build an explicit intent and start it from the given context.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.fentefen.lefigarov3.ui.activities.GazetteActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.MainDeeplinkActivity;
import fr.fentefen.lefigarov3.ui.activities.SearchActivity;
import fr.fentefen.lefigarov3.ui.activities.SmsActivity;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;

import java.util.Map;

public class ActivityHelper {

    /**
     * Only cases 10 and 11 catch exceptions. Elsewhere a value of the wrong runtime type throws
     * from its cast: category_id must be a Long, article_from an Integer, articles a String[], and
     * label, type, type_ranking and article_id Strings.
     */
    public static void openActivity(Context context, int type, Map<String, Object> additionalInfos) {
        switch (type) {
            case 3:
                // Only url is required. type may be absent and is then passed as null.
                if (additionalInfos != null && additionalInfos.get("url") != null) {
                    BaseActivityHelper.openWebViewActivity(
                            context,
                            additionalInfos.get("url").toString(),
                            (String) additionalInfos.get("type"));
                }
                break;
            case 1:
                // Each of the three keys is converted with toString, so numeric or string values
                // both work.
                if (additionalInfos != null && additionalInfos.get("video_id") != null &&
                        additionalInfos.get("account_id") != null &&
                        additionalInfos.get("policy_key") != null) {
                    MediaActivityHelper.openBrightcoveActivity(
                            context,
                            additionalInfos.get("video_id").toString(),
                            additionalInfos.get("account_id").toString(),
                            additionalInfos.get("policy_key").toString(),
                            false);
                }

                break;
            case 6:
                if (additionalInfos != null && additionalInfos.get("category_id") != null &&
                        additionalInfos.get("article_url") != null &&
                        additionalInfos.get("article_from") != null) {
                    ArticleActivityHelper.openSingleArticleUrlActivity(
                            context,
                            (Long) additionalInfos.get("category_id"),
                            additionalInfos.get("article_url").toString(),
                            (Integer) additionalInfos.get("article_from"));
                }
                break;
            case 9:
                // Only the map itself is checked. Missing keys pass null, which casts without
                // error, so the launched screen may receive null arguments.
                if (additionalInfos != null) {
                    ArticleHPActivityHelper.INSTANCE.openSingleSectionCategoryActivity(
                            context,
                            (Long) additionalInfos.get("category_id"),
                            (String) additionalInfos.get("label"),
                            (String) additionalInfos.get("type_ranking"),
                            (String) additionalInfos.get("url"));
                }
                break;
            case 11:
                if (additionalInfos != null && additionalInfos.get("convo_id") != null &&
                        additionalInfos.get("convo_title") != null) {
                    try {
                        // convo_id is parsed from its string form, so a Long 42 and a String "42"
                        // both give 42L. A non-numeric value throws NumberFormatException, which
                        // is caught and passed to Utils.handleException instead of crashing.
                        long convoId = Long.parseLong(additionalInfos.get("convo_id").toString());
                        openSmsActivity(context, convoId, additionalInfos.get("convo_title").toString());
                    } catch (Exception e) {
                        Utils.handleException(e);
                    }
                }
                break;
            case 4:
                if (additionalInfos != null && additionalInfos.get("category_id") != null &&
                        additionalInfos.get("article_id") != null &&
                        additionalInfos.get("article_from") != null) {
                    ArticleActivityHelper.openArticlesActivity(
                            context,
                            (Long) additionalInfos.get("category_id"),
                            (String) additionalInfos.get("article_id"),
                            (Integer) additionalInfos.get("article_from"),
                            additionalInfos.get("articles") != null ? (String[]) additionalInfos.get("articles") : null,
                            additionalInfos.get("slide_tag") != null ? additionalInfos.get("slide_tag").toString() : null);
                }
                break;
            case 10:
                if (additionalInfos != null && additionalInfos.get("gazette_url") != null && additionalInfos.get("gazette_title") != null) {
                    try {
                        // From this path the gazette is always flagged as coming from the home
                        // page. Any exception while starting it is reported rather than thrown.
                        openGazetteActivity(context, additionalInfos.get("gazette_url").toString(), additionalInfos.get("gazette_title").toString(), true);
                    } catch (Exception e) {
                        Utils.handleException(e);
                    }
                }
                break;
            case 17:
                if (additionalInfos != null && additionalInfos.get("url") != null)
                    openMainDeepLinkActivity(context, additionalInfos.get("url").toString());
                break;
            case 2:
                // Case 2 is the only case that needs no map values.
                openMainActivity(context);
                break;
            case 16:
                if (additionalInfos != null && additionalInfos.get("url") != null) {
                    String legend = additionalInfos.get("legend") != null ? additionalInfos.get("legend").toString() : "";
                    String credit = additionalInfos.get("copyright") != null ? additionalInfos.get("copyright").toString() : "";
                    MediaActivityHelper.openSingleImageActivity(context, additionalInfos.get("url").toString(), -1, legend, credit);
                }
                break;
            case 7:
                if (additionalInfos != null && additionalInfos.get("video_id") != null)
                    MediaActivityHelper.openYouTubeActivity(context, additionalInfos.get("video_id").toString());
                break;
            case 13:
                if (additionalInfos != null && additionalInfos.get("search") != null)
                    openSearchActivity(context, additionalInfos.get("search").toString());
                break;
            // A location stored as a Long or String fails the instanceof check and 0 is sent. A
            // null map or a null value also gives 0.
            case 15:
                // Subscription offer; "location" is where it was asked from
                BaseActivityHelper.openLoginCreateSubscriptionActivity(context,
                        additionalInfos != null && additionalInfos.get("location") instanceof Integer ? (Integer) additionalInfos.get("location") : 0);
                break;
            default:
                break;
        }
    }

    /**
     * is_from_push is always false here, whatever the caller passes. setFlags replaces any earlier
     * flags with CLEAR_TOP, so an existing GazetteActivity in the task is reused and the screens
     * above it are finished.
     */
    public static void openGazetteActivity(Context context, String url, String pushTitle, boolean isFromHP) {
        Intent intent = new Intent(context, GazetteActivity.class);
        intent.putExtra("gazette_url", url);
        intent.putExtra("push_title", pushTitle);
        intent.putExtra("is_from_push", false);
        intent.putExtra("is_from_hp", isFromHP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and finishes the screens stacked above it,
        // rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openMainDeepLinkActivity(Context context, String url) {
        Intent intent = new Intent(context, MainDeeplinkActivity.class);
        // The url is set as the data of an ACTION_VIEW intent, so the activity reads it through
        // getData just as it would for an external link. Uri.parse does not validate the string.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openSearchActivity(Context context, String search) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The query text goes under the "search" extra. CLEAR_TOP reuses a SearchActivity already
        // in the task.
        intent.putExtra("search", search);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openSmsActivity(Context context, long convoId, String pushTitle) {
        Intent intent = new Intent(context, SmsActivity.class);
        // convoId is stored as a long extra, so the receiver must read it with getLongExtra to get
        // the value back.
        intent.putExtra("convo_id", convoId);
        intent.putExtra("push_title", pushTitle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
