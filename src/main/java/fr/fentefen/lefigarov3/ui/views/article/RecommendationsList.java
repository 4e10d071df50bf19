/*
 * Vertical list of an article's recommended links, one inflated row each. The click listener is
 * kept in a field: setting it updates existing rows, and rows added later get it, so the two
 * methods can be called in either order. The click listener can read the Link from the clicked
 * row's tag.
 */
package fr.fentefen.lefigarov3.ui.views.article;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Link;

/**
 * The article's recommended links, one row each. Every row carries its Link as tag and calls the
 * listener given by setOnRecommendationClickListener.
 */
public class RecommendationsList extends LinearLayout {

    private View.OnClickListener mOnRecommendationClickListener;

    public RecommendationsList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecommendationsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnRecommendationClickListener(View.OnClickListener listener) {
        mOnRecommendationClickListener = listener;
        // Rows already present get the new listener. A null listener removes their click handling.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * Replaces the rows with the article's recommended links; links without title or url are left
     * out.
     */
    public void addArticles(Article article) {
        // The old rows are removed first, so a null article or null list leaves the view empty.
        removeAllViews();
        if (article == null || article.getRecommendedArticles() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Link link : article.getRecommendedArticles()) {
            if (link == null || TextUtils.isEmpty(link.getTitle()) || TextUtils.isEmpty(link.getUrl())) {
                continue;
            }
            View row = inflater.inflate(R.layout.view_recommendation_single, this, false);
            ((TextView) row.findViewById(R.id.recommendation_title)).setText(Html.fromHtml(link.getTitle()));
            row.setTag(link);
            // If no listener has been set yet, this is null until setOnRecommendationClickListener
            // sets one.
            row.setOnClickListener(mOnRecommendationClickListener);
            addView(row);
        }
    }
}
