/*
 * Base for gazette slide cards. The constructor inflates the shared card layout. setData lets the
 * subclass fill the content container, then sets up the text layer and the related-article link.
 * Each title or subtitle that gets shown is queued as a typing animation. setViewVisibility starts
 * those animations when the card goes from hidden to visible, and mIsVisible is left for
 * subclasses to read. onStart and onStop do nothing here, and subclasses can override them.
 */
package fr.fentefen.lefigarov3.ui.views.gazette;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.data.model.gazette.ViewAnimationItem;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteText;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteTextLayer;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

/**
 * One gazette (story) slide: the subclass's content under the slide's text layer (title and
 * subtitle, placed by its position and typed in when the card becomes visible) and its "go further"
 * link, which opens the related article.
 */
public abstract class DefaultCardView extends FrameLayout {

    /**
     * Category the related articles are opened in (the single-article screen's default).
     */
    private static final long RELATED_ARTICLE_CATEGORY_ID = 74097L;

    /**
     * Holds the texts that setText filled. Nothing here clears the list.
     */
    private final List<ViewAnimationItem> mAnimations = new ArrayList<>();

    /**
     * Keeps the last value passed to setViewVisibility. FullVideoCardView reads it to decide on
     * playback.
     */
    protected boolean mIsVisible;

    public DefaultCardView(Context context) {
        super(context);
        inflate(context, R.layout.view_gazette_card, this);
    }

    /**
     * Puts the slide's content into the card's content container.
     */
    protected abstract void setContent(ViewGroup content, GazetteSlide slide);

    public void setData(GazetteSlide slide, String pushTitle) {
        // The content is filled before the text layer and link are set up. setContent must have
        // run before any subclass playback state is used.
        setContent((ViewGroup) findViewById(R.id.gazette_content), slide);

        GazetteTextLayer textLayer = slide.getTextLayer();
        if (textLayer != null) {
            LinearLayout layer = findViewById(R.id.gazette_text_layer);
            // TOP and CENTER are matched explicitly; any other position puts the layer at the
            // bottom. The cast expects the layer's parent to be a FrameLayout.
            switch (textLayer.getPositionType()) {
                case TOP:
                    ((LayoutParams) layer.getLayoutParams()).gravity = Gravity.TOP;
                    break;
                case CENTER:
                    ((LayoutParams) layer.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                    break;
                default:
                    ((LayoutParams) layer.getLayoutParams()).gravity = Gravity.BOTTOM;
                    break;
            }
            setText((TextView) findViewById(R.id.gazette_title), textLayer.getTitle());
            setText((TextView) findViewById(R.id.gazette_subtitle), textLayer.getSubtitle());
        }

        // The link is shown only when there is a URL. Without a title, the text the layout gives
        // it stays.
        if (slide.getRelatedArticle() != null && !TextUtils.isEmpty(slide.getRelatedArticle().getUrl())) {
            TextView related = findViewById(R.id.gazette_related);
            related.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(slide.getRelatedArticle().getTitle())) {
                related.setText(slide.getRelatedArticle().getTitle());
            }
            related.setOnClickListener(v -> {
                // If the application context does not implement LeFenbelixApplicationInterface,
                // the click does nothing.
                if (getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("category_id", RELATED_ARTICLE_CATEGORY_ID);
                    data.put("article_url", slide.getRelatedArticle().getUrl());
                    // The map carries the category, the URL and an origin code to openActivity,
                    // whose first argument selects the screen to open.
                    data.put("article_from", 2);
                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 6, data);
                }
            });
        }
    }

    private void setText(TextView view, GazetteText text) {
        // An empty or missing text leaves the view as the layout set it, and it is not animated.
        if (text == null || TextUtils.isEmpty(text.getText())) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text.getText());
        mAnimations.add(new ViewAnimationItem(view, text.getAnimationType()));
    }

    /**
     * A card becoming visible types in its animated texts.
     */
    public void setViewVisibility(boolean isVisible) {
        // Only the change from hidden to visible starts typing, so repeated true calls do not
        // restart it.
        if (isVisible && !mIsVisible) {
            for (ViewAnimationItem item : mAnimations) {
                item.startTyping();
            }
        }
        mIsVisible = isVisible;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
