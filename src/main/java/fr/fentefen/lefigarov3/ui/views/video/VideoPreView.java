/*
 * Abstract base for the video preview views: each constructor inflates the shared preview layout
 * into this RelativeLayout, so subclasses can look up the image and time views right after
 * construction. sendStat records a video-viewed event for an article, and subclasses call it from
 * their click listeners before opening a player. setData is the binding entry point every subclass
 * must provide.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.media.R;

import java.util.HashMap;
import java.util.Map;

public abstract class VideoPreView extends RelativeLayout {
    public VideoPreView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout.
        RelativeLayout.inflate(context, R.layout.view_video_preview, this);
    }

    protected void sendStat(Article article, int articleFrom) {
        Map<String, Object> params = new HashMap<>();
        // The stat parameters carry only the article, under the "article" key, and go to
        // StatsManager with the video-viewed type.
        params.put("article", article);
        StatsManager.handleStat(getContext(), StatsConstants.TYPE_MEDIA_VIDEO_VIEWED, params);
    }

    public VideoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, so this constructor
     * can be used only there.
     */
    @TargetApi(21)
    public VideoPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Binds one body item to the view, replacing whatever the view showed before.
     */
    public abstract void setData(BodyItem bodyItem, Article article, int articleFrom);
}
