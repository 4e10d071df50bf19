/*
 * Routes the app's analytics events to the KruxStats, FirebaseStats, AdjustStats and FacebookStats
 * helpers, and calls the Adjust SDK directly for opening URLs. It also keeps per-SDK consent flags
 * in public static fields. Callers pass handleStat an integer event code and an optional map of
 * named values. One large switch checks the keys that code needs, builds a Bundle or a
 * "::"-separated Krux path from them and sends each tracker its share, skipping a case's events
 * when its required keys are missing. initialize starts the Firebase, Krux and Facebook helpers,
 * creates the consent UI and derives the flags from the stored IAB TCF purpose string, again each
 * time consent is given.
 */
package fr.fentefen.lefigarov3.data.stats;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.fenmelio.appconsent.core.AppConsentError;
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener;
import com.fenmelio.appconsent.ui.AppConsentUI;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members, so every caller shares the same consent flags and the same
 * dispatcher. No instance is ever needed.
 */
public class StatsManager {

    /**
     * Each flag starts false and stays false until setupGprdAllowance parses a consent string of
     * at least five characters. handleStat in this class never reads these flags; they are public
     * so other code can read them.
     */
    public static boolean sCanUseKrux;
    public static boolean sCanUseAmazon;
    /**
     * sCanUseFacebook and sCanUseAdjust are both set from the fifth purpose alone, so after any
     * parse they always hold the same value.
     */
    public static boolean sCanUseFacebook;
    public static boolean sCanUseAdjust;
    /**
     * sCanUseTaboola needs all of the first five purposes, so it is the strictest flag. Whenever
     * it is true, sCanUseKrux, sCanUseAmazon, sCanUseFacebook and sCanUseAdjust are true as well.
     */
    public static boolean sCanUseTaboola;
    /**
     * Starts at "1" and becomes "0" only when all of the first five purposes are granted. It
     * therefore moves in step with sCanUseTaboola: "0" exactly when that flag is true, "1"
     * otherwise, including before any parse.
     */
    public static String sAdConsentValue = "1";

    /**
     * Uses the value stored under the first package-style key when that entry is non-null, and
     * otherwise the value under the second key. The first lookup runs twice, once for the test and
     * once for the result. If neither entry exists, null is returned and passed on to AppConsentUI
     * unchanged.
     */
    private static String getAppConsentAppKey() {
        return CommonsBase.sAppConsentAppKeys.get("com.fenbelix.figarogolf") != null ? CommonsBase.sAppConsentAppKeys.get("com.fenbelix.figarogolf") : CommonsBase.sAppConsentAppKeys.get("fr.fentefen.lefigarov3");
    }

