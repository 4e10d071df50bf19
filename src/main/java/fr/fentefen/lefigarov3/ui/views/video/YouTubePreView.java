/*
 * Shows a YouTube video thumbnail and opens the YouTube player when tapped. setData formats the
 * thumbnail URL from the item id, shows the placeholder while UtilsBase loads that URL, and
 * installs a listener that records a view stat and then opens the player with the same id. A null
 * item leaves the view unchanged.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

public class YouTubePreView extends VideoPreView {
    /**
     * The single %s is replaced by the video id.
     */
    public static final String YOUTUBE_IMAGE_URL = "http://img.youtube.com/vi/%s/0.jpg";

    public YouTubePreView(Context context) {
        super(context);
    }

    public static String buildVideoUrl(String id) {
        return String.format(YOUTUBE_IMAGE_URL, id);
    }

    public YouTubePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YouTubePreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setData(BodyItem item, final Article article, final int articleFrom) {
        if(item != null) {
            final String id = item.getId();

            ImageView imageView = (ImageView) findViewById(R.id.video_image);
            // The placeholder is shown until the remote thumbnail replaces it.
            imageView.setImageResource(R.drawable.placeholder);

            UtilsBase.setImage(imageView, buildVideoUrl(id), true);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stat is recorded before the player opens, with the article passed as
                    // given.
                    sendStat(article, articleFrom);
                    MediaActivityHelper.openYouTubeActivity(getContext(), id);
                }
            });
        }
    }
}
