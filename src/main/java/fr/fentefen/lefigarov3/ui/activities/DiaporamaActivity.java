/*
 * Reads the article from the content provider and finds where the tapped image url sits among its
 * photos. When the url isn't found, it falls back to a one-item list built from the intent's
 * image, legend and credit extras. A ViewPager then pages through mPhotos. On start and on each
 * later page selection, the legend bar is refreshed and a view stat is sent. mPhotos is fixed in
 * onCreate before the adapter is attached, and the adapter, showInfo and the stats all index into
 * it.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.DiaporamaDetailFragment;

/**
 * Slide show of an article's photos (Article.getAllPhotoMedia), opened at the tapped image. A locked
 * article, an article not stored, or openSingleImageActivity show the given image alone. A tap on a
 * slide shows or hides the legend bar.
 */
public class DiaporamaActivity extends AppCompatActivity {

    /**
     * Null when the article is locked, has no id or isn't stored; no slide-show stats are sent
     * then.
     */
    private Article mArticle;

    /**
     * Set in onCreate before the adapter is attached and not changed afterwards.
     */
    private List<PhotoItem> mPhotos;

    private View mInfoView;

    private TextView mLegendView;

    private TextView mCreditView;

    private TextView mCounterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaporama);
        mInfoView = findViewById(R.id.diaporama_info);
        mLegendView = findViewById(R.id.diaporama_legend);
        mCreditView = findViewById(R.id.diaporama_credit);
        mCounterView = findViewById(R.id.diaporama_counter);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("image_url");
        // A locked article is never read from storage, so mArticle stays null and the single-image
        // fallback below is used.
        mArticle = intent.getBooleanExtra("locked", false) ? null : loadArticle(intent.getStringExtra("article_id"));
        mPhotos = mArticle != null ? mArticle.getAllPhotoMedia() : new ArrayList<>();
        int position = 0;
        // Stops at the first photo whose url equals the tapped one; if none matches, position ends
        // equal to the list size.
        while (position < mPhotos.size() && !mPhotos.get(position).getImage().getUrl().equals(imageUrl)) {
            position++;
        }
        // No match, including the empty list when there is no article, so only the intent's image
        // is shown, with zero width and height. Example: 5 photos and no match give position 5,
        // which is replaced by a one-item list at 0.
        if (position == mPhotos.size()) {
            mPhotos = new ArrayList<>();
            mPhotos.add(new PhotoItem(intent.getStringExtra("legend"), intent.getStringExtra("credit"), new Image(imageUrl, 0, 0)));
            position = 0;
        }

        ViewPager pager = findViewById(R.id.diaporama_pager);
        // Only the current fragment reaches the resumed state; pages out of range keep just their
        // saved state.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return DiaporamaDetailFragment.newInstance(mPhotos.get(position).getImage().getUrl());
            }

            @Override
            public int getCount() {
                return mPhotos.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showInfo(position);
                sendImageStat(position);
            }
        });
        // false jumps straight to the tapped photo without a scroll animation.
        pager.setCurrentItem(position, false);
        showInfo(position);
        sendImageStat(position);
    }

    /**
     * Image view stat of an article's slide show (none for a single image).
     */
    private void sendImageStat(int position) {
        // This depends on mArticle, not on the photo count, so the lone fallback image of a stored
        // article whose url wasn't found still sends stats.
        if (mArticle != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            // Sent zero-based and as a string: the third photo gives "2".
            data.put("position", String.valueOf(position));
            StatsManager.handleStat(this, StatsConstants.TYPE_MEDIA_DIAPORAMA_VIEWED, data);
        }
    }

    /**
     * Returns null when no id is given, the query yields no cursor or the cursor has no row;
     * otherwise the article is built from the first row.
     */
    private Article loadArticle(String articleId) {
        if (articleId == null) {
            return null;
        }
        Cursor cursor = getContentResolver().query(ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(articleId), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? Article.Companion.newInstance(cursor) : null;
        } finally {
            // Closed in finally so the cursor is released even if building the article throws.
            cursor.close();
        }
    }

    private void showInfo(int position) {
        PhotoItem photo = mPhotos.get(position);
        // Captions are HTML and rendered through Html.fromHtml; a null or empty caption clears the
        // text.
        mLegendView.setText(TextUtils.isEmpty(photo.getCaption()) ? "" : Html.fromHtml(photo.getCaption()));
        // A null or empty credit clears the text; otherwise surrounding whitespace is trimmed.
        mCreditView.setText(TextUtils.isEmpty(photo.getCredit()) ? "" : photo.getCredit().trim());
        // The counter is one-based: position 0 of 5 photos passes 1 and 5 to the diaporama_counter
        // format.
        mCounterView.setText(getString(R.string.diaporama_counter, position + 1, mPhotos.size()));
    }

    /**
     * Called by DiaporamaDetailFragment when its photo is tapped.
     */
    public void onTap() {
        // Toggles between VISIBLE and GONE; any other state, such as INVISIBLE, becomes VISIBLE.
        mInfoView.setVisibility(mInfoView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
