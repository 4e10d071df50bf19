/*
 * Shows a Dailymotion video thumbnail and opens the Dailymotion player when tapped. setData builds
 * the thumbnail URL by appending the item id to a fixed prefix, shows the placeholder and loads
 * that URL when it is non-empty, then installs a listener that records a view stat and opens the
 * player with the id. A null item leaves the view exactly as it was.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

public class DailyMotionPreView extends VideoPreView {
    private static final String DAILYMOTION_PREVIEW_PREFIX = "http://www.dailymotion.com/thumbnail/video/";

    public DailyMotionPreView(Context context) {
        super(context);
    }

    /**
     * A null or empty id gives "", which makes setData skip the image load; an id "x7abc" gives
     * the prefix followed by "x7abc".
     */
    public static String buildVideoUrl(String id) {
        return !TextUtils.isEmpty(id) ? DAILYMOTION_PREVIEW_PREFIX + id : "";
    }


    public DailyMotionPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyMotionPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DailyMotionPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(BodyItem item, final Article article, final int articleFrom) {
        if(item != null) {
            final String id = item.getId();

            ImageView imageView = (ImageView) findViewById(R.id.video_image);
            // The placeholder goes in first so it stays visible when no thumbnail URL can be
            // built.
            imageView.setImageResource(R.drawable.placeholder);

            String image = buildVideoUrl(id);
            if (!TextUtils.isEmpty(image)) {
                UtilsBase.setImage(imageView, image, true);
            }

            // The listener is installed regardless of whether the id is empty; the id is passed to
            // the player as it is.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article is passed to sendStat as given, without the null check the
                    // Brightcove view makes.
                    sendStat(article, articleFrom);
                    MediaActivityHelper.openDailymotionActivity(getContext(), id);
                }
            });
        }
    }
}
