/*
 * Preview for videos played in a web view. It never loads a thumbnail and always shows the
 * placeholder image. On click it records a view stat and opens the item's URL in the web-view
 * video activity. A null item leaves the view unchanged.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.media.R;

public class WebviewVideoView extends VideoPreView {
    public WebviewVideoView(Context context) {
        super(context);
    }


    public WebviewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebviewVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebviewVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setData(BodyItem item, final Article article, final int articleFrom) {
        if(item != null) {
            // The URL is read once at bind time and captured for the listener, so later changes to
            // the item do not affect the click.
            final String url = item.getUrl();
            ImageView imageView = (ImageView) findViewById(R.id.video_image);
            imageView.setImageResource(R.drawable.placeholder);

            // Each bind replaces the previous listener, so a reused view opens only the latest
            // URL.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendStat(article, articleFrom);
                    MediaActivityHelper.openVideoWebViewActivity(getContext(), url);
                }
            });
        }
    }
}
