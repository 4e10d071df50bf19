/*
 * Builds page-view events for the Krux SDK from a page name whose levels are separated by colons,
 * an optional content-type code and an action code. It also stores the audience segments the SDK
 * reports back. addArticleStat maps an article to a content-type code and delegates to addStat, as
 * does the one-argument addStat, which passes no content type and action 0. addStat builds an
 * event only when Krux is enabled in the configuration and the event is a page view or one of a
 * few action categories, and it calls the SDK only if StatsManager.sCanUseKrux is also set.
 * initialize registers the segment callback, which rewrites CommonsBase.sKruxSegmentsTarget on
 * each delivery.
 */
package fr.fentefen.lefigarov3.data.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang3.time.FastDateFormat;

public class KruxStats {

    /**
     * Gives the full French weekday name and the 24-hour hour, so a Tuesday at 14:05 formats as
     * "mardi_14".
     */
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("EEEE_HH", Locale.FRANCE);

    public static void addArticleStat(final String pageName, final Article article, final int action) {

        // Codes: 4 for live, 5 for flash, 6 for any other article whose main media is a video, and
        // 2 otherwise or when there is no article.
        String contentType = null;

        if (article != null) {
            if (article.getType() == ArticleType.LIVE) {
                contentType = "4";
            } else if (article.getType() == ArticleType.FLASH) {
                contentType = "5";
            } else {
                if (article.getMainMedia() != null && article.getMainMedia().getType().isVideo()) {
                    contentType = "6";
                } else {
                    contentType = "2";
                }
            }
        } else {
            contentType = "2";
        }

        addStat(pageName, contentType, action);
    }

    public static void addStat(final String pageName, final String contentType, final int action) {

        Bundle profilBundle        = new Bundle();
        Bundle customParamsBundle  = new Bundle();

        String categoryTerm        = "";
        String categoryTerm2       = "";
        String categoryTerm3       = "";
        String categoryTerm4       = "";

        // Jusqu'à 4 niveaux séparés par "::" dans le nom de page
        final StringTokenizer st = new StringTokenizer(pageName, "::");
        // StringTokenizer treats each ':' as a delimiter and skips empty tokens, so
        // "Favoris::Ajout::Sport" gives Favoris, Ajout and Sport; missing levels stay empty
        // strings.
        if (st.hasMoreTokens()) {
            categoryTerm = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            categoryTerm2 = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            categoryTerm3 = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            categoryTerm4 = st.nextToken();
        }

        // Page views (action 0) always pass this check; other actions pass only for the listed
        // first-level categories.
        if ((CommonsBase.sConfiguration.isKruxEnable()) && (action == 0 || categoryTerm.equals("Favoris") || categoryTerm.equals(
                "Commenter")
                || categoryTerm.equals("Recommander") || categoryTerm.equals("Partage")
                || categoryTerm.equals("JEU"))) {

            // Adding a favourite sends only page_fav, built from levels three and four, with no
            // visitor, action or content data.
            if ("Favoris".equals(categoryTerm) && "Ajout".equals(categoryTerm2)) {
                customParamsBundle.putString("page_fav", StatsConstants.KRUX_PREFIX + "::Favoris::" + categoryTerm3 + "::" + categoryTerm4);
            } else {
                if (CommonsBase.sUser != null) {
                    profilBundle.putString("visitor_id", StatsConstants.KRUX_PREFIX + "-" + CommonsBase.sUser.getId());
                    customParamsBundle.putString("cat_visitor_p", StatsConstants.KRUX_PREFIX + "-" + CommonsBase.sUser.getStatCategory());
                }

                // Action 1 maps to action, 2 to navigation and any other non-zero code to
                // download; action 0 adds no action_type.
                if (action != 0) {
                    if (action == 1) {
                        customParamsBundle.putString("action_type", "action");
                    } else if (action == 2) {
                        customParamsBundle.putString("action_type", "navigation");
                    } else {
                        customParamsBundle.putString("action_type", "download");
                    }
                }

                // A null content type or code 1 adds no paywall parameter; code 3 gives the _1
                // form and every other code the _0 form, so code 2 with first level Sport gives
                // the prefix plus "_0-Sport".
                if (contentType != null && !contentType.equals("1")) {
                    if (contentType.equals("3")) {
                        customParamsBundle.putString("contenu_paywall", StatsConstants.KRUX_PREFIX + "_1-" + categoryTerm);
                    } else {
                        customParamsBundle.putString("contenu_paywall", StatsConstants.KRUX_PREFIX + "_0-" + categoryTerm);
                    }
                }
                customParamsBundle.putString("page_xiti", StatsConstants.KRUX_PREFIX + "::" + pageName);
                // For "A::B::C::D" the levels differ pairwise, so ctnt_qual becomes "A,B,D"; level
                // three is not used here.
                customParamsBundle.putString("ctnt_qual", (categoryTerm2.equals(categoryTerm) ? categoryTerm : categoryTerm + "," + categoryTerm2) + (categoryTerm4.equals(categoryTerm2) ? "" : "," + categoryTerm4));
                customParamsBundle.putString("app_launch_data", buildDataThatShouldBeDoneInsideKruxLibraryAlready());
            }

            // This flag is separate from the configuration check above, and both must hold for the
            // event to reach the SDK.
            if (StatsManager.sCanUseKrux) {
                KruxEventAggregator.trackPageView("page", customParamsBundle, profilBundle);
            }
        }
    }

    // donnée de lancement : préfixe suivi du jour et de l'heure courants
    private static String buildDataThatShouldBeDoneInsideKruxLibraryAlready() {
        Date date = new Date(System.currentTimeMillis());
        return StatsConstants.KRUX_PREFIX + "-launch-" + DATE_FORMAT.format(date);
    }

    public static void initialize(final Context context) {

        // The SDK hands the segments back as one comma-separated string through this callback.
        KruxSegments kruxSegments = targets -> setKruxSegmentsTarget(targets);

        KruxEventAggregator.initialize(context, StatsConstants.KRUX_ID, kruxSegments, CommonsBase.DEBUG);
    }

    private static void setKruxSegmentsTarget(final String segmentsTarget) {
        CommonsBase.sKruxSegmentsTarget = new HashMap<>();
        // on vide le tableau de segments
        // et on le remplit avec les segments reçus
        if (!TextUtils.isEmpty(segmentsTarget)) {
            // For "a,b" the map gets the keys ks-a and ks-b, each mapped to "1".
            StringTokenizer st = new StringTokenizer(segmentsTarget, ",");
            while (st.hasMoreTokens()) {
                CommonsBase.sKruxSegmentsTarget.put("ks-" + st.nextToken(), "1");
            }
        }
    }

    /**
     * Shorthand for a page view with no content type, so no contenu_paywall parameter is added.
     */
    public static void addStat(final String chaine) {
        addStat(chaine, null, 0);
    }
}
