/*
 * Wraps a Taboola recommendation and reads each displayed value by key from its extra data map.
 * Every getter returns null when the map or its key is missing. The wrapped item stays reachable
 * for calls that need the SDK object itself.
 */
package fr.fentefen.lefigarov3.data.model;

import com.taboola.android.api.TBRecommendationItem;

import java.util.Map;

/**
 * One Taboola recommendation, read from the item's extra data.
 */
public class TaboolaItem {

    private final TBRecommendationItem recommendationItem;

    public TaboolaItem(TBRecommendationItem recommendationItem) {
        this.recommendationItem = recommendationItem;
    }

    /**
     * Shared lookup for all the getters; a null map gives null instead of throwing.
     */
    private String getData(String key) {
        Map<String, String> data = recommendationItem.getExtraDataMap();
        return data != null ? data.get(key) : null;
    }

    public String getImage() {
        return getData("thumbnail");
    }

    public String getTitle() {
        return getData("name");
    }

    public String getSource() {
        return getData("branding");
    }

    public String getUrl() {
        return getData("url");
    }

    /**
     * Organic items are the publisher's own articles; the others are sponsored.
     */
    public boolean isOrganic() {
        // The constant comes first, so a missing origin counts as not organic.
        return "organic".equals(getData("origin"));
    }

    public TBRecommendationItem getRecommendationItem() {
        return recommendationItem;
    }
}
