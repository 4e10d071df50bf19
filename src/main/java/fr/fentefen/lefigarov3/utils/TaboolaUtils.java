/*
 * Turns Taboola recommendation responses into in-app cards. getTaboolaItems wraps the items of one
 * placement as TaboolaItem objects. proceedWithTaboolaItems inflates a card for each item, spreads
 * the cards over the given containers and wires their clicks. Paid items hand the click to the
 * SDK, while organic ones open inside the app through the article host activity or openUrl.
 * initializeTaboola sets up the SDK with the publisher id, the key and an opt-out flag.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taboola.android.api.TBRecommendationItem;
import com.taboola.android.api.TBRecommendationsResponse;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaboolaUtils {
    public static int[] getDetailsColumnsIds() {
        return AdsCommons.TABOOLA_COLUMNS_SMARTPHONE;
    }

    public static int getDetailItemsRowCount() {
        return AdsCommons.TABOOLA_COLUMNS_SMARTPHONE.length;
    }

    /**
     * Fixed number of items asked for per request.
     */
    public static int getDetailItemsRequested() {
        return 10;
    }

    /**
     * Returns null when the response, its placement map, the placement or its item list is
     * missing; otherwise returns a list in the SDK's order, which may be empty.
     */
    public static List<TaboolaItem> getTaboolaItems(TBRecommendationsResponse response, String placement) {
        List<TaboolaItem> taboolaItems = null;
        if (response != null && response.getPlacementsMap() != null && response.getPlacementsMap().get(placement) != null &&
                response.getPlacementsMap().get(placement).getItems() != null) {
            taboolaItems = new ArrayList<>();
            for (TBRecommendationItem tbRecommendationItem : response.getPlacementsMap().get(placement).getItems()) {
                taboolaItems.add(new TaboolaItem(tbRecommendationItem));
            }
        }
        return taboolaItems;
    }

    public static void initializeTaboola(Context context) {
        Map<String, String> taboolaSettings = new HashMap<>();
        // Example: when StatsManager.sCanUseTaboola is false the parameter is "user.opt_out=true".
        taboolaSettings.put("apiParams", "user.opt_out=" + !StatsManager.sCanUseTaboola);
        TaboolaApi.getInstance().init(context, AdsCommons.TABOOLA_PUBLISHER_ID, AdsCommons.TABOOLA_API_KEY, taboolaSettings);
    }

    /**
     * taboolaItems must be non-null, containerIdArray must be non-empty, and each id must resolve
     * to a ViewGroup under holder; nothing happens when activity or holder is null.
     */
    public static void proceedWithTaboolaItems(final Activity activity,
            View holder, int[] containerIdArray, List<TaboolaItem> taboolaItems) {
        if (activity != null && holder != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The containers are emptied first so that rebinding does not stack old cards next to
            // new ones.
            for (int container : containerIdArray) {
                ((ViewGroup) holder.findViewById(container)).removeAllViews();
            }
            int itemIndex = 0;
            for (final TaboolaItem recommendation : taboolaItems) {
                View view = inflater.inflate(R.layout.view_taboola_smartphone_item, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.taboola_image);
                if (!TextUtils.isEmpty(recommendation.getImage())) {
                    Picasso.get().load(recommendation.getImage()).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder);
                }
                ((TextView) view.findViewById(R.id.taboola_title)).setText(recommendation.getTitle());
                ((TextView) view.findViewById(R.id.taboola_source)).setText("Par " + recommendation.getSource());
                // The SDK's own title view is kept in the card but made invisible with transparent
                // text and size zero. It is first detached from any previous parent, because a
                // view that already has a parent cannot be added to another.
                TextView taboolaView = recommendation.getRecommendationItem().getTitleView(activity);
                if (taboolaView.getParent() != null) {
                    ((ViewGroup) taboolaView.getParent()).removeView(taboolaView);
                }
                taboolaView.setTextColor(Color.TRANSPARENT);
                taboolaView.setTextSize(0);
                ((ViewGroup) view.findViewById(R.id.taboola_fake_view)).addView(taboolaView);

                // Organic items show the app logo and hide the sponsor label and the source line.
                if (recommendation.isOrganic()) {
                    view.findViewById(R.id.taboola_app_logo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.taboola_sponsor).setVisibility(View.GONE);
                    view.findViewById(R.id.taboola_source).setVisibility(View.GONE);
                }
                view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity != null) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("ad_provider", "Taboola");
                            params.put("ad_type", recommendation.isOrganic() ? "Recommended" : "Paid");
                            StatsManager.handleStat(activity, StatsConstants.TYPE_AD_CLICKED, params);
                        }
                        // Paid items are handled by the SDK; an organic item without a URL does
                        // nothing beyond the stat.
                        if (!recommendation.isOrganic()) {
                            recommendation.getRecommendationItem().handleClick(activity);
                        } else if (!TextUtils.isEmpty(recommendation.getUrl())) {
                            try {
                                URL url = new URL(recommendation.getUrl());
                                // For the site's own hosts the link is normalised, swapping the
                                // premium host for the www host while keeping the path and port.
                                // It then opens as an in-app article when the activity supports
                                // that.
                                if (url.getHost().contains("news.example")) {
                                    if (TextUtils.isEmpty(url.getProtocol())) {
                                        url = new URL("http", url.getHost(), url.getPort(), url.getFile());
                                    }
                                    if ("premium.news.example".equals(url.getHost())) {
                                        url = new URL(url.getProtocol(), "www.news.example", url.getPort(), url.getFile());
                                    }
                                    if (activity instanceof ArticleFragmentHostActivity) {
                                        ((ArticleFragmentHostActivity) activity).openSingleArticleByUrl(url.toString());
                                    } else {
                                        openUrl(activity, url.toString());
                                    }
                                } else {
                                    // URLs on other hosts, and URLs that fail to parse, get
                                    // tracking parameters appended after & if the URL already has
                                    // a query, or after ? if it does not.
                                    openUrl(activity, recommendation.getUrl() + (recommendation.getUrl().contains("?") ? "&" : "?") + "noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf");
                                }
                            } catch (Exception e) {
                                openUrl(activity, recommendation.getUrl() + (recommendation.getUrl().contains("?") ? "&" : "?") + "noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf");
                            }
                        }
                    }
                });
                ((ViewGroup) holder.findViewById(containerIdArray[itemIndex++ % containerIdArray.length])).addView(view);
            }
        }
    }

    /**
     * Prefers the article host activity's own openUrl. Otherwise it calls openActivity with code
     * 3, the URL and an empty type on an application that implements
     * LeFenbelixApplicationInterface. If neither applies, the URL is not opened.
     */
    private static void openUrl(final Activity activity, String url) {
        if (activity instanceof ArticleFragmentHostActivity) {
            ((ArticleFragmentHostActivity) activity).openUrl(url, null, null);
        } else if (activity != null && activity.getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("type", "");
            ((LeFenbelixApplicationInterface) activity.getApplication()).openActivity(activity, 3, params);
        }
    }
}