    /**
     * Dispatches a stat event code and its options to the tracking SDKs (Krux, Firebase, Adjust, Facebook).
     */
    public static void handleStat(final Context context, int statCode, Map<String, Object> options) {
        // Shared scratch variable for most cases. Each case assigns a fresh Bundle before filling
        // it, except the match-comments case, which points it at the Bundle the caller supplied.
        Bundle bundle;
        // A plain switch on the integer code; codes without a case reach default and log nothing.
        // Most cases need options to be non-null with every required key present, and otherwise
        // log nothing. The casts throw ClassCastException when a value has another type, for
        // example a String where an Integer location is expected.
        switch (statCode) {
            // App open
            case StatsConstants.TYPE_NEW_INTENT:
                // Hands the opening Uri to the default Adjust instance through appWillOpenUrl. The
                // value under intent_uri must be an android.net.Uri, or the cast throws.
                if (options != null && options.get("intent_uri") != null) {
                    Adjust.getDefaultInstance().appWillOpenUrl((Uri) options.get("intent_uri"));
                }
                break;
            case StatsConstants.TYPE_PUSH_OPENED:
                // Six keys must be present. push_hour and push_date are not checked and are passed
                // on as raw Objects, so either may be null. Only FirebaseStats receives the
                // push-open event; no Krux or Adjust call is made here.
                if (options != null
                        && options.get("push_title_new") != null
                        && options.get("push_channel") != null
                        && options.get("push_source") != null
                        && options.get("push_format") != null
                        && options.get("push_id") != null
                        && options.get("url") != null) {
                    // Empty text, or a source that is the String "null", is replaced by "auto"
                    // before logging. For example, a source of "null" logs "auto", while a source
                    // of "breaking" logs "breaking" unchanged.
                    Object pushSource = options.get("push_source");
                    FirebaseStats.logPushOpen(
                            options.get("push_title_new").toString(),
                            options.get("push_channel").toString(),
                            (pushSource == null
                                    || TextUtils.isEmpty(pushSource.toString())
                                    || pushSource.equals("null")) ? "auto" : pushSource.toString(),
                            options.get("push_format").toString(),
                            options.get("push_id").toString(),
                            options.get("push_hour"),
                            options.get("push_date"),
                            options.get("url").toString());
                }
                break;
            case StatsConstants.TYPE_OPEN_EXTERNAL_APP:
                // OpenExternalApp needs app_name, app_id and location, each cast to String. Only
                // the app name "Kiosk" adds the extra kiosk-button Krux stat; any other app is
                // logged to FirebaseStats alone.
                if (options != null && options.get("app_name") != null && options.get("app_id") != null
                        && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("appName", (String) options.get("app_name"));
                    bundle.putString("appId", (String) options.get("app_id"));
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("OpenExternalApp", bundle);
                    if ("Kiosk".equals(options.get("app_name"))) {
                        KruxStats.addStat("Bouton_kiosque::Bouton_kiosque::Bouton_kiosque::Bouton_kiosque", null, 1);
                    }
                }
                break;

            case StatsConstants.TYPE_GAZETTE_VIEW:
                // xiti_stat and the story fields are checked separately. A gazette view can
                // therefore log only the Krux stat, only StoryCardView, both or neither, depending
                // on which keys the caller set.
                if (options != null) {
                    if (options.get("xiti_stat") != null) {
                        KruxStats.addStat(options.get("xiti_stat").toString());
                    }
                    if (options.get("title") != null && options.get("position") != null
                            && options.get("story_id") != null) {
                        bundle = new Bundle();
                        bundle.putString("storyTitle", (String) options.get("title"));
                        bundle.putString("storyId", (String) options.get("story_id"));
                        // position goes through toString, so any type works (an Integer 3 becomes
                        // "3"). title and story_id are cast and must already be Strings.
                        bundle.putString("position", options.get("position").toString());
                        bundle.putString("pageCategory", "story");

                        FirebaseStats.logEvent("StoryCardView", bundle);
                    }
                }
                break;

            case StatsConstants.TYPE_GAZETTE_SLIDE:
                // A gazette slide always logs, with or without options: the fixed Krux stat plus a
                // Swipe event with type "gazette". The article, program and home-page swipes use
                // the same Firebase event name and differ only by type.
                KruxStats.addStat("Gazette::Slide_carte::Slide_carte::Slide_carte", null, 2);
                bundle = new Bundle();
                bundle.putString("type", "gazette");

                FirebaseStats.logEvent("Swipe", bundle);
                break;

            case StatsConstants.TYPE_MEDIA_DIAPORAMA_VIEWED:
                // Diaporama views need both article and position. Here position is cast to String,
                // unlike the gazette view, which calls toString on it. The Krux text comes from
                // UtilsBase.buildArticleMediaStat for the same article.
                if (options != null && options.get("article") != null && options.get("position") != null) {
                    KruxStats.addArticleStat(UtilsBase.buildArticleMediaStat(context, ((Article) options.get("article"))), (Article) options.get("article"), 0);
                    // The image bundle is taken from the article, then gets position and
                    // pageCategory "diaporama" before being logged as ImageView.
                    Bundle imageBundle = ((Article) options.get("article")).getPartFirebaseForImageViewBundle();
                    imageBundle.putString("position", (String) options.get("position"));
                    imageBundle.putString("pageCategory", "diaporama");
                    FirebaseStats.logEvent("ImageView", imageBundle);
                }
                break;
            case StatsConstants.TYPE_MEDIA_VIDEO_VIEWED:
                // Video views start from the article's image-view bundle but set source "article"
                // and pageCategory "video" and log VideoView. No position key is needed.
                if (options != null && options.get("article") != null) {
                    KruxStats.addArticleStat(UtilsBase.buildArticleMediaStat(context, ((Article) options.get("article"))), (Article) options.get("article"), 0);
                    Bundle imageBundle = ((Article) options.get("article")).getPartFirebaseForImageViewBundle();
                    imageBundle.putString("source", "article");
                    imageBundle.putString("pageCategory", "video");
                    FirebaseStats.logEvent("VideoView", imageBundle);
                }
                break;
            // Rate-me prompts log bare Firebase events with no bundle and never read options.
            case StatsConstants.TYPE_RATE_ME_VIEW_CONTACT:
                // The settings contact case logs the same ContactUs name but adds a value
                // parameter, so both paths feed one Firebase event.
                FirebaseStats.logEvent("ContactUs", null);
                break;
            case StatsConstants.TYPE_RATE_ME_VIEW_RATE:
                FirebaseStats.logEvent("RateApp", null);
                break;

            // Subscription
            case 10:
                // Attempt stage of the subscription funnel. location must be an Integer code, and
                // purchase_id is turned to text as the offer. article_title and churn_offer are
                // optional, and churn_offer must be a String when present.
                if (options != null && options.get("location") != null && options.get("purchase_id") != null) {
                    String purchaseId = options.get("purchase_id").toString();
                    bundle = new Bundle();
                    bundle.putString("offer", purchaseId);
                    if (options.get("article_title") != null) {
                        bundle.putString("articleTitle", options.get("article_title").toString());
                    }
                    if (options.get("churn_offer") != null) {
                        bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    }
                    String kruxStat;
                    // Maps the Integer location code to a Firebase location name and a Krux path.
                    // Code 3, and any code outside 1 to 10, falls to default and gives "Other".
                    // For example, location 5 gives "AdPaywall", value "hpAdBloc" and the
                    // HP_filled_ads path. Codes 1 and 9 share the Paywall Article path but keep
                    // separate location names.
                    switch ((Integer) options.get("location")) {
                        case 1:
                            bundle.putString("location", "ArticlePaywall");
                            kruxStat = "Abonnement::Paywall::Article::Article";
                            break;
                        case 2:
                            bundle.putString("location", "LoginHP");
                            kruxStat = "Abonnement::Stoppub::HP::HP";
                            break;
                        case 4:
                            bundle.putString("location", "LoginArticle");
                            kruxStat = "Abonnement::Stoppub::Article::Article";
                            break;
                        case 5:
                            bundle.putString("location", "AdPaywall");
                            bundle.putString("value", "hpAdBloc");
                            kruxStat = "Abonnement::Stoppub::HP_filled_ads::HP_filled_ads";
                            break;
                        case 6:
                            bundle.putString("location", "mainMenu");
                            kruxStat = "Abonnement::Stoppub::Menu::Menu";
                            break;
                        case 7:
                            bundle.putString("location", "Games");
                            kruxStat = "Abonnement::Stoppub::Games::Games";
                            break;
                        case 8:
                            bundle.putString("location", "Deeplink");
                            kruxStat = "Abonnement::Stoppub::Deeplink::Deeplink";
                            break;
                        case 9:
                            bundle.putString("location", "ArticleHeader");
                            kruxStat = "Abonnement::Paywall::Article::Article";
                            break;
                        case 10:
                            bundle.putString("location", "HPTopBanner");
                            bundle.putString("value", "HPTopBanner");
                            kruxStat = "Abonnement::Stoppub::HP_top_banner::HP_top_banner";
                            break;
                        default:
                            bundle.putString("location", "Other");
                            kruxStat = "Abonnement::Stoppub::Other::Other";
                            break;
                    }
                    // Sends, in order, the Krux stat, the Adjust try token and
                    // AttemptSubscription. Every location, default included, reaches all three
                    // calls.
                    KruxStats.addStat(kruxStat, null, 1);
                    AdjustStats.trackEvent(StatsConstants.ADJUST_SUBSCRIBE_TRY_TOKEN);
                    FirebaseStats.logEvent("AttemptSubscription", bundle);
                }
                break;
            case 11:
                // Success stage: same required keys and the same location table as the attempt
                // stage. Each of the three subscription switches is a separate copy, so a new
                // location code has to be added to each one.
                if (options != null && options.get("location") != null && options.get("purchase_id") != null) {
                    String purchaseId = options.get("purchase_id").toString();
                    bundle = new Bundle();
                    bundle.putString("offer", purchaseId);
                    if (options.get("article_title") != null) {
                        bundle.putString("articleTitle", options.get("article_title").toString());
                    }
                    if (options.get("churn_offer") != null) {
                        bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    }
                    String kruxStat;
                    switch ((Integer) options.get("location")) {
                        case 1:
                            bundle.putString("location", "ArticlePaywall");
                            kruxStat = "Abonnement::Paywall::Article::Article";
                            break;
                        case 2:
                            bundle.putString("location", "LoginHP");
                            kruxStat = "Abonnement::Stoppub::HP::HP";
                            break;
                        case 4:
                            bundle.putString("location", "LoginArticle");
                            kruxStat = "Abonnement::Stoppub::Article::Article";
                            break;
                        case 5:
                            bundle.putString("location", "AdPaywall");
                            bundle.putString("value", "hpAdBloc");
                            kruxStat = "Abonnement::Stoppub::HP_filled_ads::HP_filled_ads";
                            break;
                        case 6:
                            bundle.putString("location", "mainMenu");
                            kruxStat = "Abonnement::Stoppub::Menu::Menu";
                            break;
                        case 7:
                            bundle.putString("location", "Games");
                            kruxStat = "Abonnement::Stoppub::Games::Games";
                            break;
                        case 8:
                            bundle.putString("location", "Deeplink");
                            kruxStat = "Abonnement::Stoppub::Deeplink::Deeplink";
                            break;
                        case 9:
                            bundle.putString("location", "ArticleHeader");
                            kruxStat = "Abonnement::Paywall::Article::Article";
                            break;
                        case 10:
                            bundle.putString("location", "HPTopBanner");
                            bundle.putString("value", "HPTopBanner");
                            kruxStat = "Abonnement::Stoppub::HP_top_banner::HP_top_banner";
                            break;
                        default:
                            bundle.putString("location", "Other");
                            kruxStat = "Abonnement::Stoppub::Other::Other";
                            break;
                    }
                    // Appends "_OK" to the Krux path. For example, location 6 gives
                    // "Abonnement::Stoppub::Menu::Menu_OK", which keeps success apart from the
                    // attempt, which used the bare path.
                    KruxStats.addStat(kruxStat + "_OK", null, 1);
                    AdjustStats.trackEvent(StatsConstants.ADJUST_SUBSCRIBE_SUCCESS_TOKEN);
                    FirebaseStats.logEvent("SubscribeSuccess", bundle);
                    // Only the success stage reaches FacebookStats, with the same purchase id that
                    // Firebase received as the offer.
                    FacebookStats.INSTANCE.logSubscription(purchaseId);
                }
                break;
            case 12:
                // Failure stage: builds the same offer, articleTitle, churnOffer and location
                // parameters but sends only SubscribeFailure to FirebaseStats. There is no Krux,
                // Adjust or Facebook call.
                if (options != null && options.get("location") != null && options.get("purchase_id") != null) {
                    bundle = new Bundle();
                    bundle.putString("offer", options.get("purchase_id").toString());
                    if (options.get("article_title") != null) {
                        bundle.putString("articleTitle", options.get("article_title").toString());
                    }
                    if (options.get("churn_offer") != null) {
                        bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    }
                    switch ((Integer) options.get("location")) {
                        case 1:
                            bundle.putString("location", "ArticlePaywall");
                            break;
                        case 2:
                            bundle.putString("location", "LoginHP");
                            break;
                        case 4:
                            bundle.putString("location", "LoginArticle");
                            break;
                        case 5:
                            bundle.putString("location", "AdPaywall");
                            bundle.putString("value", "hpAdBloc");
                            break;
                        case 6:
                            bundle.putString("location", "mainMenu");
                            break;
                        case 7:
                            bundle.putString("location", "Games");
                            break;
                        case 8:
                            bundle.putString("location", "Deeplink");
                            break;
                        case 9:
                            bundle.putString("location", "ArticleHeader");
                            break;
                        case 10:
                            bundle.putString("location", "HPTopBanner");
                            bundle.putString("value", "HPTopBanner");
                            break;
                        default:
                            bundle.putString("location", "Other");
                            break;
                    }
                    FirebaseStats.logEvent("SubscribeFailure", bundle);
                }
                break;
            case StatsConstants.TYPE_GENERAL_SLIDE:
                // The caller chooses the swipe type here, and it must be a String. The fixed-type
                // swipe cases set the type themselves.
                if (options != null && options.get("type") != null) {
                    bundle = new Bundle();
                    bundle.putString("type", (String) options.get("type"));
                    FirebaseStats.logEvent("Swipe", bundle);
                }
                break;
            case StatsConstants.TYPE_PUSH_SUBSCRIBE:
                // The is_subsribe key, used by every follow or unfollow toggle in this switch,
                // must hold a Boolean. true logs RegisterPushSuccess and false logs
                // UnregisterPush, both with the same value parameter.
                if (options != null && options.get("value") != null && options.get("is_subsribe") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "RegisterPushSuccess" : "UnregisterPush", bundle);
                }
                break;
            case StatsConstants.TYPE_EXTERNAL_LINK:
                // Only the link type is sent; it must be a String.
                if (options != null && options.get("type") != null) {
                    bundle = new Bundle();
                    bundle.putString("type", (String) options.get("type"));
                    FirebaseStats.logEvent("OpenArticleExternalLink", bundle);
                }
                break;
            case StatsConstants.TYPE_DOWNLOAD_EXTERNAL_APP:
                // Requires the same three keys as the open-external-app case but logs
                // DownloadExternalApp. For "Kiosk", it adds the separate download Krux path.
                if (options != null && options.get("app_name") != null && options.get("app_id") != null
                        && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("appName", (String) options.get("app_name"));
                    bundle.putString("appId", (String) options.get("app_id"));
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("DownloadExternalApp", bundle);
                    if ("Kiosk".equals(options.get("app_name"))) {
                        KruxStats.addStat("Telecharger_kiosque::Telecharger_kiosque::Telecharger_kiosque::Telecharger_kiosque", null, 1);
                    }
                }
                break;

            // Login / logout
            case StatsConstants.TYPE_LOGIN_USER:
                // A login_from of 0 is rejected before any stat, so nothing is logged for it. Any
                // non-zero code sends the Krux connection stat first.
                if (options != null
                        && options.get("login_from") != null
                        && (Integer) options.get("login_from") != 0) {
                    KruxStats.addStat("Compte::Connexion::Connexion::Connexion", null, 1);

                    String locationLogin = "unknown";
                    // Codes 1 to 6 name the login origin. Any other non-zero code, such as 7,
                    // stays "unknown" and skips LoginUser, even though the Krux stat above has
                    // already been sent.
                    switch ((Integer) options.get("login_from")) {
                        case 1:
                            locationLogin = "parametres";
                            break;
                        case 2:
                            locationLogin = "comment";
                            break;
                        case 3:
                            locationLogin = "mainMenu";
                            break;
                        case 4:
                            locationLogin = "closeads";
                            break;
                        case 5:
                            locationLogin = "paywall";
                            break;
                        case 6:
                            locationLogin = "subscription";
                            break;
                    }
                    if (!locationLogin.equals("unknown")) {
                        bundle = new Bundle();
                        bundle.putString("location", locationLogin);
                        FirebaseStats.logEvent("LoginUser", bundle);
                    }
                }
                break;
            case StatsConstants.TYPE_LOGIN_VIEW:
                // Unlike LoginUser, the page view accepts code 0 and always sends LoginPageView.
                // Codes outside 1 to 7 are sent with location "unknown", and code 7 here maps to
                // "reportmistake".
                if (options != null && options.get("login_from") != null) {

                    KruxStats.addStat("Pop_up::Connexion::Connexion::Connexion", null, 0);

                    String locationLogin = "unknown";
                    switch ((Integer) options.get("login_from")) {
                        case 1:
                            locationLogin = "parametres";
                            break;
                        case 2:
                            locationLogin = "comment";
                            break;
                        case 3:
                            locationLogin = "mainMenu";
                            break;
                        case 4:
                            locationLogin = "closeads";
                            break;
                        case 5:
                            locationLogin = "paywall";
                            break;
                        case 6:
                            locationLogin = "subscription";
                            break;
                        case 7:
                            locationLogin = "reportmistake";
                            break;
                    }
                    bundle = new Bundle();
                    bundle.putString("location", locationLogin);
                    FirebaseStats.logEvent("LoginPageView", bundle);
                }
                break;
            case 19:
                // The literal code 19 sends the same Krux account-subscription path as the
                // create-account button case. Only the Firebase event name tells the two apart.
                KruxStats.addStat("Compte::Abonnement::Abonnement::Abonnement", null, 1);
                FirebaseStats.logEvent("ClickSubLandingAlreadySubscribedButton", null);
                break;
            case StatsConstants.TYPE_FORGOT_LOGIN_BUTTON:
                // Fixed Krux stat plus a bare ForgotLoginPassword event; options are never read.
                KruxStats.addStat("Compte::Oubli_passe::Oubli_passe::Oubli_passe", null, 1);
                FirebaseStats.logEvent("ForgotLoginPassword", null);
                break;

            case StatsConstants.TYPE_FAVOURITE_VIEW:
                // Both favourite keys must be present. The Krux path repeats the
                // favourite_articles value, so 4 gives "Mes_Favoris::Mes_Articles::4::4".
                // articleType is added only when article_type is present.
                if (options != null && options.get("favourite_articles") != null
                        && options.get("favourite_views") != null) {
                    KruxStats.addStat("Mes_Favoris::Mes_Articles::" + options.get("favourite_articles")
                            + "::" + options.get("favourite_articles"));

                    bundle = new Bundle();
                    if (options.get("article_type") != null) {
                        bundle.putString("articleType", (String) options.get("article_type"));
                    }
                    FirebaseStats.logEvent("FavouritesView", bundle);
                }
                break;

            case StatsConstants.TYPE_P2R:
                // Flash pages get a Krux path with "Flash" and the title twice; other pages repeat
                // the title three times. For example, title "Sport" gives
                // "Mise_a_jour::Sport::Sport::Sport", or "Mise_a_jour::Flash::Sport::Sport" with
                // is_flash true. is_flash is optional and counts as false when absent.
                if (options != null && options.get("title") != null && options.get("graphql_id") != null
                        && options.get("url") != null) {
                    if (options.get("is_flash") != null && (Boolean) options.get("is_flash")) {
                        KruxStats.addStat("Mise_a_jour::Flash::" + options.get("title") + "::"
                                + options.get("title"), "1", 1);
                    } else {
                        KruxStats.addStat("Mise_a_jour::" + options.get("title") + "::"
                                + options.get("title") + "::" + options.get("title"), "1", 1);
                    }
                    bundle = new Bundle();
                    bundle.putString("pageName", (String) options.get("title"));
                    bundle.putString("gId", (String) options.get("graphql_id"));
                    bundle.putString("url", (String) options.get("url"));
                    FirebaseStats.logEvent("PullToRefresh", bundle);
                }
                break;
            case StatsConstants.TYPE_FAB_PRESSED:
                // location must be a String. The fixed Bouton Krux stat is the same one the
                // home-page add-FAB case sends.
                if (options != null && options.get("location") != null) {
                    KruxStats.addStat("Bouton::Bouton::Bouton::Bouton", null, 1);
                    bundle = new Bundle();
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("OpenFAB", bundle);
                }
                break;

            // App menu
            case StatsConstants.TYPE_SEARCH_VIEW:

                // Logs even when options is null. The Krux stat uses the one-argument addStat.
                // pageCategory is always "recherche", and articleType is added only when
                // article_type is present.
                KruxStats.addStat("Recherche::Recherche::Recherche::Recherche");

                bundle = new Bundle();
                if (options != null && options.get("article_type") != null) {
                    bundle.putString("articleType", (String) options.get("article_type"));
                }
                bundle.putString("pageCategory", "recherche");
                FirebaseStats.logEvent("SearchView", bundle);
                break;
            case StatsConstants.TYPE_SEARCH_RESULT:
                // The query feeds three trackers: Krux as the second addStat argument, AdjustStats
                // with the search page token, and FirebaseStats as SearchArticles.
                if (options != null && options.get("query") != null) {
                    KruxStats.addStat("Recherche::Resultat::Resultat::Resultat", (String) options.get("query"), 0);
                    AdjustStats.addAdjustCriteoStat(StatsConstants.ADJUST_SEARCH_PAGE_TOKEN, (String) options.get("query"));

                    bundle = new Bundle();
                    bundle.putString("query", (String) options.get("query"));
                    FirebaseStats.logEvent("SearchArticles", bundle);
                }
                break;
            case StatsConstants.TYPE_CREATE_ACCOUNT_VIEW:
                // Account creation view and success log bare events, with no bundle and no options
                // read.
                FirebaseStats.logEvent("CreateAccountView", null);
                break;
            case StatsConstants.TYPE_CREATE_ACCOUNT_SUCCESSFUL:
                FirebaseStats.logEvent("CreateAccountSuccess", null);
                break;
            case StatsConstants.TYPE_CREATE_ACCOUNT_FAILURE:
                // error must be a String. When it is missing, no failure event is logged at all.
                if (options != null && options.get("error") != null) {
                    bundle = new Bundle();
                    bundle.putString("error", (String) options.get("error"));
                    FirebaseStats.logEvent("CreateAccountFailure", bundle);
                }
                break;
            case 30:
                // Uses its own location table. Codes 7 and 8, which the subscription cases name
                // Games and Deeplink, fall to "Other" here, so location 8 logs "Other". Unlike the
                // subscription cases, codes 5 and 10 add no value parameter.
                if (options != null && options.get("location") != null) {
                    String location;
                    switch ((Integer) options.get("location")) {
                        case 1:
                            location = "ArticlePaywall";
                            break;
                        case 2:
                            location = "LoginHP";
                            break;
                        case 4:
                            location = "LoginArticle";
                            break;
                        case 5:
                            location = "AdPaywall";
                            break;
                        case 6:
                            location = "mainMenu";
                            break;
                        case 9:
                            location = "ArticleHeader";
                            break;
                        case 10:
                            location = "HPTopBanner";
                            break;
                        default:
                            location = "Other";
                            break;
                    }
                    bundle = new Bundle();
                    bundle.putString("location", location);
                    // churnOffer is optional. PremiumSubscribeView is logged with or without it
                    // once location is present.
                    if (options.get("churn_offer") != null) {
                        bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    }
                    FirebaseStats.logEvent("PremiumSubscribeView", bundle);
                }

                break;

            // App usage session count
            case StatsConstants.TYPE_2ND_START_OF_APP:

                // Session-count milestones send only an Adjust event token through AdjustStats;
                // options are ignored.
                AdjustStats.trackEvent(StatsConstants.ADJUST_2ND_RUN_TOKEN);

                break;
            case StatsConstants.TYPE_3RD_START_OF_APP:

                AdjustStats.trackEvent(StatsConstants.ADJUST_3RD_RUN_TOKEN);

                break;

            case StatsConstants.TYPE_LOGOUT_VIEW:
                // The logout pop-up sends only the one-argument Krux stat. The logout action below
                // uses a different lower-case path and also logs LogoutUser.
                KruxStats.addStat("pop up::deconnexion::deconnexion::deconnexion");
                break;
            case StatsConstants.TYPE_LOGOUT_ACTION:
                KruxStats.addStat("compte::deconnexion::deconnexion::deconnexion", null, 1);
                FirebaseStats.logEvent("LogoutUser", null);
                break;
            case StatsConstants.TYPE_EVENT_SUBSCRIBE:
                // The Krux path ends in "Ajout" or "Suppression" according to is_subsribe; event
                // "Ligue1" with true gives "Push::SuiviEvent::Ligue1::Ajout". topic_value must be
                // present in both directions, yet only EventSubscribe carries it, as topicValue.
                if (options != null && options.get("is_subsribe") != null
                        && options.get("event_name") != null && options.get("topic_value") != null) {
                    KruxStats.addStat("Push::SuiviEvent::" + options.get("event_name") + "::"
                            + ((Boolean) options.get("is_subsribe") ? "Ajout" : "Suppression"), null, 1);
                    bundle = new Bundle();
                    bundle.putString("eventLabel", (String) options.get("event_name"));
                    if ((Boolean) options.get("is_subsribe")) {
                        bundle.putString("topicValue", (String) options.get("topic_value"));
                        FirebaseStats.logEvent("EventSubscribe", bundle);
                    } else {
                        FirebaseStats.logEvent("EventUnsubscribe", bundle);
                    }
                }
                break;
            case StatsConstants.TYPE_SEE_GOLF_RESULTS:
                // Bare Firebase event; options are ignored.
                FirebaseStats.logEvent("seeGolfResultats", null);
                break;
            case StatsConstants.TYPE_GAME_APP_INSTALL:
                // app_status must be a String; it becomes appStatus on TapOnGameHPPromo.
                if (options != null && options.get("app_status") != null) {
                    bundle = new Bundle();
                    bundle.putString("appStatus", (String) options.get("app_status"));
                    FirebaseStats.logEvent("TapOnGameHPPromo", bundle);
                }
                break;
            case StatsConstants.TYPE_SEARCH_TAG:
                // The tag value must be a String and is sent as ResearchTag.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("ResearchTag", bundle);
                }
                break;
            case StatsConstants.TYPE_MAIN_NOTIFICATION_SWITCH:
                // The main notification switch and the menu view log bare Firebase events without
                // reading options.
                FirebaseStats.logEvent("AttemptRegisterPush", null);
                break;
            case StatsConstants.TYPE_MENU_VIEW:
                FirebaseStats.logEvent("MenuView", null);
                break;

