/*
 * Shows the flash-news list for one category: newInstance stores the category id and name, the
 * first refresh and the loader start in onActivityCreated, and the background worker that fetches
 * pages is scheduled through makeDownload. The worker's results are read back through a
 * CursorLoader, and onLoadFinished turns each cursor into mItems, a mixed list of an optional ad
 * marker, day-header strings, articles and a trailing loading marker. FlashesAdapter renders that
 * shared list, and binding its last row schedules the next page. The error broadcast receiver is
 * created in onActivityCreated, which must come before onStart registers it; onStop unregisters
 * it.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLFlashesWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;

public class SingleFlashFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Marker strings stored in mItems; getItemViewType tells them apart from day headers by
     * equality.
     */
    private static final String AD_TAG = "AD";
    private static final String LOADING_TAG = "LOADING";
    public static final FastDateFormat HOUR_FORMAT = FastDateFormat.getInstance("HH:mm");
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("EEEE d MMMM", Locale.FRANCE);

    /**
     * Both arrays are indexed by the article priority value, so that value must be 0, 1 or 2.
     */
    public static final int[] TITLE_COLOR = {R.color.flash_normal, R.color.flash_hot, R.color.flash_very_hot};
    public static final int[] TITLE_FONT = {R.font.sourcesanspro_regular, R.font.sourcesanspro_regular, R.font.sourcesanspro_semibold};

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FlashesAdapter mAdapter;
    /**
     * Set when the last row is bound and a page is requested; cleared only when a loaded cursor
     * has at least one row.
     */
    private boolean mIsLoading = false;
    /**
     * Guards against loading an ad more than once into the same ad view; cleared when an ad starts
     * loading, set again for a new ad view or after hideAd.
     */
    private boolean mCanLoadAd = true;
    /**
     * Rows shown by the adapter, in order: AD_TAG first for non-premium users, then day-header
     * strings and ArticleBase items, then LOADING_TAG while more pages may exist.
     */
    private List<Object> mItems = new ArrayList<>();

    private BroadcastReceiver mFeedbackReceiver;

    private long mFlashCategoryId;
    private String mFlashCategoryName;

    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    /**
     * Sets the size to the first entry of the user's chosen font-size row plus changeOf, so -2
     * gives article rows and -6 gives date headers a size relative to the setting.
     */
    private static void changeFontSize(TextView textView, int changeOf) {
        final int textFontSize = UtilsBase.getFontSizeIndex(textView.getContext());

        textView.setTextSize(CommonsBase.FONT_SIZES[textFontSize][0] + changeOf);
    }

    /**
     * Offsets the category id so each category gets its own loader id, e.g. category 12 uses
     * loader 6012.
     */
    private int getLoaderId() {
        return (int)mFlashCategoryId + 6000;
    }

    /**
     * The placeholder shimmers only while the fragment is started and the placeholder is visible;
     * every other case stops it, so onStop always ends the animation.
     */
    private void handleShimmerAnimation() {
        //Handle shimmer
        if (getView() != null) {
            if (mIsFragmentStarted && getView().findViewById(R.id.hp_placeholder).getVisibility() == View.VISIBLE) {
                ((ShimmerFrameLayout)getView().findViewById(R.id.hp_placeholder)).startShimmer();
            } else {
                ((ShimmerFrameLayout)getView().findViewById(R.id.hp_placeholder)).stopShimmer();
            }
        }
    }

    /**
     * Removes the ad row only if it sits at index 0, and re-allows ad loading so a later ad view
     * can try again.
     */
    private void hideAd() {
        if (mItems.size() > 0 && mItems.get(0).equals(AD_TAG)) {
            mItems.remove(0);
            mAdapter.notifyItemRemoved(0);
            mCanLoadAd = true;
        }
    }

    /**
     * Integer division: 398 items give 399/20 = 19 (not loaded), 399 items give 400/20 = 20
     * (loaded), so paging stops at about 400 rows.
     */
    private boolean isFullyLoaded() {
        return ((mItems.size() + 1) / 20) >= 20;
    }

    /**
     * Does nothing once the fragment is detached or has no view, and hides any earlier error
     * message before scheduling the fetch for the given page.
     */
    private void makeDownload(int currentCount) {
        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        getView().findViewById(R.id.hp_error_occured).setVisibility(View.GONE);

        GraphQLFlashesWorker.Companion.scheduleWork(currentCount, mFlashCategoryId);
    }

    /**
     * The argument keys here must match those read in restoreState.
     */
    public static SingleFlashFragment newInstance(long categoryId, String title) {
        final SingleFlashFragment singleFlashFragment = new SingleFlashFragment();
        final Bundle bundle = new Bundle();

        bundle.putLong("category_id", categoryId);
        bundle.putString("name", title);

        singleFlashFragment.setArguments(bundle);

        return singleFlashFragment;
    }

    /**
     * margin is the usable width: screen width minus the activity margin on both sides.
     */
    private void proceedWithAd(View view) {
        final int margin = UtilsBase.getScreenWidth(getLifecycleActivity()) - getResources().getDimensionPixelSize(R.dimen.activity_margin) * 2;

        if (view.findViewById(R.id.premium_info) != null) {
            view.findViewById(R.id.premium_info).setVisibility(View.GONE);

            // Scales the premium view to that width, e.g. 984 px usable over 300 dp at density 3
            // (900 px) gives a factor of about 1.09.
            float resizeFactor = margin / (float) UtilsBase.dpToPx(getLifecycleActivity(), CommonsBase.sIsTabletVersion ? 320 : 300);

            view.findViewById(R.id.premium_info).setScaleX(resizeFactor);
            view.findViewById(R.id.premium_info).setScaleY(resizeFactor);
        }

        // The callback passed to AdsManager shows the premium and ad views and wires the backfill
        // click when the premium view exists; otherwise it drops the ad row.
        AdsManager.initializeAndLoadAd(getLifecycleActivity(), view, AdsUtils.getAdsBlocId(AdsUtils.getDefaultAdsId(), 1),
                1, null,
                "http://www.dailynews.example/", () -> {
                    if (view.findViewById(R.id.premium_info) != null) {
                        view.findViewById(R.id.premium_info).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.combined_ads_banner).setVisibility(View.VISIBLE);

                        view.findViewById(R.id.premium_backfill_clickable).setOnClickListener(v -> {
                            if (getLifecycleActivity() != null && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                                final Map<String, Object> data = new HashMap<>();
                                data.put("location", 5);
                                data.put("url", "https://www.dailynews.example/flash-actu");

                                ((LeFenbelixApplicationInterface)getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 15, data);
                            }
                        });
                    } else {
                        //If ads are not fully loaded then display nothing
                        hideAd();
                    }
                }, mLifecycleAdHandler, null);
    }

    /**
     * Static so it can bind a flash row outside this fragment too. Clicks are wired only when the
     * activity's application implements LeFenbelixApplicationInterface.
     */
    public static void proceedWithFlashArticle(final Activity activity, final View view, final ArticleBase mArticle, final long flashCategoryId) {
        ((TextView)view.findViewById(R.id.hour)).setText(HOUR_FORMAT.format(new Date(mArticle.getCreatedTimestamp())));
        ((TextView)view.findViewById(R.id.title)).setText(Html.fromHtml(mArticle.getTitle() + ((mArticle.isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM) ? "\u00a0<font color=#e9b528>\u0498</font>" : "")));
        // Article rows use a font size two steps below the user's chosen size.
        changeFontSize((TextView)view.findViewById(R.id.title), -2);
        changeFontSize((TextView)view.findViewById(R.id.hour), -2);

        //Change colors
        int color = UtilsBase.getColor(view.getContext().getResources(), TITLE_COLOR[mArticle.getPriority().getValue()]);
        // Read articles keep their priority colour at alpha 128, about half opacity.
        if (mArticle.isRead()) {
            color = UtilsBase.getAlphaColour(128, color);
        }

        // The same priority index picks the font, so only the highest priority is drawn semibold.
        final Typeface font = ResourcesCompat.getFont(view.getContext(), TITLE_FONT[mArticle.getPriority().getValue()]);

        ((TextView)view.findViewById(R.id.hour)).setTextColor(color);
        ((TextView)view.findViewById(R.id.hour)).setTypeface(font);
        ((TextView)view.findViewById(R.id.title)).setTextColor(color);
        ((TextView)view.findViewById(R.id.title)).setTypeface(font);

        //Click on item
        if (activity != null && activity.getApplication() instanceof LeFenbelixApplicationInterface) {
            // The article list for the section is read from the database at click time, not at
            // bind time, so it reflects the latest rows.
            view.findViewById(R.id.main_view).setOnClickListener(v -> {
                final Map<String, Object> mData = new HashMap<>();
                mData.put("category_id", flashCategoryId);
                mData.put("article_id", mArticle.getId());
                mData.put("articles", ArticleDirectDatabase.getArticleToOpenFromSection(view.getContext(), flashCategoryId));
                mData.put("article_from", 1);

                ((LeFenbelixApplicationInterface)activity.getApplication()).openActivity(view.getContext(), 4, mData);
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Refresh shows the placeholder again before requesting the first page.
        getView().findViewById(R.id.hp_button_refresh).setOnClickListener(v -> {
            if (getView() != null) {
                getView().findViewById(R.id.hp_placeholder).setVisibility(View.VISIBLE);
            }

            makeDownload(0);
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        mAdapter = new FlashesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Assigned here, before any refresh or load result, because onLoadFinished uses it to stop
        // the refresh spinner.
        mSwipeRefreshLayout = getView().findViewById(R.id.srl_main);

        //Load data
        makeDownload(0);

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            //Stats Flash Refresh Screen
            final Map<String, Object> mapStats = new HashMap<>();
            mapStats.put("graphql_id", "");
            mapStats.put("title", mFlashCategoryName);
            mapStats.put("url", "");
            mapStats.put("is_flash", true);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_P2R, mapStats);

            makeDownload(0);
        });

        // Shows the error view only for error broadcasts carrying this fragment's category id; a
        // missing extra reads as -1.
        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("hp_download_error")) {
                    if (intent.getLongExtra("category_id", -1) == mFlashCategoryId) {
                        if (getView() != null) {
                            getView().findViewById(R.id.hp_error_occured).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };

        // Starts or reconnects to this category's cursor loader; results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Rows are sorted by the position column, which sets the display order.
        if (id == getLoaderId()) {
            return new CursorLoader(getLifecycleActivity(), ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(mFlashCategoryId), null, null, null, "position");
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewContent = inflater.inflate(R.layout.fragment_flash_single, container, false);

        mRecyclerView = viewContent.findViewById(R.id.recycler);

        return viewContent;
    }


    @Override
    public void onDestroyView() {
        mLifecycleAdHandler.destroy();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("hp_download_error");

        // Registered here and unregistered in onStop, so errors are only shown while the fragment
        // is started.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(mFeedbackReceiver, filter);

        mLifecycleAdHandler.resume();

        handleShimmerAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(mFeedbackReceiver);

        mLifecycleAdHandler.pause();

        handleShimmerAnimation();
    }

    @Override
    protected void populateArguments(Bundle args) {

        restoreState(args);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // A missing id reads as 0, which gives loader id 6000.
        mFlashCategoryId = savedInstanceState.getLong("category_id", 0);
        mFlashCategoryName = savedInstanceState.getString("name");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putLong("category_id", mFlashCategoryId);
        outState.putString("name", mFlashCategoryName);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ignores other loaders and closed or null cursors; for an empty cursor the list is still
        // cleared and the adapter refreshed.
        if (loader.getId() == getLoaderId() && data != null && !data.isClosed()) {
            mItems.clear();

            if (data.moveToFirst()) {
                mIsLoading = false;

                getView().findViewById(R.id.hp_error_occured).setVisibility(View.GONE);
                getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);

                // The ad marker always takes index 0, which hideAd and the padding rule in the
                // adapter rely on.
                if (!UtilsBase.isPremium()) {
                    mItems.add(AD_TAG);
                }

                //Diff between dates
                long date = UtilsBase.getTimeMillisOfStartDay(System.currentTimeMillis(), 0);

                // date starts at the start of today; an article outside the day that begins at
                // date (date to date plus one day) gets a header first, then date moves to that
                // article's day, so later articles of the same day add no header.
                while(!data.isAfterLast()) {
                    final HPItem article = HPItem.Companion.newInstance(data);
                    if (article != null && article.getArticle() != null) {
                        final ArticleBase mArticle = article.getArticle();

                        if (mArticle.getCreatedTimestamp() < date || mArticle.getCreatedTimestamp() > TimeUnit.DAYS.toMillis(1L) + date) {
                            // E.g. an article from yesterday gets the localized yesterday string;
                            // older days get a French full date such as a weekday, day and month.
                            if (UtilsBase.getTimeMillisOfStartDay(mArticle.getCreatedTimestamp(), 0) == UtilsBase.getTimeMillisOfStartDay(System.currentTimeMillis(), -1)) {
                                mItems.add(getString(R.string.flash_yesterday));
                            } else {
                                mItems.add(DATE_FORMAT.format(new Date(mArticle.getCreatedTimestamp())));
                            }

                            date = UtilsBase.getTimeMillisOfStartDay(mArticle.getCreatedTimestamp(), 0);
                        }

                        mItems.add(mArticle);
                    }

                    data.moveToNext();
                }

                // The loading row stays at the end until paging stops; binding it triggers the
                // next page request.
                if (!isFullyLoaded()) {
                    mItems.add(LOADING_TAG);
                }
            }

            // Ends pull-to-refresh even when the cursor had no rows.
            mSwipeRefreshLayout.setRefreshing(false);

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Adapter over the fragment's mItems; it has no data of its own and reads the list on every
     * call.
     */
    private class FlashesAdapter extends RecyclerView.Adapter<FlashesAdapter.ViewHolder> {

        private static final int CARD_TYPE_NORMAL = 1;
        private static final int CARD_TYPE_DAY = 2;
        private static final int CARD_TYPE_LOADING = 3;
        private static final int CARD_TYPE_AD = 4;

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Anything that is not an article or one of the two markers is treated as a day-header
         * string.
         */
        @Override
        public int getItemViewType(int position) {
            if (mItems.get(position) instanceof ArticleBase) {
                return CARD_TYPE_NORMAL;
            } else if (mItems.get(position).equals(AD_TAG)) {
                return CARD_TYPE_AD;
            } else if (mItems.get(position).equals(LOADING_TAG)) {
                return CARD_TYPE_LOADING;
            }

            return CARD_TYPE_DAY;
        }

        @Override
        public void onBindViewHolder(FlashesAdapter.ViewHolder holder, int position) {
            final View view = holder.itemView;

            switch (getItemViewType(position)) {
                case CARD_TYPE_NORMAL: {
                    SingleFlashFragment.proceedWithFlashArticle(getLifecycleActivity(), view, (ArticleBase)mItems.get(position), SingleFlashFragment.this.mFlashCategoryId);

                    //Reduce margin
                    View mainView = view.findViewById(R.id.main_view);
                    // The first article row gets the larger top padding: index 0 for premium
                    // users, index 1 when the ad occupies index 0.
                    if (position == 0 || (position == 1 && !UtilsBase.isPremium())) {
                        view.findViewById(R.id.main_view).setPadding(mainView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.activity_margin), mainView.getPaddingRight(), mainView.getPaddingBottom());
                    } else {
                        view.findViewById(R.id.main_view).setPadding(mainView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.default_items_padding), mainView.getPaddingRight(), mainView.getPaddingBottom());
                    }
                } break;
                case CARD_TYPE_DAY: {
                    ((TextView)view.findViewById(R.id.title)).setText((String)mItems.get(position));
                    SingleFlashFragment.changeFontSize((TextView)view.findViewById(R.id.title), -6);
                } break;
                case CARD_TYPE_AD: {
                    // Loads an ad only once for each new ad view, even if the row is bound again.
                    if (SingleFlashFragment.this.mCanLoadAd) {
                        SingleFlashFragment.this.mCanLoadAd = false;

                        proceedWithAd(holder.itemView);
                    }
                } break;
                case CARD_TYPE_LOADING: {

                } break;
            }

            //Load more data
            if (position == mItems.size() - 1 && !isFullyLoaded() && !mIsLoading) {
                // Page number from the bound position, e.g. the last row at position 39 requests
                // page (39 + 1) / 20 = 2; mIsLoading blocks repeat requests until a cursor
                // arrives.
                mIsLoading = true;

                final int currentPage = (position + 1) / 20;
                SingleFlashFragment.this.makeDownload(currentPage);

                // Pages 0 and 1 send no scroll stat.
                if (currentPage > 1) {
                    final Map<String, Object> mapStats = new HashMap<>();
                    mapStats.put("value", "flash_" + currentPage);
                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SCROLL_TO_LOAD_MORE, mapStats);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case CARD_TYPE_NORMAL:
                // Unknown view types fall back to the article card.
                default: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_new_flash, parent, false);
                } break;
                case CARD_TYPE_DAY: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_new_flash_date, parent, false);
                } break;
                case CARD_TYPE_AD: {
                    // A freshly inflated ad view is empty, so ad loading is allowed again.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_combined_ads_small, parent, false);

                    //New ad view, an ad can be loaded into it
                    mCanLoadAd = true;
                } break;
                case CARD_TYPE_LOADING: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_spinner_view, parent, false);
                    final ProgressBar progressBar = view.findViewById(R.id.spinner);

                    // Multiplying by black and adding the grey tints the spinner a flat grey.
                    final LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFF000000, UtilsBase.getColor(getResources(), R.color.primary_grey_color3));
                    progressBar.getIndeterminateDrawable().setColorFilter(lightingColorFilter);

                } break;
            }

            return new FlashesAdapter.ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
