package fr.fentefen.lefigarov3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.Live;
import fr.fentefen.lefigarov3.data.model.SectionInfo;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;

/**
 * Article feeds: worker parameters and what the downloads keep in memory.
 */
public class ArticleCommons {

    // Worker input data keys
    public static final String PARAM_URL = "url";
    public static final String PARAM_RANKING_TYPE = "ranking_type";
    public static final String PARAM_CATEGORY_ID = "category_id";
    public static final String PARAM_TAG = "tag";
    public static final String PARAM_SEARCH = "search";
    public static final String PARAM_PAGE = "page";

    // Type given to the first item of a section when it is a single article (null: keep the server's)
    public static HPItemType FORCED_FIRST_HP_ITEM_TYPE = null;

    // Title views of the daily news notification (layout view_notification_daily)
    public static final int[] GCM_DAILY_TITLES = {R.id.notification_title_1, R.id.notification_title_2, R.id.notification_title_3};

    // Download state of each category
    public static Map<Long, SectionInfo> sSectionInfo = new HashMap<>();
    // Section names by url, filled by the section downloads
    public static Map<String, String> sSectionsNames = new HashMap<>();
    // Push events by topic, from the configuration
    public static Map<String, Event> sEvents = new HashMap<>();

    // Hot tags, from the hot tags download
    public static List<TagFamily> sTagsFamily = new ArrayList<>();

    // Lives in progress, from the lives download
    public static List<Live> sLiveEvents = new ArrayList<>();
    public static boolean sIsThereAnyLive = false;
}