            // Settings
            case StatsConstants.TYPE_SETTINGS_RESET_VIEW:
                // Viewing the reset screen sends only the one-argument Krux stat. An actual reset,
                // in the next case, sends the same path through the three-argument form plus
                // ResetApp.
                KruxStats.addStat("Parametres::Reinitialiser::Reinitialiser::Reinitialiser");
                break;
            case StatsConstants.TYPE_SETTINGS_RESET_USE: {
                KruxStats.addStat("Parametres::Reinitialiser::Reinitialiser::Reinitialiser", null, 1);
                FirebaseStats.logEvent("ResetApp", null);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_MA_UNE_ADD_VIEW:
                // Ma Une add and modify views each pair a one-argument Krux stat with a bare
                // Firebase view event.
                KruxStats.addStat("Parametres::Personnalisation::Ajouter::Ajouter");
                FirebaseStats.logEvent("MaUneAddView", null);
                break;
            case StatsConstants.TYPE_SETTINGS_MA_UNE_MODIFY_VIEW:
                KruxStats.addStat("Parametres::Personnalisation::AModifier::Modifier");
                FirebaseStats.logEvent("MaUneModifyView", null);
                break;
            case StatsConstants.TYPE_SETTINGS_MA_UNE_MODIFY_SINGLE:
                // Builds "Ajout_" or "Suppression_" plus the category and uses it twice in the
                // path; category "Sport" with true gives
                // "Personnalisation::Derniers_articles::Ajout_Sport::Ajout_Sport". A single change
                // sends no Firebase event; only the final validation case logs
                // ValidateMaUneConfiguration.
                if (options != null && options.get("category_name") != null
                        && options.get("is_subsribe") != null) {
                    String action = ((Boolean) options.get("is_subsribe") ? "Ajout_" : "Suppression_")
                            + options.get("category_name");
                    KruxStats.addStat("Personnalisation::Derniers_articles::" + action + "::" + action, null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_MA_UNE_MODIFY_FINAL:
                // The validated configuration is sent as a String value.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("ValidateMaUneConfiguration", bundle);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_MA_UNE_SETTINGS_VIEW:
                FirebaseStats.logEvent("MaUneSettingsView", null);
                break;
            case StatsConstants.TYPE_SETTINGS_DEFAULT_TAB_VIEW: {
                // Settings screen views share one pattern: a one-argument Krux stat plus a
                // Firebase view event whose bundle holds only pageCategory "parametres".
                KruxStats.addStat("Parametres::Page_d_accueil::Page_d_accueil::Page_d_accueil");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");

                FirebaseStats.logEvent("ParametersHPView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_DEFAULT_TAB_SET:
                // The chosen value goes into SetHomePage and twice into the Krux path; "Une" gives
                // "Parametres::Page_d_accueil::Une::Une". The bundle cast needs a String.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("SetHomePage", bundle);
                    KruxStats.addStat("Parametres::Page_d_accueil::" + options.get("value") + "::"
                            + options.get("value"), null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_FONT_SIZE_VIEW: {
                KruxStats.addStat("Parametres::Taille_de_police::Taille_de_police::Taille_de_police");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");

                FirebaseStats.logEvent("ParametersFontsSizeView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_FONT_SIZE_SET:
                // Both value and location are required and must be Strings. The value also appears
                // twice in the Krux font-size path.
                if (options != null && options.get("value") != null && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("SetTextSize", bundle);
                    KruxStats.addStat("Parametres::Taille_de_police::" + options.get("value") + "::"
                            + options.get("value"), null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_LEGAL_VIEW: {
                KruxStats.addStat("Parametres::Infos_legales::Infos_legales::Infos_legales");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");

                FirebaseStats.logEvent("ParametersLegalView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_CONTACT_US: {
                // Sends the fixed contact Krux stat and ContactUs with the value, only when value
                // is present.
                if (options != null && options.get("value") != null) {
                    KruxStats.addStat("Parametres::Infos_legales::Contact::Contact", null, 1);
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("ContactUs", bundle);
                }
                break;

            }
            case StatsConstants.TYPE_SETTINGS_NIGHT_MODE_VIEW: {
                KruxStats.addStat("Parametres::Mode_nuit::Mode_nuit::Mode_nuit");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");
                FirebaseStats.logEvent("ParametersNightModeView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_NIGHT_MODE_SET:
                // Same shape as the font size setting. value and location are required Strings,
                // and value is repeated in the Krux night-mode path.
                if (options != null && options.get("value") != null && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("SetNightMode", bundle);
                    KruxStats.addStat("Parametres::Mode_nuit::" + options.get("value") + "::"
                            + options.get("value"), null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_NOTIFICATION_VIEW: {
                KruxStats.addStat("Parametres::Notifications::Notifications::Notifications");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");
                FirebaseStats.logEvent("PametersNotificationsView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_NOTIFICATION_FULL_SET:
                // Only the Krux stat is sent. value is concatenated rather than cast, so it may be
                // of any type and appears twice in the path.
                if (options != null && options.get("value") != null) {
                    KruxStats.addStat("Parametres::Notifications::" + options.get("value") + "::"
                            + options.get("value"), null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_MAIN_VIEW: {
                // The main settings view follows the shared settings pattern with the Parametres
                // path.
                KruxStats.addStat("Parametres::Parametres::Parametres::Parametres");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");
                FirebaseStats.logEvent("ParametersView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_FAQ_PRESSED:
                // FAQ, recommend-app and other-apps presses each send a fixed Krux stat with the
                // three-argument form plus a bare Firebase event.
                KruxStats.addStat("Parametres::FAQ::FAQ::FAQ", null, 1);
                FirebaseStats.logEvent("HelpButton", null);
                break;
            case StatsConstants.TYPE_SETTINGS_RECOMMEND_APP_PRESSED:
                KruxStats.addStat("Recommander::Recommander::Recommander::Recommander", null, 1);
                FirebaseStats.logEvent("RecommendApp", null);
                break;
            case StatsConstants.TYPE_SETTINGS_OTHER_APPS_PRESSED:
                KruxStats.addStat("Parametres::Nos_applications::Nos_applications::Nos_applications", null, 1);
                FirebaseStats.logEvent("SeeFenbelixApps", null);
                break;
            case StatsConstants.TYPE_SETTINGS_ACTIVATE_ACCOUNT_PRESSED:
                // The Krux path here is a fixed literal. The activate-account Firebase event is
                // also sent by code 14003 below, but without any Krux stat.
                KruxStats.addStat("Compte::Activation_Compt::Activation_Compte::Activation_Compte", null, 1);
                FirebaseStats.logEvent("ClickActivateAccountButton", null);
                break;
            case StatsConstants.TYPE_SETTINGS_CREATE_ACCOUNT_PRESSED:
                // Shares its Krux path with code 19 above; only the Firebase event name differs.
                KruxStats.addStat("Compte::Abonnement::Abonnement::Abonnement", null, 1);
                FirebaseStats.logEvent("ClickCreateAccountButton", null);
                break;
            case StatsConstants.TYPE_SETTINGS_WIDGET_VIEW: {
                KruxStats.addStat("Parametres::Widgets::Widgets::Widgets");
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");
                FirebaseStats.logEvent("ParametersWidgetView", bundle);
                break;
            }
            case StatsConstants.TYPE_SETTINGS_WIDGET_SET:
                // value is cast to String for the bundle and turned to text for the Krux path,
                // where it appears twice.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("SetWidget", bundle);
                    String widget = options.get("value").toString();
                    KruxStats.addStat("Parametres::Widgets::" + widget + "::" + widget, null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_DOWNLOAD_ALL_VIEW:
                // Views of the pre-download screen send a one-argument Krux stat and a bare
                // Firebase event.
                KruxStats.addStat("Telecharger_articles::Telecharger_articles::Telecharger_articles::Telecharger_articles");
                FirebaseStats.logEvent("PredownloadArticlesView", null);
                break;
            case StatsConstants.TYPE_SETTINGS_DOWNLOAD_ALL_SET:
                // Firebase gets value while Krux gets the separate krux_value, so the two trackers
                // can record different labels for the same choice. Both keys are required.
                if (options != null && options.get("value") != null && options.get("krux_value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("PreloadArticles", bundle);
                    KruxStats.addStat("Parametres::Autres::" + options.get("krux_value") + "::"
                            + options.get("krux_value"), null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_PHABLET_VIEW:
                KruxStats.addStat("Parametres::Phablet::Phablet::Phablet");
                FirebaseStats.logEvent("ParametersPhabletView", null);
                break;
            case StatsConstants.TYPE_SETTINGS_PHABLET_SET:
                // Reads CommonsBase.sIsTabletVersion at call time instead of options, so the
                // logged value is whatever the flag holds when handleStat runs. true gives
                // "Tablet" with Off_On; false gives "Smartphone" with On_Off.
                bundle = new Bundle();
                bundle.putString("value", CommonsBase.sIsTabletVersion ? "Tablet" : "Smartphone");
                FirebaseStats.logEvent("SetPhablet", bundle);
                if (CommonsBase.sIsTabletVersion) {
                    KruxStats.addStat("Parametres::Phablet::Off_On::Off_On", null, 1);
                } else {
                    KruxStats.addStat("Parametres::Phablet::On_Off::On_Off", null, 1);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_MANAGE_ACCOUNT:
                // location must be a String; it is sent as ManageAccount.
                if (options != null && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("ManageAccount", bundle);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_MENU_CATEGORY:
                // The menu entry value must be a String and is sent as ClickMenuButton.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("ClickMenuButton", bundle);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_CONTACT:
                // Bare Firebase event; options are ignored.
                FirebaseStats.logEvent("ContactPageView", null);
                break;
            case StatsConstants.TYPE_SETTINGS_SUPPORT_VIEW:
                // location must be a String; it is sent as SupportView.
                if (options != null && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent("SupportView", bundle);
                }
                break;
            case StatsConstants.TYPE_BURGER_MENU_PRESSED: {
                // Krux only, with the fixed menu path and 2 as the third argument; no Firebase
                // event.
                KruxStats.addStat("Menu::Menu::Menu::Menu", null, 2);
                break;
            }
            case StatsConstants.TYPE_CONVO_OPENED:
                if (options != null) {
                    options.get("title");
                }
                break;

            case StatsConstants.TYPE_GAZETTE_SHARE:
                // Story shares use the same ShareArticle event name as the article share case,
                // with articleType "Story" and story_id as gId. title, story_id and url must be
                // Strings.
                if (options != null && options.get("title") != null
                        && options.get("story_id") != null
                        && options.get("url") != null) {
                    bundle = new Bundle();
                    bundle.putString("articleType", "Story");
                    bundle.putString("gId", (String) options.get("story_id"));
                    bundle.putString("articleTitle", (String) options.get("title"));
                    bundle.putString("url", (String) options.get("url"));
                    bundle.putString("source", "");
                    FirebaseStats.logEvent("ShareArticle", bundle);
                }
                break;

            case StatsConstants.TYPE_HOROSCOPE_LINK_ASTRO:
                // Bare Firebase event; options are ignored.
                FirebaseStats.logEvent("linkAstro", null);
                break;
            case StatsConstants.TYPE_HOROSCOPE_SUBSCRIBE_PUSH:
                // Uses the same event names as the push subscription case but also carries
                // location. Values go through toString, so non-String types are accepted.
                if (options != null && options.get("is_subsribe") != null
                        && options.get("location") != null
                        && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("location", options.get("location").toString());
                    bundle.putString("value", options.get("value").toString());
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "RegisterPushSuccess" : "UnregisterPush", bundle);
                }
                break;
            case StatsConstants.TYPE_HOROSCOPE_SEE:
                // signName is added only when horoscope_sign is present, so pages without a sign
                // still log AstroPageView with period and type.
                if (options != null && options.get("horoscope_period") != null
                        && options.get("horoscope_type") != null) {
                    bundle = new Bundle();
                    bundle.putString("signPeriod", options.get("horoscope_period").toString());
                    bundle.putString("signType", options.get("horoscope_type").toString());
                    if (options.get("horoscope_sign") != null) {
                        bundle.putString("signName", options.get("horoscope_sign").toString());
                    }
                    FirebaseStats.logEvent("AstroPageView", bundle);
                }
                break;
            case StatsConstants.TYPE_CLOSE_ADS:
                // value must be a String; it is sent as ClickCloseAdButton.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("ClickCloseAdButton", bundle);
                }
                break;

            // Articles
            case StatsConstants.TYPE_ARTICLE_SWIPE:
                // The Swipe event with type "articles" is always sent. The Krux slide stat needs
                // both title and slide_tag: slide_tag "Sport" and title "Next" give
                // "Sport::Slide_article::Slide_article_Next::Slide_article_Next".
                bundle = new Bundle();
                bundle.putString("type", "articles");
                FirebaseStats.logEvent("Swipe", bundle);
                if (options != null && options.get("title") != null && options.get("slide_tag") != null) {
                    KruxStats.addStat(options.get("slide_tag") + "::Slide_article::Slide_article_"
                            + options.get("title") + "::Slide_article_" + options.get("title"), null, 2);
                }
                break;
            case StatsConstants.TYPE_ARTICLE_SCROLL_TO_END:
                // Only FirebaseStats is told, using the article's part bundle.
                if (options != null && options.get("article") != null) {
                    Article articleToLog = (Article) options.get("article");
                    FirebaseStats.logEvent("ReachEndOfArticle", articleToLog.getPartFirebaseBundle());
                }
                break;
            case StatsConstants.TYPE_ARTICLE_SEEN:
                // An article view fans out to four trackers: Krux with the text from
                // UtilsBase.buildArticleStat, AdjustStats with the article page token and the
                // article id, FirebaseStats, and FacebookStats.
                if (options != null && options.get("article") != null) {
                    Article articleToLog = (Article) options.get("article");
                    KruxStats.addArticleStat(UtilsBase.buildArticleStat(context, articleToLog).toString(), articleToLog, 0);
                    AdjustStats.addAdjustCriteoStat(StatsConstants.ADJUST_ARTICLE_PAGE_TOKEN, articleToLog.getId());

                    // The article's isFirebaseContentView picks ContentView or ArticleView. Both
                    // carry the full bundle, whereas the other article cases use the part bundle.
                    FirebaseStats.logEvent(articleToLog.isFirebaseContentView() ? "ContentView" : "ArticleView", articleToLog.getFullFirebaseBundle());
                    FacebookStats.INSTANCE.logArticleView(articleToLog);
                }
                break;
            case StatsConstants.TYPE_ARTICLE_TAG_SUBSCRIBE:
                // The tag must be a String and is sent as tag1. is_subsribe chooses FollowTag or
                // UnfollowTag.
                if (options != null && options.get("is_subsribe") != null && options.get("tag") != null) {
                    bundle = new Bundle();
                    bundle.putString("tag1", (String) options.get("tag"));
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "FollowTag" : "UnfollowTag", bundle);
                }
                break;
            case StatsConstants.TYPE_ARTICLE_AUTHOR_SUBSCRIBE:
                // Author name, location and is_subsribe are all required. "Victor" with true gives
                // the Krux path "Push::SuiviAuteur::Victor::Ajout" and the Firebase event
                // FollowAuthor.
                if (options != null && options.get("is_subsribe") != null
                        && options.get("author_name") != null
                        && options.get("location") != null) {
                    KruxStats.addStat("Push::SuiviAuteur::" + options.get("author_name") + "::"
                            + ((Boolean) options.get("is_subsribe") ? "Ajout" : "Suppression"), null, 1);
                    bundle = new Bundle();
                    bundle.putString("authorName", (String) options.get("author_name"));
                    bundle.putString("location", (String) options.get("location"));
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "FollowAuthor" : "UnfollowAuthor", bundle);
                }
                break;
            case StatsConstants.TYPE_ARTICLE_COMMENT:
                // Krux only; options are ignored.
                KruxStats.addStat("Commenter::Commenter::Commenter::Commenter", null, 1);
                break;
            case StatsConstants.TYPE_ARTICLE_SHARE:
                // The Krux path repeats category_name and ends with the article's share title:
                // category "Politique" and share title "T" give
                // "Partage::Politique::Politique::T". Firebase logs ShareArticle with the part
                // bundle.
                if (options != null && options.get("article") != null && options.get("category_name") != null) {
                    Article articleToLog = (Article) options.get("article");
                    KruxStats.addArticleStat("Partage::" + options.get("category_name") + "::"
                            + options.get("category_name") + "::" + articleToLog.getShareTitle(), articleToLog, 1);
                    FirebaseStats.logEvent("ShareArticle", articleToLog.getPartFirebaseBundle());
                }
                break;
            case StatsConstants.TYPE_ARTICLE_FAVOURITE:
                // Accepts either a full Article or an ArticleBase; article wins when both are set.
                // The Firebase event goes out in either case, but the Krux favourite stat needs a
                // full Article, so an ArticleBase-only call reaches FirebaseStats alone.
                if (options != null && (options.get("article") != null || options.get("article_base") != null)
                        && options.get("is_subsribe") != null
                        && options.get("location") != null) {
                    Article articleToLog;
                    ArticleBase articleBase;
                    if (options.get("article") != null) {
                        articleToLog = (Article) options.get("article");
                        articleBase = null;
                    } else {
                        articleBase = (ArticleBase) options.get("article_base");
                        articleToLog = null;
                    }
                    boolean isSubscribe = (Boolean) options.get("is_subsribe");
                    Bundle favouriteBundle;
                    if (articleToLog != null) {
                        favouriteBundle = articleToLog.getPartFirebaseBundle();
                    } else {
                        favouriteBundle = articleBase.getPartFirebaseBundle();
                    }
                    favouriteBundle.putString("location", options.get("location").toString());
                    // true logs AddFavourite and, for an Article, the Krux path
                    // "Favoris::Ajout::Article::" plus the normalized title. false uses
                    // RemoveFavourite and "Suppr".
                    FirebaseStats.logEvent(isSubscribe ? "AddFavourite" : "RemoveFavourite", favouriteBundle);
                    if (articleToLog != null) {
                        KruxStats.addArticleStat("Favoris::" + (isSubscribe ? "Ajout" : "Suppr") + "::Article::"
                                + articleToLog.getNormalizedTitle(), articleToLog, 1);
                    }
                }
                break;
            case StatsConstants.TYPE_ARTICLE_LINK_RECIPE:
                // Bare Firebase event; options are ignored.
                FirebaseStats.logEvent("linkRecipe", null);
                break;
            case StatsConstants.TYPE_ARTICLE_REPORT_MISTAKE_VIEW:
            case StatsConstants.TYPE_ARTICLE_REPORT_MISTAKE_SENT:
                // View and sent share this body and are told apart by the literal code 9012. That
                // code adds source from the article's domain and logs ReportMistakeView. Any other
                // code logs ReportMistake, and only when mistake_type is present.
                if (options != null && options.get("article") != null) {
                    Article articleToLog = (Article) options.get("article");
                    bundle = new Bundle();
                    bundle.putString("articleTitle", articleToLog.getTitle());
                    bundle.putString("remoteId", articleToLog.getId());
                    if (statCode == 9012) {
                        bundle.putString("source", articleToLog.getDomain());
                        FirebaseStats.logEvent("ReportMistakeView", bundle);
                    } else if (options.get("mistake_type") != null) {
                        bundle.putString("type", options.get("mistake_type").toString());
                        FirebaseStats.logEvent("ReportMistake", bundle);
                    }
                }
                break;

            // Livescore
            case StatsConstants.TYPE_LIVESCORE_RESULTS_CALENDAR_VIEW:
                // The match date must be a String; it is sent as matchDate.
                if (options != null && options.get("livescore_match_date") != null) {
                    bundle = new Bundle();
                    bundle.putString("matchDate", (String) options.get("livescore_match_date"));
                    FirebaseStats.logEvent("ResultatsPageView", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_SEARCH_COMPETITION_VIEW:
                // Competition search and ranking views log bare events without reading options.
                FirebaseStats.logEvent("SearchCompetitionView", null);
                break;
            case StatsConstants.TYPE_LIVESCORE_SEARCH_RANKING_VIEW:
                FirebaseStats.logEvent("ClassementsHPView", null);
                break;
            case StatsConstants.TYPE_LIVESCORE_MATCH_SHEET_VIEW:
                // The caller builds the match Bundle, and it is logged as given, so its keys
                // define the parameters. The composition, stats and standing cases below work the
                // same way.
                if (options != null && options.get("livescore_match_bundle") != null) {
                    FirebaseStats.logEvent("MatchSheetView", (Bundle) options.get("livescore_match_bundle"));
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_MATCH_COMPOSITION_VIEW:
                if (options != null && options.get("livescore_match_bundle") != null) {
                    FirebaseStats.logEvent("CompositionView", (Bundle) options.get("livescore_match_bundle"));
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_MATCH_STATS_VIEW:
                if (options != null && options.get("livescore_match_bundle") != null) {
                    FirebaseStats.logEvent("MatchStatsView", (Bundle) options.get("livescore_match_bundle"));
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_MATCH_RANKING_VIEW:
                if (options != null && options.get("livescore_match_bundle") != null) {
                    FirebaseStats.logEvent("StandingView", (Bundle) options.get("livescore_match_bundle"));
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_MATCH_COMMENTS_VIEW:
                if (options != null && options.get("livescore_match_bundle") != null
                        && options.get("livescore_comment_type") != null) {
                    // Unlike the other match views, this case writes commentType into the caller's
                    // own Bundle. The object under livescore_match_bundle therefore still holds
                    // that key after the call.
                    bundle = (Bundle) options.get("livescore_match_bundle");
                    bundle.putString("commentType", (String) options.get("livescore_comment_type"));
                    FirebaseStats.logEvent("MatchCommentView", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_LEAGUE_CALENDAR_VIEW:
                // Sport type, championship and match day are all required and cast to String.
                if (options != null && options.get("livescore_sport_type") != null
                        && options.get("livescore_championship") != null
                        && options.get("livescore_match_day") != null) {
                    bundle = new Bundle();
                    bundle.putString("sportType", (String) options.get("livescore_sport_type"));
                    bundle.putString("championship", (String) options.get("livescore_championship"));
                    bundle.putString("matchDay", (String) options.get("livescore_match_day"));
                    FirebaseStats.logEvent("CalendarPageView", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_LEAGUE_RANKING_VIEW:
                // Same shape as the league calendar, with the ranking type sent as classementType.
                if (options != null && options.get("livescore_sport_type") != null
                        && options.get("livescore_championship") != null
                        && options.get("livescore_ranking_type") != null) {
                    bundle = new Bundle();
                    bundle.putString("sportType", (String) options.get("livescore_sport_type"));
                    bundle.putString("championship", (String) options.get("livescore_championship"));
                    bundle.putString("classementType", (String) options.get("livescore_ranking_type"));
                    FirebaseStats.logEvent("ClassementPageView", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_TEAM_CALENDAR_VIEW:
                // Team and month must both be Strings; they are sent as teamName and
                // calendarMonth.
                if (options != null && options.get("livescore_team") != null
                        && options.get("livescore_month") != null) {
                    bundle = new Bundle();
                    bundle.putString("teamName", (String) options.get("livescore_team"));
                    bundle.putString("calendarMonth", (String) options.get("livescore_month"));
                    FirebaseStats.logEvent("TeamCalendarView", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_TEAM_SELECTED_VIEW:
                // Team selection, add and search views log bare events without reading options.
                FirebaseStats.logEvent("SelectedTeamView", null);
                break;
            case StatsConstants.TYPE_LIVESCORE_TEAM_ADD_VIEW:
                FirebaseStats.logEvent("TeamAddView", null);
                break;
            case StatsConstants.TYPE_LIVESCORE_TEAM_SEARCH_VIEW:
                FirebaseStats.logEvent("SearchTeamView", null);
                break;
            case StatsConstants.TYPE_LIVESCORE_MA_UNE_ADD_TEAM:
                // value is the team name. is_subsribe chooses AddTeamCalendar or
                // RemoveTeamCalendar.
                if (options != null && options.get("value") != null && options.get("is_subsribe") != null) {
                    bundle = new Bundle();
                    bundle.putString("teamName", (String) options.get("value"));
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "AddTeamCalendar" : "RemoveTeamCalendar", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVESCORE_MA_UNE_ADD_SPORT:
                // value is the sport type. is_subsribe chooses AddSportRubrique or
                // RemoveSportRubrique.
                if (options != null && options.get("value") != null && options.get("is_subsribe") != null) {
                    bundle = new Bundle();
                    bundle.putString("sportType", (String) options.get("value"));
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "AddSportRubrique" : "RemoveSportRubrique", bundle);
                }
                break;

            // TV programs
            case StatsConstants.TYPE_PROGRAM_SEEN:
            case StatsConstants.TYPE_PROGRAM_TWITTER_SEEN:
                // Program and Twitter views share this body; the literal code 11003 picks
                // TwitterView and any other code reaching here picks ProgramView. The three
                // program fields go through toString, so ids may be numbers.
                if (options != null && options.get("program_title") != null
                        && options.get("program_id") != null
                        && options.get("program_type") != null) {
                    bundle = new Bundle();
                    bundle.putString("articleTitle", options.get("program_title").toString());
                    bundle.putString("remoteId", options.get("program_id").toString());
                    bundle.putString("programType", options.get("program_type").toString());
                    FirebaseStats.logEvent(statCode == 11003 ? "TwitterView" : "ProgramView", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_FAVOURITE:
                // Needs the three program fields plus is_subsribe, which chooses
                // AddFavouriteProgram or RemoveFavouriteProgram.
                if (options != null && options.get("program_title") != null
                        && options.get("program_id") != null
                        && options.get("program_type") != null
                        && options.get("is_subsribe") != null) {
                    bundle = new Bundle();
                    bundle.putString("articleTitle", options.get("program_title").toString());
                    bundle.putString("remoteId", options.get("program_id").toString());
                    bundle.putString("programType", options.get("program_type").toString());
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "AddFavouriteProgram" : "RemoveFavouriteProgram", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_VOTE:
                // The vote goes through toString into rating, so a numeric score such as 4 is sent
                // as "4".
                if (options != null && options.get("program_title") != null
                        && options.get("program_id") != null
                        && options.get("program_type") != null
                        && options.get("program_vote") != null) {
                    bundle = new Bundle();
                    bundle.putString("articleTitle", options.get("program_title").toString());
                    bundle.putString("remoteId", options.get("program_id").toString());
                    bundle.putString("programType", options.get("program_type").toString());
                    bundle.putString("rating", options.get("program_vote").toString());
                    FirebaseStats.logEvent("RateProgram", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_SHARE:
                // Uses the same three program fields as the view case and logs ShareProgram.
                if (options != null && options.get("program_title") != null
                        && options.get("program_id") != null
                        && options.get("program_type") != null) {
                    bundle = new Bundle();
                    bundle.putString("articleTitle", options.get("program_title").toString());
                    bundle.putString("remoteId", options.get("program_id").toString());
                    bundle.putString("programType", options.get("program_type").toString());
                    FirebaseStats.logEvent("ShareProgram", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_CHANNELS_OPEN:
                // The operator name goes through toString into tvgroupName.
                if (options != null && options.get("program_operator") != null) {
                    bundle = new Bundle();
                    bundle.putString("tvgroupName", options.get("program_operator").toString());
                    FirebaseStats.logEvent("ParametersTVGroupsView", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_OPERATORS_OPENED:
                // Bare Firebase event; options are ignored.
                FirebaseStats.logEvent("ParametersTVOperatorsView", null);
                break;
            case StatsConstants.TYPE_PROGRAM_NOW_NOW:
            case StatsConstants.TYPE_PROGRAM_NOW_SOON:
                // The literal code 11019 sets articleType "En cours", and any other code in this
                // pair sets "A suivre". Options are ignored, so this always logs.
                bundle = new Bundle();
                bundle.putString("articleType", statCode == 11019 ? "En cours" : "A suivre");
                FirebaseStats.logEvent("EnCeMomentPageView", bundle);
                break;
            case StatsConstants.TYPE_PROGRAM_GUIDE:
                // Channel and date are both required and sent as text.
                if (options != null && options.get("channel") != null && options.get("date") != null) {
                    bundle = new Bundle();
                    bundle.putString("channelName", options.get("channel").toString());
                    bundle.putString("date", options.get("date").toString());
                    FirebaseStats.logEvent("GuideTVPageView", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_GUIDE_TABLET:
                // The tablet guide sends only the date, but channel must still be present for
                // anything to be logged.
                if (options != null && options.get("channel") != null && options.get("date") != null) {
                    bundle = new Bundle();
                    bundle.putString("date", options.get("date").toString());
                    FirebaseStats.logEvent("GuideTVPageViewTablet", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_SWIPE:
                // Always logs a Swipe with type "program"; options are ignored.
                bundle = new Bundle();
                bundle.putString("type", "program");
                FirebaseStats.logEvent("Swipe", bundle);
                break;
            case StatsConstants.TYPE_PROGRAM_HOUR_SET:
                // Channel and hour are required and sent through toString.
                if (options != null && options.get("channel") != null && options.get("hour") != null) {
                    bundle = new Bundle();
                    bundle.putString("channelName", options.get("channel").toString());
                    bundle.putString("hour", options.get("hour").toString());
                    FirebaseStats.logEvent("ProgramHour", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_SETUP_ALARM:
                // Six keys are required. is_subsribe chooses AddProgramAlert or
                // RemoveProgramAlert, and every other value goes through toString.
                if (options != null && options.get("program_title") != null
                        && options.get("program_id") != null
                        && options.get("channel_id") != null
                        && options.get("program_type") != null
                        && options.get("is_subsribe") != null
                        && options.get("location") != null) {
                    bundle = new Bundle();
                    bundle.putString("articleTitle", options.get("program_title").toString());
                    bundle.putString("remoteId", options.get("program_id").toString());
                    bundle.putString("channelId", options.get("channel_id").toString());
                    bundle.putString("programType", options.get("program_type").toString());
                    bundle.putString("location", options.get("location").toString());
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "AddProgramAlert" : "RemoveProgramAlert", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_FILTER_ADDED:
                // The program type filter value goes through toString. is_subsribe chooses add or
                // remove.
                if (options != null && options.get("value") != null && options.get("is_subsribe") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", options.get("value").toString());
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "AddFilterProgramType" : "RemoveFilterProgramType", bundle);
                }
                break;
            case StatsConstants.TYPE_PROGRAM_EVENING_FIRST:
            case StatsConstants.TYPE_PROGRAM_EVENING_SECOND:
                // The literal code 11027 labels the evening "1ere partie", and any other code in
                // this pair "2eme partie". date is required.
                if (options != null && options.get("date") != null) {
                    bundle = new Bundle();
                    bundle.putString("date", options.get("date").toString());
                    bundle.putString("articleType", statCode == 11027 ? "1ere partie" : "2eme partie");
                    FirebaseStats.logEvent("MaSoireePageView", bundle);
                }
                break;

            // Pleiads
            case StatsConstants.TYPE_PLEIADS_VIEW:
                // id, name and source must all be Strings; they are prefixed with "pleiads" in the
                // bundle.
                if (options != null && options.get("id") != null
                        && options.get("name") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("pleiadsId", (String) options.get("id"));
                    bundle.putString("pleiadsName", (String) options.get("name"));
                    bundle.putString("pleiadsSource", (String) options.get("source"));
                    FirebaseStats.logEvent("pleiadsView", bundle);
                }
                break;
            case StatsConstants.TYPE_PLEIADS_BLOC_DISPLAY:
                // brick_number and sum_of_bricks must be Integers and are stored as ints, not
                // text. Brick 2 of 5 logs brickNumber 2 and sumOfBricks 5.
                if (options != null && options.get("block_type") != null
                        && options.get("content_id") != null
                        && options.get("sum_of_bricks") != null
                        && options.get("brick_number") != null) {
                    bundle = new Bundle();
                    bundle.putString("blocType", (String) options.get("block_type"));
                    bundle.putString("contentId", (String) options.get("content_id"));
                    bundle.putInt("brickNumber", (Integer) options.get("brick_number"));
                    bundle.putInt("sumOfBricks", (Integer) options.get("sum_of_bricks"));
                    FirebaseStats.logEvent("pleiadsBlocDisplay", bundle);
                }
                break;
            case StatsConstants.TYPE_PLEIADS_BLOC_TIMESPENT:
                // time_spent must be a Long; an Integer value would make the cast throw
                // ClassCastException. brick_number must still be an Integer.
                if (options != null && options.get("block_type") != null
                        && options.get("content_id") != null
                        && options.get("time_spent") != null
                        && options.get("brick_number") != null) {
                    bundle = new Bundle();
                    bundle.putString("blocType", (String) options.get("block_type"));
                    bundle.putString("contentId", (String) options.get("content_id"));
                    bundle.putLong("timeSpent", (Long) options.get("time_spent"));
                    bundle.putInt("brickNumber", (Integer) options.get("brick_number"));
                    FirebaseStats.logEvent("pleiadsBlocTimespent", bundle);
                }
                break;
            case StatsConstants.TYPE_PLEIADS_CLICK:
                // Link type and value must both be Strings.
                if (options != null && options.get("link_type") != null
                        && options.get("link_value") != null) {
                    bundle = new Bundle();
                    bundle.putString("linkType", (String) options.get("link_type"));
                    bundle.putString("linkValue", (String) options.get("link_value"));
                    FirebaseStats.logEvent("pleiadsClick", bundle);
                }
                break;
            case StatsConstants.TYPE_PLEIADS_VIDEO_PLAY:
                // Block type, video id and action must all be Strings.
                if (options != null && options.get("block_type") != null
                        && options.get("video_id") != null
                        && options.get("video_action") != null) {
                    bundle = new Bundle();
                    bundle.putString("blocType", (String) options.get("block_type"));
                    bundle.putString("videoId", (String) options.get("video_id"));
                    bundle.putString("videoAction", (String) options.get("video_action"));
                    FirebaseStats.logEvent("pleiadsVideoPlay", bundle);
                }
                break;
            case StatsConstants.TYPE_PLEIADS_FORM:
                // Only the content id is required and sent.
                if (options != null && options.get("content_id") != null) {
                    bundle = new Bundle();
                    bundle.putString("contentId", (String) options.get("content_id"));
                    FirebaseStats.logEvent("pleiadsForm", bundle);
                }
                break;

            // Home pages
            case StatsConstants.TYPE_HP_SWIPE:
                // Always logs a Swipe with type "hps" plus the fixed Krux slide stat; options are
                // ignored.
                bundle = new Bundle();
                bundle.putString("type", "hps");
                FirebaseStats.logEvent("Swipe", bundle);
                KruxStats.addStat("Slide_rubrique::Slide_rubrique::Slide_rubrique::Slide_rubrique", "1", 2);
                break;
            case StatsConstants.TYPE_HP_MA_UNE_VIEW:
                // title is used as the Firebase event name itself, not as a parameter, so the
                // caller decides which event is logged. No bundle is attached.
                if (options != null && options.get("title") != null) {
                    FirebaseStats.logEvent((String) options.get("title"), null);
                }
                break;
            case StatsConstants.TYPE_HP_MA_UNE_LIST_VIEW:
                // The Ma Une list and page views log bare events.
                FirebaseStats.logEvent("MaUneArticlesListView", null);
                break;
            case StatsConstants.TYPE_HP_MA_UNE_PAGE_VIEW:
                FirebaseStats.logEvent("MaUnePageView", null);
                break;
            case StatsConstants.TYPE_HP_FLASH_VIEW:
                // title feeds only the Adjust call, while gtm_title and flash_name build the Krux
                // path: "Sport" and "Foot" give "Flash::Sport::Foot::Foot". gtm_title also becomes
                // flashCategory, and level_1 becomes level1.
                if (options != null && options.get("title") != null
                        && options.get("gtm_title") != null
                        && options.get("flash_name") != null
                        && options.get("level_1") != null) {
                    KruxStats.addStat("Flash::" + options.get("gtm_title") + "::" + options.get("flash_name")
                            + "::" + options.get("flash_name"), "1", 0);
                    bundle = new Bundle();
                    bundle.putString("flashCategory", (String) options.get("gtm_title"));
                    bundle.putString("level1", (String) options.get("level_1"));
                    bundle.putString("pageCategory", "flash");
                    FirebaseStats.logEvent("FlashPageView", bundle);
                    AdjustStats.addAdjustCriteoStat(StatsConstants.ADJUST_HP_PAGE_TOKEN, (String) options.get("title"));
                }
                break;
            case StatsConstants.TYPE_HP_VIEW:
                // One bundle is logged twice: first as FolderView when is_topic is true, or
                // PageView otherwise (including when is_topic is absent), then as HPView.
                // graphql_id is optional; when it is absent, gId is left out and AdjustStats
                // receives null.
                if (options != null && options.get("title") != null && options.get("url") != null
                        && options.get("source") != null && options.get("page_category") != null) {
                    String title = (String) options.get("title");
                    bundle = new Bundle();
                    bundle.putString("pageName", title);
                    bundle.putString("url", (String) options.get("url"));
                    bundle.putString("source", (String) options.get("source"));
                    if (options.get("graphql_id") != null) {
                        bundle.putString("gId", (String) options.get("graphql_id"));
                    }
                    bundle.putString("pageCategory", (String) options.get("page_category"));
                    FirebaseStats.logEvent((options.get("is_topic") != null && (Boolean) options.get("is_topic")) ? "FolderView" : "PageView", bundle);
                    FirebaseStats.logEvent("HPView", bundle);
                    AdjustStats.addAdjustCriteoStat(StatsConstants.ADJUST_HP_PAGE_TOKEN, (String) options.get("graphql_id"));
                    // The Krux path is the title four times, so "Sport" gives
                    // "Sport::Sport::Sport::Sport".
                    KruxStats.addStat(title + "::" + title + "::" + title + "::" + title, "1", 0);
                }
                break;
            case StatsConstants.TYPE_TAG_VIEW:
                // The tag title reaches three trackers: FirebaseStats as TagPageView, AdjustStats
                // with the search page token used by search results, and Krux as
                // "Tag_Search::Tag_Search::" plus the title twice.
                if (options != null && options.get("title") != null) {
                    String title = (String) options.get("title");
                    bundle = new Bundle();
                    bundle.putString("pageName", title);
                    bundle.putString("pageCategory", "tag");
                    FirebaseStats.logEvent("TagPageView", bundle);
                    AdjustStats.addAdjustCriteoStat(StatsConstants.ADJUST_SEARCH_PAGE_TOKEN, title);
                    KruxStats.addStat("Tag_Search::Tag_Search::" + title + "::" + title, "1", 0);
                }
                break;
            case StatsConstants.TYPE_HP_SPLASHSCREEN_VIEW:
                // Splash screen view logs a bare event; the kiosk pop-up below is Krux only.
                FirebaseStats.logEvent("SplashscreenView", null);
                break;
            case StatsConstants.TYPE_HP_KIOSK_VIEW:
                KruxStats.addStat("Pop_up::Kiosque::Kiosque::Kiosque");
                break;
            case StatsConstants.TYPE_HP_ADD_FAB_PRESSED:
                // Sends two Krux stats: the shared Bouton path, then a personalisation path with
                // the value twice. No Firebase event is sent.
                if (options != null && options.get("value") != null) {
                    KruxStats.addStat("Bouton::Bouton::Bouton::Bouton", null, 1);
                    KruxStats.addStat("Personnalisation::Par_rubrique::" + options.get("value") + "::"
                            + options.get("value"), null, 1);
                }
                break;
            case StatsConstants.TYPE_HP_KIOSK_BUTTON_PRESSED:
                // Kiosk button and flash filter view log bare Firebase events.
                FirebaseStats.logEvent("ClickKioskButton", null);
                break;
            case StatsConstants.TYPE_FLASH_FILTER_VIEW:
                FirebaseStats.logEvent("FlashFilterView", null);
                break;
            case StatsConstants.TYPE_FLASH_FILTER_SET:
                // The chosen category is sent as sportType under FlashFilter.
                if (options != null && options.get("category_name") != null) {
                    bundle = new Bundle();
                    bundle.putString("sportType", (String) options.get("category_name"));
                    FirebaseStats.logEvent("FlashFilter", bundle);
                }
                break;

            // Premium
            case 14001:
                // With options present, only PremiumLandingView is logged and the case ends here;
                // the map's contents are never read.
                if (options != null) {
                    FirebaseStats.logEvent("PremiumLandingView", null);
                    break;
                }
                // Without options, falls through to the burger menu case
            case 14004:
                // A call that arrives through the fall-through has null options, so this check
                // stops it and nothing more is logged. With options, churnOffer is optional.
                if (options != null) {
                    bundle = new Bundle();
                    if (options.get("churn_offer") != null) {
                        bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    }
                    FirebaseStats.logEvent("ClickBurgerMenuSubscribeButton", bundle);
                }
                break;
            case 14002:
                // Sends the article's title and id as articleTitle and remoteId.
                if (options != null && options.get("article") != null) {
                    bundle = new Bundle();
                    Article articleToLog = (Article) options.get("article");
                    bundle.putString("articleTitle", articleToLog.getTitle());
                    bundle.putString("remoteId", articleToLog.getId());
                    FirebaseStats.logEvent("ClickPaywallSubscribeButton", bundle);
                }
                break;
            case 14003:
                // Same Firebase event as the settings activate-account case, but with no Krux
                // stat.
                FirebaseStats.logEvent("ClickActivateAccountButton", null);
                break;
            case 14005:
                // The offer type must be a String.
                if (options != null && options.get("type") != null) {
                    bundle = new Bundle();
                    bundle.putString("type", (String) options.get("type"));
                    FirebaseStats.logEvent("ClickOffer", bundle);
                }
                break;
            case 14006:
                // Only churn_offer is required and sent.
                if (options != null && options.get("churn_offer") != null) {
                    bundle = new Bundle();
                    bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    FirebaseStats.logEvent("ClickOfferBannerHP", bundle);
                }
                break;
            case 14007:
                // Needs both article and churn_offer. It sends the article's title and id with the
                // offer.
                if (options != null && options.get("article") != null && options.get("churn_offer") != null) {
                    bundle = new Bundle();
                    Article articleToLog = (Article) options.get("article");
                    bundle.putString("articleTitle", articleToLog.getTitle());
                    bundle.putString("remoteId", articleToLog.getId());
                    bundle.putString("churnOffer", (String) options.get("churn_offer"));
                    FirebaseStats.logEvent("ClickPaywallOfferSubscribeButton", bundle);
                }
                break;

            // Elections
            case StatsConstants.TYPE_ELECTIONS_SUBSCRIBE:
                // Four keys are required, and postal_code is sent as zipCode. is_subsribe chooses
                // SubscribeElections or UnsubscribeElections.
                if (options != null && options.get("is_subsribe") != null
                        && options.get("election_type") != null
                        && options.get("postal_code") != null
                        && options.get("insee_code") != null) {
                    bundle = new Bundle();
                    bundle.putString("electionType", (String) options.get("election_type"));
                    bundle.putString("inseeCode", (String) options.get("insee_code"));
                    bundle.putString("zipCode", (String) options.get("postal_code"));
                    FirebaseStats.logEvent((Boolean) options.get("is_subsribe") ? "SubscribeElections" : "UnsubscribeElections", bundle);
                }
                break;
            case StatsConstants.TYPE_DYNAMIC_ELECTION_VIEW:
                // The three regional widget events log bare events without reading options.
                FirebaseStats.logEvent("WidgetRegionalesView", null);
                break;
            case StatsConstants.TYPE_DYNAMIC_ELECTION_REFRESH:
                FirebaseStats.logEvent("WidgetRegionalesRefresh", null);
                break;
            case StatsConstants.TYPE_DYNAMIC_ELECTION_SEE_RESULTS:
                FirebaseStats.logEvent("WidgetRegionalesSeeResults", null);
                break;

            case 16001:
            case 16002:
            case 16003:
                // Three CTA codes share this body: 16002 logs CTAPhone, 16003 logs CTABookOnline,
                // and 16001 logs CTAMoreInformation. Each sends the article's part bundle.
                if (options != null && options.get("article") != null) {
                    String eventName;
                    if (statCode == 16002) {
                        eventName = "CTAPhone";
                    } else if (statCode == 16003) {
                        eventName = "CTABookOnline";
                    } else {
                        eventName = "CTAMoreInformation";
                    }
                    FirebaseStats.logEvent(eventName, ((Article) options.get("article")).getPartFirebaseBundle());
                }
                break;

            // Live / comments
            case StatsConstants.TYPE_LIVE_ACTIVATION:
                // The value goes through toString into LiveActivation.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", options.get("value").toString());
                    FirebaseStats.logEvent("LiveActivation", bundle);
                }
                break;
            case StatsConstants.TYPE_LIVE_ACTIVATION_FORMAT:
                // The video format goes through toString into LiveActivationFormat.
                if (options != null && options.get("video_format") != null) {
                    bundle = new Bundle();
                    bundle.putString("videoFormat", options.get("video_format").toString());
                    FirebaseStats.logEvent("LiveActivationFormat", bundle);
                }
                break;
            case StatsConstants.TYPE_HEADER_LIVE_LOGO:
                // Header live logo and new-articles banner log bare events.
                FirebaseStats.logEvent("HeaderLiveLogo", null);
                break;
            case StatsConstants.TYPE_NEW_ARTICLES:
                FirebaseStats.logEvent("NewArticles", null);
                break;
            case StatsConstants.TYPE_NEW_ARTICLES_LINK:
                // Takes an ArticleBase, not a full Article, and logs its part bundle.
                if (options != null && options.get("article_base") != null) {
                    FirebaseStats.logEvent("NewArticlesLink", ((ArticleBase) options.get("article_base")).getPartFirebaseBundle());
                }
                break;
            case 20006:
                // Adds churnOffer to the article's part bundle only when it is present.
                if (options != null && options.get("article") != null) {
                    Bundle articleBundle = ((Article) options.get("article")).getPartFirebaseBundle();
                    if (options.get("churn_offer") != null) {
                        articleBundle.putString("churnOffer", (String) options.get("churn_offer"));
                    }
                    FirebaseStats.logEvent("ClickTapbarSubscribeButton", articleBundle);
                }
                break;
            case StatsConstants.TYPE_COMMENTS_TAPBAR:
                // The comments tapbar and button cases log the article's part bundle under their
                // own event names.
                if (options != null && options.get("article") != null) {
                    FirebaseStats.logEvent("CommentsTapbar", ((Article) options.get("article")).getPartFirebaseBundle());
                }
                break;
            case StatsConstants.TYPE_COMMENTS_BUTTON:
                if (options != null && options.get("article") != null) {
                    FirebaseStats.logEvent("CommentsButton", ((Article) options.get("article")).getPartFirebaseBundle());
                }
                break;
            case StatsConstants.TYPE_COMMENTS_BUTTON_WRITE:
                // The five comment-action cases share the same four required keys and bundle
                // layout and differ only in event name. All four values go through toString.
                if (options != null && options.get("url") != null
                        && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("url", options.get("url").toString());
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("CommentsButtonWrite", bundle);
                }
                break;
            case StatsConstants.TYPE_COMMENTS_REPLY:
                if (options != null && options.get("url") != null
                        && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("url", options.get("url").toString());
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("CommentsReply", bundle);
                }
                break;
            case StatsConstants.TYPE_COMMENTS_REPORT:
                if (options != null && options.get("url") != null
                        && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("url", options.get("url").toString());
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("CommentsReport", bundle);
                }
                break;
            case StatsConstants.TYPE_COMMENTS_REPORT_SUCCESS:
                if (options != null && options.get("url") != null
                        && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("url", options.get("url").toString());
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("CommentsReportSuccess", bundle);
                }
                break;
            case StatsConstants.TYPE_COMMENTS_SUCCESS:
                if (options != null && options.get("url") != null
                        && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("url", options.get("url").toString());
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("CommentsSuccess", bundle);
                }
                break;
            case StatsConstants.TYPE_HEADER_TAG_MA_UNE_BUTTON:
                // page_name and page_category are required and become pageName and pageCategory.
                if (options != null && options.get("page_category") != null && options.get("page_name") != null) {
                    bundle = new Bundle();
                    bundle.putString("pageName", options.get("page_name").toString());
                    bundle.putString("pageCategory", options.get("page_category").toString());
                    FirebaseStats.logEvent("HeaderTagMaUneButton", bundle);
                }
                break;
            case StatsConstants.TYPE_MA_UNE_ADD_BUTTON:
                // Bare Firebase event; the success case below carries the page name and category.
                FirebaseStats.logEvent("MaUneAddButton", null);
                break;
            case StatsConstants.TYPE_MA_UNE_ADD_SUCCESS:
                if (options != null && options.get("page_category") != null && options.get("page_name") != null) {
                    bundle = new Bundle();
                    bundle.putString("pageName", options.get("page_name").toString());
                    bundle.putString("pageCategory", options.get("page_category").toString());
                    FirebaseStats.logEvent("MaUneAddSuccess", bundle);
                }
                break;
            case StatsConstants.TYPE_SETTINGS_VIDEO_VIEW:
                // After ParametersVideoView, the next case replaces the bundle variable with a
                // fresh Bundle, so the unmute event never carries pageCategory. If options hold
                // article_title, graphql_id and type, a ClickUnmuteLiveButton event follows in the
                // same call.
                bundle = new Bundle();
                bundle.putString("pageCategory", "parametres");
                FirebaseStats.logEvent("ParametersVideoView", bundle);
                // No break: continues into the unmute live case
            case StatsConstants.TYPE_CLICK_UNMUTE_LIVE_BUTTON:
                // In the four live-button cases, url is optional and added only when present. The
                // other three keys are required and go through toString.
                if (options != null && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("type") != null) {
                    bundle = new Bundle();
                    if (options.get("url") != null) {
                        bundle.putString("url", options.get("url").toString());
                    }
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("type", options.get("type").toString());
                    FirebaseStats.logEvent("ClickUnmuteLiveButton", bundle);
                }
                break;
            case StatsConstants.TYPE_CLICK_MUTE_LIVE_BUTTON:
                // Same checks and bundle as the unmute case, logged as ClickMuteLiveButton.
                if (options != null && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("type") != null) {
                    bundle = new Bundle();
                    if (options.get("url") != null) {
                        bundle.putString("url", options.get("url").toString());
                    }
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("type", options.get("type").toString());
                    FirebaseStats.logEvent("ClickMuteLiveButton", bundle);
                }
                break;
            case StatsConstants.TYPE_CLICK_FULLSCREEN_LIVE_BUTTON:
                // Same checks and bundle as the unmute case, logged as ClickFullscreenLiveButton.
                if (options != null && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("type") != null) {
                    bundle = new Bundle();
                    if (options.get("url") != null) {
                        bundle.putString("url", options.get("url").toString());
                    }
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("type", options.get("type").toString());
                    FirebaseStats.logEvent("ClickFullscreenLiveButton", bundle);
                }
                break;
            case StatsConstants.TYPE_CLICK_CLOSE_LIVE_BUTTON:
                // Same checks and bundle as the unmute case, logged as ClickCloseLiveButton.
                if (options != null && options.get("article_title") != null
                        && options.get("graphql_id") != null
                        && options.get("type") != null) {
                    bundle = new Bundle();
                    if (options.get("url") != null) {
                        bundle.putString("url", options.get("url").toString());
                    }
                    bundle.putString("articleTitle", options.get("article_title").toString());
                    bundle.putString("gId", options.get("graphql_id").toString());
                    bundle.putString("type", options.get("type").toString());
                    FirebaseStats.logEvent("ClickCloseLiveButton", bundle);
                }
                break;
            case StatsConstants.TYPE_ARTICLE_SCROLL_PROGRESS:
                // value must be an Integer and is stored as an int, so a progress of 50 logs value
                // 50 on the article's part bundle.
                if (options != null && options.get("article") != null && options.get("value") != null) {
                    Bundle articleBundle = ((Article) options.get("article")).getPartFirebaseBundle();
                    articleBundle.putInt("value", (Integer) options.get("value"));
                    FirebaseStats.logEvent("ScrollArticle", articleBundle);
                }
                break;
            case StatsConstants.TYPE_ARTICLE_CROSS_CLICK:
                // Bare Firebase event; options are ignored.
                FirebaseStats.logEvent("ArticleCrossclick", null);
                break;

            // Games
            case StatsConstants.TYPE_GAMES_NEW_HOME_VIEW:
                // Games home view logs a bare event.
                FirebaseStats.logEvent("FenbelixJeuxHP", null);
                break;
            case StatsConstants.TYPE_GAMES_NEW_GAME_HP_VIEW:
                // The game label goes through toString into gameLabel.
                if (options != null && options.get("game_label") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    FirebaseStats.logEvent("GameHPView", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_GAME_VIEW:
                // The game view and game ending cases both need label and type, sent as gameLabel
                // and gameType.
                if (options != null && options.get("game_label") != null && options.get("game_type") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    bundle.putString("gameType", options.get("game_type").toString());
                    FirebaseStats.logEvent("GameView", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_GAME_ENDING_VIEW:
                if (options != null && options.get("game_label") != null && options.get("game_type") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    bundle.putString("gameType", options.get("game_type").toString());
                    FirebaseStats.logEvent("GameEndingView", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_RULES_VIEW:
                // The rules and limit views both need the label and source.
                if (options != null && options.get("game_label") != null && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("GameRulesView", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_LIMIT_VIEW:
                if (options != null && options.get("game_label") != null && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("GameLimitView", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_LAUNCH_GAME_ACTION:
                // Launching a game needs label, type and source, all sent as text.
                if (options != null && options.get("game_label") != null
                        && options.get("game_type") != null
                        && options.get("source") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    bundle.putString("gameType", options.get("game_type").toString());
                    bundle.putString("source", options.get("source").toString());
                    FirebaseStats.logEvent("LaunchGame", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_SOUND_SETTINGS_ACTION:
                // The sound status goes through toString into soundStatus.
                if (options != null && options.get("sound_status") != null) {
                    bundle = new Bundle();
                    bundle.putString("soundStatus", options.get("sound_status").toString());
                    FirebaseStats.logEvent("SoundSetting", bundle);
                }
                break;
            case StatsConstants.TYPE_GAMES_NEW_LEADER_BOARD_ACTION:
                // Leaderboard and achievements actions log bare events.
                FirebaseStats.logEvent("LeaderBoard", null);
                break;
            case StatsConstants.TYPE_GAMES_NEW_ACHIEVEMENTS_ACTION:
                FirebaseStats.logEvent("Achievements", null);
                break;
            case StatsConstants.TYPE_GAMES_OPEN_FROM_HP:
                // widget_value must be a Boolean and is stored as a boolean, not text.
                if (options != null && options.get("widget_value") != null && options.get("game_label") != null) {
                    bundle = new Bundle();
                    bundle.putString("gameLabel", options.get("game_label").toString());
                    bundle.putBoolean("widgetValue", (Boolean) options.get("widget_value"));
                    FirebaseStats.logEvent("OpenGameHP", bundle);
                }
                break;

            // Comments
            case StatsConstants.TYPE_COMMENT_SENT_COMMENT:
                // The article must be present even though the Krux path is fixed, because
                // FacebookStats receives it.
                if (options != null && options.get("article") != null) {
                    KruxStats.addStat("Commenter::Commentaire_envoye::Commentaire_envoye::Commentaire_envoye", null, 1);
                    FacebookStats.INSTANCE.logCommentView((Article) options.get("article"));
                }
                break;
            case StatsConstants.TYPE_COMMENT_OPENED:
                if (options != null
                        && options.get("url") != null
                        && options.get("title") != null
                        && options.get("graphql_id") != null
                        && options.get("location") != null
                        && options.get("url") != null) {

                    // location, source, graphql_id, url and title are each cast to String before
                    // going into CommentsView.
                    bundle = new Bundle();
                    bundle.putString("location", (String) options.get("location"));
                    bundle.putString("source", (String) options.get("source"));
                    bundle.putString("gId", (String) options.get("graphql_id"));
                    bundle.putString("url", (String) options.get("url"));
                    bundle.putString("articleTitle", (String) options.get("title"));

                    FirebaseStats.logEvent("CommentsView", bundle);
                }
                break;
            case StatsConstants.TYPE_SCROLL_TO_LOAD_MORE:
                // value must be a String; it is sent as ScrollToLoadMorePage.
                if (options != null && options.get("value") != null) {
                    bundle = new Bundle();
                    bundle.putString("value", (String) options.get("value"));
                    FirebaseStats.logEvent("ScrollToLoadMorePage", bundle);
                }
                break;

            // Unknown codes, including any constant without a case here, are ignored without
            // error.
            default:
                break;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // MANAGE SDK
    ///////////////////////////////////////////////////////////////////////////
    public static void initialize(Context context) {
        // All three tracker helpers are initialised before the consent UI is created. The consent
        // object is stored in CommonsBase.sAppConsent, where other code can reach it.
        FirebaseStats.initialize(context);
        KruxStats.initialize(context);
        FacebookStats.INSTANCE.initialize(context);

        // Flags are computed right away from whatever consent string is already stored, so a
        // returning user has them without waiting for the notice. The listener below recomputes
        // them when consent is given.
        CommonsBase.sAppConsent = new AppConsentUI(context, getAppConsentAppKey());
        setupGprdAllowance(context);

        CommonsBase.sAppConsent.addNoticeListener(new AppConsentNoticeListener() {
            @Override
            public void onConsentGiven() {
                // Re-reads the consent string from the default SharedPreferences of the Context
                // passed to initialize, so the flags follow the newly stored choice before the
                // application is told.
                setupGprdAllowance(context);
                // Only an application that implements LeFenbelixApplicationInterface is notified;
                // other applications just get the updated flags.
                if (context != null && context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface)context.getApplicationContext()).consentInfoChanged();
                }
            }

            @Override
            public void onError(@NotNull AppConsentError appConsentError) {
            }
        });
    }

    /**
     * Reads the IAB TCF purpose consent string, one character per purpose, from the default
     * SharedPreferences. When the stored string is absent or shorter than five characters, every
     * flag keeps its previous value: all false and sAdConsentValue "1" if no parse has happened
     * yet.
     */
    private static void setupGprdAllowance(Context context) {
        // Derive the per-SDK allowances from the IAB TCF purpose consents
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");

        if (!TextUtils.isEmpty(purposeConsents) && purposeConsents.length() >= 5) {
            // Index 0 holds purpose 1, so purposeN reads charAt(N-1). Any character other than '1'
            // counts as refused.
            boolean purpose1 = purposeConsents.charAt(0) == '1';
            boolean purpose2 = purposeConsents.charAt(1) == '1';
            boolean purpose3 = purposeConsents.charAt(2) == '1';
            boolean purpose4 = purposeConsents.charAt(3) == '1';
            boolean purpose5 = purposeConsents.charAt(4) == '1';

            // "11101" sets purpose4 false. sCanUseKrux and sCanUseAmazon are true (purposes 2 and
            // 3), and sCanUseFacebook and sCanUseAdjust are true (purpose 5). sCanUseTaboola is
            // false and sAdConsentValue is "1".
            sCanUseKrux = purpose2 && purpose3;
            sCanUseAmazon = purpose2 && purpose3;
            sCanUseFacebook = purpose5;
            sCanUseAdjust = purpose5;
            sCanUseTaboola = purpose1 && purpose2 && purpose3 && purpose4 && purpose5;
            // The textual inverse of sCanUseTaboola: "11111" gives "0", and any refused purpose
            // among the first five gives "1".
            sAdConsentValue = purpose1 && purpose2 && purpose3 && purpose4 && purpose5 ? "0" : "1";
        }
    }

    public static void updateGlobalProperties(Context context) {
        // Only forwards to FirebaseStats.setGlobalProperties. The Krux, Adjust and Facebook
        // helpers are not called, and the consent flags are not touched.
        FirebaseStats.setGlobalProperties(context);
    }

}
