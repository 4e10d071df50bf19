package fr.fenbelix.pleiads.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watching time, pixel trackers and the pleiads stats (12001 to 12003). A brick is timed while it
 * is marked visible: from startMeasureBrick to stopMeasureBrick, together with its active media.
 */
public class StatsUtils {

    /**
     * Page view (12001) and the page's pixel, once per load.
     */
    public static void sendStat(FragmentActivity activity, Pleiads pleiads) {
        if (activity == null || pleiads == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(pleiads.getId()));
        params.put("name", pleiads.getTitle() != null ? pleiads.getTitle() : "");
        // Full screen page or page shown inside another screen (an article's ad page)
        params.put("source", activity instanceof PleiadsActivity ? "pleiads" : "interstitial");
        StatsManager.handleStat(activity, StatsConstants.TYPE_PLEIADS_VIEW, params);

        if (!TextUtils.isEmpty(pleiads.getPixelTracker())) {
            BaseDownloadService.makePixelTracking(activity, pleiads.getPixelTracker());
        }
    }

    /**
     * Display stat (12002), sent the first time a brick is seen: its number is its rank among the
     * bricks seen.
     */
    static void sendBrickDisplayed(FragmentActivity activity, Pleiads pleiads, Brick brick) {
        if (brick.getBrickNumber() == 0) {
            pleiads.increaseSumOfBricksDisplayed();
            brick.setBrickNumber(pleiads.getSumOfBricksDisplayed());

            Map<String, Object> params = new HashMap<>();
            params.put("block_type", brick.getType().getType());
            params.put("content_id", String.valueOf(brick.getId()));
            params.put("brick_number", brick.getBrickNumber());
            params.put("sum_of_bricks", pleiads.getTotalNumberOfBricks());
            StatsManager.handleStat(activity, StatsConstants.TYPE_PLEIADS_BLOC_DISPLAY, params);
        }

        if (!brick.isWasPixelTracked()) {
            brick.setWasPixelTracked(true);
            if (!TextUtils.isEmpty(brick.getPixelTracker())) {
                BaseDownloadService.makePixelTracking(activity, brick.getPixelTracker());
            }
        }
        sendPixelTracker(activity, getActiveMedia(brick));
    }

    public static void sendPixelTracker(FragmentActivity activity, PleiadsMedia media) {
        if (media != null && !media.isWasPixelTracked()) {
            media.setWasPixelTracked(true);
            if (!TextUtils.isEmpty(media.getPixelTracker())) {
                BaseDownloadService.makePixelTracking(activity, media.getPixelTracker());
            }
        }
    }

    /**
     * Time spent on each brick seen (12003), sent when the page view is destroyed. The page's own
     * time has no stat.
     */
    public static void logGATiming(FragmentActivity activity, Pleiads pleiads) {
        if (activity == null || pleiads == null || pleiads.getBricks() == null) {
            return;
        }

        for (Brick brick : pleiads.getBricks()) {
            if (brick.getBrickNumber() > 0 && brick.getWatchingTime() > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("block_type", brick.getType().getType());
                params.put("content_id", String.valueOf(brick.getId()));
                params.put("time_spent", brick.getWatchingTime());
                params.put("brick_number", brick.getBrickNumber());
                StatsManager.handleStat(activity, StatsConstants.TYPE_PLEIADS_BLOC_TIMESPENT, params);
            }
        }
    }

    /**
     * Opens a watching period for the bricks on screen (at least half of them, or half the screen
     * for tall ones).
     */
    public static void startMeasureTime(int screenHeight, Pleiads pleiads, List<BricksAdapter.ViewHolder> viewHolders) {
        if (pleiads == null || viewHolders == null) {
            return;
        }

        for (BricksAdapter.ViewHolder holder : viewHolders) {
            if (holder.getBrick() != null && ViewUtils.isOnScreen(holder.itemView, screenHeight)) {
                startMeasureBrick(holder.getBrick());
            }
        }
    }

    /**
     * Closes the watching period of every brick on screen.
     */
    public static void stopMeasureTime(Pleiads pleiads) {
        if (pleiads != null && pleiads.getBricks() != null) {
            for (Brick brick : pleiads.getBricks()) {
                stopMeasureBrick(brick);
            }
        }
    }

    static void startMeasureBrick(Brick brick) {
        if (!brick.isVisible()) {
            long now = System.currentTimeMillis();
            brick.setVisible(true);
            brick.setStartWatchingTime(now);

            PleiadsMedia media = getActiveMedia(brick);
            if (media != null) {
                media.setVisible(true);
                media.setStartWatchingTime(now);
            }
        }
    }

    /**
     * Adds the period since the brick's start to its watching time, and likewise for its active
     * media. Does nothing for a brick that is not being timed.
     */
    public static void stopMeasureBrick(Brick brick) {
        if (brick != null && brick.isVisible()) {
            long now = System.currentTimeMillis();
            brick.setVisible(false);
            brick.setWatchingTime(brick.getWatchingTime() + (now - brick.getStartWatchingTime()));

            PleiadsMedia media = getActiveMedia(brick);
            if (media != null && media.isVisible()) {
                media.setVisible(false);
                media.setWatchingTime(media.getWatchingTime() + (now - media.getStartWatchingTime()));
            }
        }
    }

    static PleiadsMedia getActiveMedia(Brick brick) {
        List<PleiadsMedia> medias = brick.getMedias();
        return medias != null && brick.getActiveNestedItem() >= 0 && brick.getActiveNestedItem() < medias.size() ? medias.get(brick.getActiveNestedItem()) : null;
    }
}
