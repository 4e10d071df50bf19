/*
 * Requests the story by sending its url as a JSON variables string, and builds the pager only once
 * a story with at least one slide has arrived. A failure, an empty body or an empty slide list
 * finishes the activity instead. The adapter records live fragments in mPages through
 * instantiateItem and destroyItem. Each page selection then walks mPages so that only the
 * GazetteFragment at that position is marked visible. mGazette stays null until showGazette runs,
 * which is why getCard checks it first.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.GazetteRestClient;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.Gazette;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.helper.GazetteResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.GazetteFragment;
import fr.fentefen.lefigarov3.ui.fragments.StoryAdFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A gazette (story) fetched by its url: one page per slide (GazetteFragment, which asks getCard),
 * then an ad page when ads can be shown. Only the current card is visible; a story that can't be
 * loaded closes the screen.
 */
public class GazetteActivity extends AppCompatActivity {

    private String mGazetteUrl;

    private String mPushTitle;

    private Gazette mGazette;

    /**
     * Live pager fragments keyed by position, kept in step with the adapter's instantiate and
     * destroy calls so visibility can be pushed to them.
     */
    private final SparseArray<Fragment> mPages = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gazette);
        Intent intent = getIntent();
        mGazetteUrl = intent.getStringExtra("gazette_url");
        mPushTitle = intent.getStringExtra("push_title");
        // Push stats go out only on first creation, not again when the activity is recreated from
        // saved state.
        if (savedInstanceState == null && intent.getBooleanExtra("is_from_push", false)) {
            UtilsBase.handlePushStat(this, intent);
        }
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        // The variables are a hand-built JSON object with a single url key holding mGazetteUrl.
        GazetteRestClient.getGazette().getStory(String.format("{\n\"url\": \"%s\"\n}", mGazetteUrl)).enqueue(new Callback<GazetteResponse>() {
            @Override
            public void onResponse(Call<GazetteResponse> call, Response<GazetteResponse> response) {
                // A missing body, data or gazette gives null, which is then handled like a failed
                // load.
                Gazette gazette = response.body() != null && response.body().getData() != null ? response.body().getData().getGazette() : null;
                // An empty story closes the screen just as a failed one does, so showGazette
                // always gets at least one slide.
                if (gazette == null || gazette.getSlides().isEmpty()) {
                    finish();
                } else if (!isDestroyed()) {
                    // Skipped once the activity is destroyed, so a late response never builds
                    // fragments on a dead screen.
                    showGazette(gazette);
                }
            }

            @Override
            public void onFailure(Call<GazetteResponse> call, Throwable t) {
                // On a network or parsing failure the screen is closed.
                finish();
            }
        });
    }

    private void showGazette(Gazette gazette) {
        mGazette = gazette;
        findViewById(R.id.gazette_progress).setVisibility(View.GONE);
        // Captured once, and the ad page sits at index slideCount. Example: 4 slides with ads give
        // 5 pages, with index 4 as the ad.
        final int slideCount = gazette.getSlides().size();
        // Fixed when the adapter is built, so the page count does not change while the story is
        // open.
        final boolean withAd = UtilsBase.canShowAds();
        ViewPager pager = findViewById(R.id.gazette_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position < slideCount) {
                    // A page starts visible only if it is the pager's current item when it is
                    // created; later changes arrive through setFragmentVisible.
                    return GazetteFragment.newInstance(position, position == pager.getCurrentItem(), mPushTitle);
                }
                // Any position at or past slideCount is the ad page.
                return StoryAdFragment.Companion.newInstance();
            }

            @Override
            public int getCount() {
                return withAd ? slideCount + 1 : slideCount;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Recorded so that onPageSelected can reach whatever fragment super returns,
                // whether new or restored.
                mPages.put(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removed before super, so mPages never holds a fragment the adapter has let go.
                mPages.remove(position);
                super.destroyItem(container, position, object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each live story fragment learns whether it is now the selected page; the ad
                // fragment is skipped.
                for (int i = 0; i < mPages.size(); i++) {
                    if (mPages.valueAt(i) instanceof GazetteFragment) {
                        ((GazetteFragment) mPages.valueAt(i)).setFragmentVisible(mPages.keyAt(i) == position);
                    }
                }
                // A slide-change stat with no data, sent before the card view stat for the new
                // position.
                StatsManager.handleStat(GazetteActivity.this, StatsConstants.TYPE_GAZETTE_SLIDE, null);
                sendCardStat(position);
            }
        });
        // The opening card gets its view stat here; page selections send the later ones.
        sendCardStat(0);
    }

    private void sendCardStat(int position) {
        Map<String, Object> data = new HashMap<>();
        // Relies on mGazette, which showGazette sets before any stat is sent.
        data.put("title", mGazette.getHeadline());
        data.put("story_id", mGazette.getId());
        // The zero-based pager index, so the ad page reports slideCount.
        data.put("position", position);
        StatsManager.handleStat(this, StatsConstants.TYPE_GAZETTE_VIEW, data);
    }

    /**
     * The slide shown at this position, or null when the story isn't loaded or has no such slide.
     */
    public GazetteSlide getCard(int position) {
        // Bounds are checked against the slides only, so the ad page index returns null.
        if (mGazette == null || position < 0 || position >= mGazette.getSlides().size()) {
            return null;
        }
        return mGazette.getSlides().get(position);
    }

    public String getGazetteUrl() {
        return mGazetteUrl;
    }
}
