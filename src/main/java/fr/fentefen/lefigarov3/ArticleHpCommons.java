package fr.fentefen.lefigarov3;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Home page (HP) options of this app.
 */
public class ArticleHpCommons {

    public static final boolean HAS_MA_UNE = true;
    public static final boolean MA_UNE_HAS_BACK_KEY = false;

    // Premium articles get the premium mark in the feeds
    public static final boolean HP_CAN_HAVE_PREMIUM = true;
    public static final boolean HP_HAS_BOTTOM_ADS = true;
    public static final boolean HP_HAS_LIVE_CARDS = true;
    public static final boolean HP_HAS_SECTION_INFO = true;
    public static final boolean HP_HAS_SOLID_TOP_BAR = true;
    public static final boolean HP_HAS_TRANSPARENT_STATUS_BAR = false;

    // Feeds that download themselves again when shown and older than 15 minutes
    public static final List<Long> HP_CATEGORIES_SELF_DOWNLOAD = Arrays.asList(GraphQLCategories.MAIN_HP, GraphQLCategories.FLASH_GOLF_NEWS);
    public static final List<Long> HP_CATEGORIES_WITHOUT_BAR = Collections.emptyList();

    // Offered for offline reading before the menu categories
    public static final List<OfflineCategory> OFFLINE_ADDITIONAL_CATEGORIES = Arrays.asList(
            new OfflineCategory(GraphQLCategories.MAIN_HP, "À la une"),
            new OfflineCategory(GraphQLCategories.FLASH_GOLF_NEWS, "Flash actu"));

    public static class OfflineCategory {
        private final long mCategoryId;
        private final String mName;

        OfflineCategory(long categoryId, String name) {
            mCategoryId = categoryId;
            mName = name;
        }

        public long getCategoryId() {
            return mCategoryId;
        }

        public String getName() {
            return mName;
        }
    }
}
