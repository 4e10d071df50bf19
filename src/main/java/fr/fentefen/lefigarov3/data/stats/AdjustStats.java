package fr.fentefen.lefigarov3.data.stats;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Sends Adjust events, only when the consent allows Adjust (StatsManager.sCanUseAdjust).
 */
public class AdjustStats {

    public static void trackEvent(String eventToken) {
        if (StatsManager.sCanUseAdjust) {
            Adjust.trackEvent(new AdjustEvent(eventToken));
        }
    }

    /**
     * A page event carrying the value used for retargeting (search query, article id or title).
     */
    public static void addAdjustCriteoStat(String eventToken, String value) {
        if (StatsManager.sCanUseAdjust) {
            AdjustEvent event = new AdjustEvent(eventToken);
            event.addCallbackParameter("value", value);
            Adjust.trackEvent(event);
        }
    }
}
