/*
 * Shows one article inside an article activity. A CursorLoader reads the article row by id, or by
 * URL after a background worker is scheduled to fetch it, and onLoadFinished turns each new
 * Article into views through a fixed sequence of proceedWith and process helpers. Visibility,
 * reported by the host through setFragmentVisible, gates statistics, app indexing and the Taboola
 * request. onStart, onStop and onDestroyView drive the ad handler, embedded web views and the
 * countdown timer. Fields such as mArticle, mCrossLinks and mTaboolaItems cache data so later
 * calls redraw without new requests, and most buttons funnel into onClick by view id.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.taboola.android.api.TBPlacementRequest;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TBRecommendationsRequest;
import com.taboola.android.api.TBRecommendationsResponse;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.model.OtherApps;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.Author;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLink;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.Link;
import fr.fentefen.lefigarov3.data.model.graphql.MediaType;
import fr.fentefen.lefigarov3.data.model.graphql.helper.CrossLinkResourceResponse;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.utils.MediaUtils;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.RowLayout;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;
import fr.fentefen.lefigarov3.ui.views.article.RecommendationsList;
import fr.fentefen.lefigarov3.ui.views.video.DailyMotionPreView;
import fr.fentefen.lefigarov3.ui.views.video.YouTubePreView;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.QCMUtils;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Several paths cast the host activity straight to ArticleActivity: favourites, the
 * current-position check, the pending-removal check and live auto-open. The fragment therefore
 * only works hosted there, while other paths first check for ArticleFragmentHostActivity or the
 * application interface. As LoaderCallbacks it receives article rows, as OnClickListener it
 * handles most buttons by view id, and as the Taboola callback it receives recommendation results
 * asynchronously.
 */
public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility, TBRecommendationRequestCallback {

    /**
     * Both patterns quote their literal words so only the time and date fields are substituted.
     * getFormattedDate uses the short one for timestamps from today, so 14:05 today reads "à
     * 14:05", while other days also get the day, month and year after "le".
     */
    private final static FastDateFormat BASIC_FORMAT = FastDateFormat.getInstance("'à' HH:mm");
    private final static FastDateFormat FULL_FORMAT = FastDateFormat.getInstance("'le' dd/MM/yyyy 'à' HH:mm");
    /**
     * Latest article read from the loader, and null until the first usable row arrives, which is
     * why almost every helper returns early on null. It is replaced only when the loader delivers
     * an article not equal to the current one.
     */
    private Article mArticle;
    /**
     * Origin code from the arguments, passed unchanged to ArticleBodyBuilder and to every
     * diaporama screen opened from the header image.
     */
    private int mArticleFrom;
    private int mArticlePositionType;
    /**
     * Article id from the arguments. When it is non-empty, the id loader is used and the download
     * worker is not scheduled at start; it is also the id marked fully read at the end of the
     * article.
     */
    private String mId;
    /**
     * Article URL, used as the loader key only when mId is empty. The open-web-view button also
     * opens it directly with tracking parameters appended.
     */
    private String mUrl;
    /**
     * Category the article was opened from, -1 when the argument is absent. The refresh button
     * does nothing unless it is positive, the value 74100 blanks every ad id in onLoadFinished,
     * and the flash categories can hide the comment button.
     */
    private long mOriginalCategory;
    /**
     * Pager position from the arguments. It forms the id loader's id and is compared with
     * ArticleActivity's current position to decide whether this page marks itself visible after
     * loading.
     */
    private int mPosition;
    /**
     * Re-arms the article-seen statistic. It is set true in onStart and whenever the page is
     * hidden, and cleared by sendStat once the statistic goes out, so each visible session reports
     * it at most once.
     */
    private boolean mCanSendStat;
    private NestedScrollView mScrollView;
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
    private View mBottomOfArticle;
    /**
     * Ad id handed to the diaporama screen and the body builder. Each render resets it, then fills
     * it only when ads in diaporamas are enabled and the category does not blank ads.
     */
    private String mSmartDiaporamaId;
    /**
     * Taboola thumbnail width in pixels, recomputed by setDimensionsData in onStart and on
     * configuration change. The request asks for a height of this width divided by 1.7.
     */
    private int mTaboolaImageWidth;
    /**
     * Whether the host reports this page as the one on screen. The seen statistic, the Taboola
     * fetch and scroll tracking all require it.
     */
    private boolean mIsFragmentVisible;
    /**
     * Posts the countdown runnable. The no-argument Handler binds to the looper of the thread that
     * constructs the fragment, so ticks run there.
     */
    Handler mTimerHandler = new Handler();

    /**
     * Refreshes the half-price countdown text once a second by reposting itself, and stops
     * rescheduling once the view is gone. onStop and possiblyStartHalfSubscriptionFragment remove
     * pending posts, so a restart does not leave a second chain running.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                setCountDown();
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    private boolean mAutoWebViewWasOpened = false;
    /**
     * Items from the last successful Taboola response, null until one arrives. They are reused
     * when the page is shown again or rotated, so no new request is made.
     */
    private List<TaboolaItem> mTaboolaItems = null;
    /**
     * Cross links fetched for this fragment. Only a non-empty response fills the list, and while
     * it is non-empty proceedWithCrossLinkCall draws from it instead of calling the server again.
     */
    private List<CrossLink> mCrossLinks = new ArrayList<>();
    /**
     * Set before the first Taboola request is sent. Later loadTaboola calls only redraw whatever
     * is in mTaboolaItems.
     */
    private boolean mTaboolaWasCalled = false;
    /**
     * Set once the end of the article has been seen in the current visible session.
     * setFragmentVisible(true) resets it, so reaching the end again after returning to the page
     * counts again.
     */
    private boolean mBottomStatWasSent = false;
    /**
     * Owns the ad banners of this page. It is resumed in onStart, paused in onStop, destroyed with
     * the view, and asked to drop existing banners before each body rebuild.
     */
    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();
    /**
     * One flag per reading milestone, where index i stands for (i+1)*25 percent. Once set, a
     * milestone is not reported again for this fragment instance, because visibility changes do
     * not reset these flags.
     */
    private boolean[] mScrollProgress = new boolean[3];

    /*** Essential Constructors and Methods           ***/
    public static ArticleFragment newInstance(String id, String res, int buttonNum, int articlesFrom, long originalCategory, int articlePositionType) {
        // Stores every argument under the keys that populateArguments and saveState also use.
        // Renaming a key in one place only would make it read back as null, 0 or the default.
        ArticleFragment f = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("article_id", id);
        args.putString("url", res);
        args.putInt("position", buttonNum);
        args.putInt("articles_from", articlesFrom);
        args.putLong("original_category", originalCategory);
        args.putInt("article_position_type", articlePositionType);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void populateArguments(Bundle savedInstanceState) {
        // Reads the keys written by newInstance and saveState. A missing category becomes -1 and a
        // missing position type 0, the other ints fall back to 0 and the strings to null.
        mPosition = savedInstanceState.getInt("position");
        mId = savedInstanceState.getString("article_id");
        mUrl = savedInstanceState.getString("url");
        mOriginalCategory = savedInstanceState.getLong("original_category", -1L);
        mArticlePositionType = savedInstanceState.getInt("article_position_type", 0);
        mArticleFrom = savedInstanceState.getInt("articles_from");
    }

    @Override
    protected void saveState(Bundle outState) {
        // Writes the same six keys populateArguments reads. After recreation, restoreState
        // therefore rebuilds the same mPosition and mUrl, and so the same loader ids.
        outState.putString("article_id", mId);
        outState.putString("url", mUrl);
        outState.putLong("original_category", mOriginalCategory);
        outState.putInt("article_position_type", mArticlePositionType);
        outState.putInt("position", mPosition);
        outState.putInt("articles_from", mArticleFrom);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        populateArguments(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width or orientation may have changed, so the Taboola thumbnail width and the
        // header image aspect ratio are recomputed. Once a request has been made, loadTaboola then
        // only redraws the cached items with the new layout.
        setDimensionsData();
        if (mArticle != null) {
            loadTaboola();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Attaches the recommendation click listener as soon as the view exists.
        // processRecommendedArticles sets it again when it fills the list.
        super.onViewCreated(view, savedInstanceState);
        ((RecommendationsList) view.findViewById(R.id.recommendations_list)).setOnRecommendationClickListener(mOnRecommendationClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved state and neither an id nor a URL there is nothing to load, so no loader
        // starts and the page keeps its initial layout with the progress view.
        if(savedInstanceState == null && TextUtils.isEmpty(mId) && TextUtils.isEmpty(mUrl)){
            return;
        }

        // The id path only reads the local database. An existing loader is restarted rather than
        // reused, so it runs a fresh query instead of redelivering its cached cursor.
        if (!TextUtils.isEmpty(mId)) {
            Loader loader = LoaderManager.getInstance(this).getLoader(getLoaderId());
            if (loader != null) {
                LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
            }
            else {
                LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
            }
        }
        else {
            // Without an id, the article is fetched by URL: the worker is scheduled, and the URL
            // loader queries the provider for that URL's row. Restart versus init follows the same
            // rule as the id branch.
            GraphQLArticleWorker.Companion.scheduleWork(mUrl, mId, false);
            Loader loader = LoaderManager.getInstance(this).getLoader(getUrlLoaderId());
            if (loader != null) {
                LoaderManager.getInstance(this).restartLoader(getUrlLoaderId(), null, this);
            }
            else {
                LoaderManager.getInstance(this).initLoader(getUrlLoaderId(), null, this);
            }
        }
    }

    @Override
    public void setFragmentVisible(boolean fragmentVisible) {
        mIsFragmentVisible = fragmentVisible;
        if (fragmentVisible) {
            // Becoming visible starts a new session: the end-of-article statistic is re-armed, the
            // indexing action starts, and Taboola is requested or redrawn. The seen statistic is
            // then sent if mCanSendStat and a loaded article allow it.
            mBottomStatWasSent = false;
            startIndexing();
            loadTaboola();
            sendStat();
        } else {
            // Hiding re-arms the seen statistic for the next showing and ends the indexing action
            // started on show. It does not touch the end-of-article flag, which the next show
            // resets.
            mCanSendStat = true;
            stopIndexing();
        }
    }

    /*** Getters                           ***/
    public LifecycleAdHandler getNativeAdHandler() {
        return mLifecycleAdHandler;
    }

    /*** Fragment lifecycle          ***/
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and routes every toolbar, more-menu and hotel button to onClick. The
        // refresh and open-web-view buttons are wired here too, before any article exists.
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);

        rootView.findViewById(R.id.article_more_background).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_close).setOnClickListener(this);
        rootView.findViewById(R.id.article_new_more).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_report_layout).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_font_layout).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_nigh_layout).setOnClickListener(this);
        rootView.findViewById(R.id.article_new_share).setOnClickListener(this);
        rootView.findViewById(R.id.article_new_favourite).setOnClickListener(this);
        rootView.findViewById(R.id.article_new_comment).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_author_layout).setOnClickListener(this);
        rootView.findViewById(R.id.author_subscribe_clickable).setOnClickListener(this);
        rootView.findViewById(R.id.article_back_button).setOnClickListener(this);
        rootView.findViewById(R.id.article_comment_button_text).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_reservation_close).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_pop_up_close).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_grade_info).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_bottom_booking).setOnClickListener(this);

        rootView.findViewById(R.id.article_button_refresh).setOnClickListener(this);
        rootView.findViewById(R.id.article_button_open_webview).setOnClickListener(this);

        mScrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        // The listener is kept in a field because onDestroyView must pass the same object to
        // removeOnScrollChangedListener to unregister it.
        mScrollView.getViewTreeObserver()
                .addOnScrollChangedListener(mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Tracking needs a loaded article and a visible page. It stops entirely
                        // once the end has been reached in this session, so milestones are only
                        // checked before that point.
                        if (mScrollView == null || mBottomOfArticle == null || mArticle == null || mBottomStatWasSent || !mIsFragmentVisible) {
                            return;
                        }
                        Rect scrollBounds = new Rect();
                        mScrollView.getHitRect(scrollBounds);

                        // All values are pixels: height is the screen height, scroll the distance
                        // scrolled, and position the top of the end-of-article marker within the
                        // scroll content.
                        int height = UtilsBase.getScreenHeight(getLifecycleActivity());
                        int scroll = mScrollView.getScrollY();
                        int position = mBottomOfArticle.getTop();
                        // Reading progress is reported once at 25%, 50% and 75%
                        for(int i = 0; i < mScrollProgress.length; i++){
                            if(!mScrollProgress[i]){
                                // Integer form of scroll >= (i+1)*25% of (position - height), the
                                // scroll needed to bring the marker to the screen bottom. Example:
                                // height 2000 and position 10000 need 8000 px, so the 25% mark
                                // fires at scroll 2000, since 100*2000 + 25*2000 = 250000 >=
                                // 25*10000.
                                if((100*scroll + (i+1)*25*height) >= ((i+1)*25*position)){
                                    mScrollProgress[i] = true;
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("article", mArticle);
                                    data.put("value", (i+1)*25);
                                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_SCROLL_PROGRESS, data);
                                }
                            }
                        }
                        // getLocalVisibleRect is true once any part of the marker is on screen.
                        // The flag set first stops both this block and all milestone checks for
                        // the rest of the session.
                        if (mBottomOfArticle.getLocalVisibleRect(scrollBounds)) {
                            mBottomStatWasSent = true;
                            Map<String, Object> data = new HashMap<>();
                            data.put("article", mArticle);
                            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_SCROLL_TO_END, data);
                            // Besides the statistic, the article is marked fully read in the
                            // database, and a favourite article that reaches its end is reported
                            // to ArticleActivity.
                            ArticleDatabaseService.makeFullyReadArticle(getLifecycleActivity(), mId);
                            if (getView() != null && getView().findViewById(R.id.article_new_favourite).isSelected()) {
                                if (getLifecycleActivity() != null && getLifecycleActivity() instanceof ArticleActivity) {
                                    ((ArticleActivity) getLifecycleActivity()).favouriteArticleWasFullyRead();
                                }
                            }
                        }
                    }
                });
        // Assigned after the listener is registered. The listener ignores scrolls until this field
        // and mArticle are both set.
        mBottomOfArticle = rootView.findViewById(R.id.layout_change_colour2);

        // When the build flag is on, articles opened from any of the five flash categories start
        // with the tab bar comment button hidden.
        if(ArticleDetailsCommons.DIFFERENT_TREAT_FLASH && (mOriginalCategory == GraphQLCategories.FLASH_ECO || mOriginalCategory == GraphQLCategories.FLASH_NEWS ||
                mOriginalCategory == GraphQLCategories.FLASH_SPORT || mOriginalCategory == GraphQLCategories.FLASH_GOLF_NEWS || mOriginalCategory == GraphQLCategories.FLASH_GOLF_SPORT)){
            rootView.findViewById(R.id.article_new_comment).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-arms the seen statistic and recomputes sizes before sendStat. sendStat
        // still sends nothing until an article is loaded and the page is visible.
        mCanSendStat = true;
        setDimensionsData();
        sendStat();

        // Ads and embedded web views in the body follow the fragment's start and stop. The integer
        // passed to handleWebViewLifecycle selects the state: onStart passes 1, onStop 2 and
        // onDestroyView and each re-render 3.
        mLifecycleAdHandler.resume();
        handleWebViewLifecycle(1);

        // Restarts the countdown for premium articles, because onStop removed it.
        possiblyStartHalfSubscriptionFragment();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pausing ads and web views mirrors onStart. The countdown is cancelled so it does not
        // tick while the fragment is stopped.
        mLifecycleAdHandler.pause();
        handleWebViewLifecycle(2);

        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    @Override
    public void onDestroyView() {
        // Ending visibility first closes the indexing action while mArticle is still available.
        // Then the scroll listener is unregistered before the view reference is dropped.
        setFragmentVisible(false);
        if (mScrollView != null && mScrollChangedListener != null) {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        }
        mScrollChangedListener = null;
        mScrollView = null;
        // Web views in the body are released and the ad handler destroyed before the superclass
        // tears the view down.
        handleWebViewLifecycle(3);

        mLifecycleAdHandler.destroy();
        super.onDestroyView();
    }

    /*** Private     ***/
    private void startIndexing(){
        // Starts an app-indexing view action for the article. It does nothing until getAction can
        // build one, which needs a loaded article.
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).start(action);
        }
    }

    private void stopIndexing(){
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).end(action);
        }
    }

    private Action getAction(){
        // An action needs both a title and a URL. The title is stored as plain text, with its HTML
        // markup removed through Html.fromHtml.
        if(mArticle != null && !TextUtils.isEmpty(mArticle.getTitle()) && !TextUtils.isEmpty(mArticle.getUrl())) {
            return new Action.Builder("ViewAction")
                    .setObject(Html.fromHtml(mArticle.getTitle()).toString(),
                            mArticle.getUrl()).build();
        }
        return null;
    }

    private void setDimensionsData() {
        int width = UtilsBase.getScreenWidth(getLifecycleActivity()) - 2*getResources().getDimensionPixelSize(R.dimen.activity_margin);
        // Usable width is split into getDetailItemsRowCount columns separated by padding, then
        // halved. Example: a 1080 px screen with 48 px margins, 24 px padding and 2 columns gives
        // (984 + 24) / 2 - 24 = 480, halved to 240.
        mTaboolaImageWidth = (int)((width + getResources().getDimension(R.dimen.default_items_padding))/TaboolaUtils.getDetailItemsRowCount() - getResources().getDimension(R.dimen.default_items_padding))/2;
        // The thumbnail width is computed even before the view exists, so onStart can size Taboola
        // thumbnails; only the header image needs the view.
        if (getView() == null) {
            return;
        }

        // The header image uses an aspect ratio of 3.0 in landscape and 1.77 in portrait, set
        // directly on its existing percent layout params.
        if (UtilsBase.isLandscapeOrientation(getLifecycleActivity())) {
            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.container_top_photo).findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = 3.0f;
        }
        else {
            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.container_top_photo).findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = 1.77f;
        }
    }

    private void sendStat() {
        // The seen statistic needs a visible page, an armed flag, and a loaded article with a
        // positive creation time. It is called from onStart, setFragmentVisible and
        // onLoadFinished, and the first call that finds all conditions true sends it.
        if (mIsFragmentVisible && mCanSendStat && mArticle != null && mArticle.getCreatedTimestamp() > 0) {
            mCanSendStat = false;
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_SEEN, data);
        }
    }

    private void setCountDown() {
        // Shows the time left in the special offer as computed by UtilsBase. It is called once
        // when the half-price block appears, then every second by mTimerRunnable.
        if (getView() == null) {
            return;
        }
        ((TextView) getView().findViewById(R.id.restriction_block_half_price_count_down)).setText(UtilsBase.getTimeRemainingOfSpecialOffer());
    }

    private void handleWebViewLifecycle(int lifecycleState) {
        // Applies the lifecycle state to the web views inside the dynamic body container, and is
        // skipped when no view exists.
        if (getView() != null) {
            UtilsBase.handleWebviewLifecycle((ViewGroup) getView().findViewById(R.id.container_dynamic_content), lifecycleState);
        }
    }

    /*** Main Data processing          ***/
    public void showSnackMessage(String message) {
        if (getView() == null) {
            return;
        }
        // Shows the snackbar inside the container, anchored to the bottom bar, and does nothing
        // without a view.
        UtilsBase.showNewSnack(getLifecycleActivity(), getView().findViewById(R.id.container), R.id.view_article_bottom_bar, 0, message);
    }

    private void processRecommendedArticles() {
        if (getView() == null) {
            return;
        }

        // The list is hidden when there are no recommended links, and always for hotel articles,
        // which list recommendations in their own hotel section.
        if (mArticle.getRecommendedArticles() == null || mArticle.getRecommendedArticles().size() <= 0 || mArticle.getType() == ArticleType.HOTEL) {
            getView().findViewById(R.id.recommendations_list).setVisibility(View.GONE);
            return;
        }

        // addArticles receives the whole article. The click listener set here opens each link's
        // URL through the host application.
        RecommendationsList recommendationsList = (RecommendationsList) getView().findViewById(R.id.recommendations_list);
        recommendationsList.setOnRecommendationClickListener(mOnRecommendationClickListener);
        recommendationsList.addArticles(mArticle);
        recommendationsList.setVisibility(View.VISIBLE);
    }

    private void setToolbar() {
        if (getView() == null || mArticle == null) {
            return;
        }

        // The top subscribe banner shows to users who cannot read restricted content, when the
        // configured value is not -1 and either the article is premium or the value is 1. Example:
        // 0 shows it only on premium articles, 1 on all articles, and -1 never.
        if (CommonsBase.sConfiguration.getDisplaySubscribeTop() != -1 && (mArticle.isPremium() || CommonsBase.sConfiguration.getDisplaySubscribeTop() == 1) && !UtilsBase.canShowRestrictedContent()) {
            getView().findViewById(R.id.article_subscribe_top_layout).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.article_subscribe_top))
                    .setText(UtilsBase.isHalfSubscriptionOfferEnable() ? R.string.article_restriction_half_top_button : R.string.article_subscribe_top_button);
                    getView().findViewById(R.id.article_subscribe_top).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads mArticle when tapped, so it reports and opens the
                            // article shown at that moment, adding the churn offer only when one
                            // exists.
                            Map<String, Object> data = new HashMap<>();
                            data.put("article", mArticle);
                            if(UtilsBase.getChurnOffer() != null){
                                data.put("churn_offer", UtilsBase.getChurnOffer());
                            }
                            StatsManager.handleStat(getLifecycleActivity(), 20006, data);
                            Map<String, Object> urlParams = new HashMap<>();
                            urlParams.put("location", 9);
                            urlParams.put("article_title", mArticle.getTitle());
                            urlParams.put("url", mArticle.getUrl());

                            ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 15, urlParams);
                        }
                    });
        }
        else {
            getView().findViewById(R.id.article_subscribe_top_layout).setVisibility(View.GONE);
        }

        // The placeholder under the toolbar appears only for articles whose download had issues.
        if (!mArticle.getHadIssuesDuringDownloading()) {
            getView().findViewById(R.id.article_subscribe_top_placeholder).setVisibility(View.GONE);
        }
        else {
            getView().findViewById(R.id.article_subscribe_top_placeholder).setVisibility(View.VISIBLE);
        }

        // The subscriber badge shows for premium users only while article restriction is on.
        if (CommonsBase.sIsArticleRestricted && UtilsBase.isPremium()) {
            getView().findViewById(R.id.article_subscriber_top_layout).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.article_subscriber_top_layout).setVisibility(View.GONE);
        }

        ((TextView)getView().findViewById(R.id.article_more_font_option)).setText(getResources().getStringArray(R.array.article_more_font)[UtilsBase.getFontSizeIndex(getLifecycleActivity())]);
        ((Switch)getView().findViewById(R.id.article_more_nigh_switch)).setChecked(getResources().getBoolean(R.bool.is_night));

        // The bottom bar replaces its placeholder only once setToolbar runs, which happens near
        // the end of onLoadFinished for each new article.
        getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.view_article_bottom_bar_placeholder).setVisibility(View.GONE);
    }

    private void processRestrictionBlock() {
        if (getView() == null) {
            return;
        }

        // A premium article the user cannot read gets the fading overlay plus either the
        // half-price block or the standard block. All other articles hide both blocks and the
        // overlay.
        if (mArticle.isPremium() && !UtilsBase.canShowRestrictedContent()) {
            getView().findViewById(R.id.fading_bottom).setVisibility(View.VISIBLE);
            // Half-price variant: the standard block is hidden and the countdown filled once. The
            // login line appears only for logged-out users.
            if (UtilsBase.isHalfSubscriptionOfferEnable()) {
                getView().findViewById(R.id.restriction_block).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.VISIBLE);
                setCountDown();
                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.restriction_block_half_price_login).setVisibility(View.GONE);
                }
                else {
                    getView().findViewById(R.id.restriction_block_half_price_login).setVisibility(View.VISIBLE);
                    String connectText = getString(R.string.article_restriction_half_login);
                    ((TextView) getView().findViewById(R.id.restriction_block_half_price_login)).setText(Html.fromHtml(connectText));
                    // Only the logged-out branch attaches the login action; logged-in users simply
                    // get the line hidden.
                    getView().findViewById(R.id.restriction_block_half_price_login).setOnClickListener(view -> {
                        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            StatsManager.handleStat(getLifecycleActivity(), 14003, null);
                            BaseActivityHelper.openLoginWebViewActivity(getLifecycleActivity(), 0, 3);
                        }
                    });
                }

                // Subscribe needs the host to be an ArticleFragmentHostActivity and a loaded
                // article. It records the article and any churn offer, then opens screen 15 with
                // location 1 and the article title and URL.
                getView().findViewById(R.id.restriction_block_half_price_subscribe).setOnClickListener(view -> {
                    if (getLifecycleActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("article", mArticle);
                        if(UtilsBase.getChurnOffer() != null){
                            data.put("churn_offer", UtilsBase.getChurnOffer());
                        }
                        StatsManager.handleStat(getLifecycleActivity(), 14007, data);
                        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            Map<String, Object> urlParams = new HashMap<>();
                            urlParams.put("location", 1);
                            urlParams.put("article_title", mArticle.getTitle());
                            urlParams.put("url", mArticle.getUrl());

                            ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 15, urlParams);
                        }
                    }
                });

            } else {
                // Standard variant: the same login rule with its own row, plus a create-account
                // button that opens the same screen with location 1 and records the article
                // without a churn offer.
                getView().findViewById(R.id.restriction_block).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.GONE);
                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.login_button_connect_layout).setVisibility(View.GONE);
                }
                else {
                    getView().findViewById(R.id.login_button_connect_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.login_button_connect).setOnClickListener(view -> {
                        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            StatsManager.handleStat(getLifecycleActivity(), 14003, null);
                            BaseActivityHelper.openLoginWebViewActivity(getLifecycleActivity(), 0, 3);
                        }
                    });
                }
                getView().findViewById(R.id.premium_create_account).setOnClickListener(view -> {
                    if (getLifecycleActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("article", mArticle);
                        StatsManager.handleStat(getLifecycleActivity(), 14002, data);
                        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            Map<String, Object> urlParams = new HashMap<>();
                            urlParams.put("location", 1);
                            urlParams.put("article_title", mArticle.getTitle());
                            urlParams.put("url", mArticle.getUrl());
                            ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 15, urlParams);
                        }
                    }
                });
            }
        } else {
            // Free articles, and readers allowed restricted content, hide both blocks and the
            // overlay.
            getView().findViewById(R.id.restriction_block).setVisibility(View.GONE);
            getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.GONE);
            getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mOnRecommendationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each recommendation view carries its Link as the view tag. The click records a
            // cross-link statistic and opens screen 17 with that link's URL.
            final Link tag = (Link)view.getTag();
            if (getLifecycleActivity() != null && getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_CROSS_CLICK, null);
                Map<String, Object> urlParams = new HashMap<>();
                urlParams.put("url", tag.getUrl());
                ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 17, urlParams);
            }
        }
    };

    public void handleReportMistakeClick(String comment) {
        // Reporting a mistake needs a logged-in user. Otherwise the login web view opens and the
        // method returns without opening the report.
        if (mArticle == null) {
            return;
        }
        if (CommonsBase.sUser == null) {
            BaseActivityHelper.openLoginWebViewActivity(getLifecycleActivity(), LoginWebViewFragment.TYPE_LOGIN, 4);
            return;
        }

        // The report screen is opened by the host with the article and the optional comment;
        // onClick always passes null.
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
            ((ArticleFragmentHostActivity) getLifecycleActivity()).openReportMistake(mArticle, comment);
        }
    }

    private void handleRead(String usedPlace) {
        if (getView() == null || mArticle == null) {
            return;
        }

        // The favourite button's selected state is the source of truth: it is flipped first, and
        // the new state decides between add and remove. Index 0 of the pop-up strings is shown on
        // add and 1 on remove.
        Boolean isAddAction = !getView().findViewById(R.id.article_new_favourite).isSelected();
        getView().findViewById(R.id.article_new_favourite).setSelected(isAddAction);

        handleFavourite(isAddAction, usedPlace);
        showSnackMessage(getString(ArticleDetailsCommons.FAVOURITES_POP_UP_BODY[isAddAction ? 0 : 1]));
    }

    private void handleFavourite(boolean isAddAction, String usedPlace) {
        // Only articles with both an id and a title reach ArticleActivity's handleFavourite.
        // usedPlace, "tabbar" from onClick, is kept only in the statistic.
        if (mArticle != null && !TextUtils.isEmpty(mArticle.getId()) && !TextUtils.isEmpty(mArticle.getTitle())) {
            ((ArticleActivity) getLifecycleActivity()).handleFavourite(isAddAction,mArticle.getId());
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            data.put("is_subsribe", isAddAction);
            data.put("location", usedPlace);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_FAVOURITE, data);
        }
    }

    private String getFormattedDate(long timestamp) {
        // Timestamps are milliseconds, as Date expects. UtilsBase.isTodayDate chooses between the
        // time-only and the full format.
        if (UtilsBase.isTodayDate(timestamp)) {
            return BASIC_FORMAT.format(new Date(timestamp));
        }
        return FULL_FORMAT.format(new Date(timestamp));
    }

    private void handleAuthor(boolean isSaveOnly, String usedPlace) {
        if (getView() == null){
            return;
        }

        // Without an article author, both subscribe controls are hidden in the else branch below.
        Author author = null;
        if (mArticle != null && mArticle.getAuthor() != null) {
            author = mArticle.getAuthor();
        }

        if (author != null) {
            boolean isNew;
            // isSaveOnly only restores the saved state, where the author counts as subscribed when
            // the author preference file holds the author's id. Otherwise the new state is the
            // opposite of the more-menu switch, so either control toggles it.
            if (isSaveOnly) {
                isNew = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.author_save_new", 0).contains(author.getId());
            }
            else {
                isNew = !((Switch)getView().findViewById(R.id.article_more_author_switch)).isChecked();
            }

            // The inline button and the more-menu row always show the same state, so both are
            // updated together. requestLayout asks the icon to remeasure after its selected state
            // changes.
            getView().findViewById(R.id.author_subscribe_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.article_more_author_layout).setVisibility(View.VISIBLE);

            ((Switch)getView().findViewById(R.id.article_more_author_switch)).setChecked(isNew);
            getView().findViewById(R.id.author_subscribe_clickable).setSelected(isNew);
            getView().findViewById(R.id.author_subscribe_layout).setSelected(isNew);
            getView().findViewById(R.id.author_subscribe_gfx).setSelected(isNew);
            getView().findViewById(R.id.author_subscribe_gfx).requestLayout();
            getView().findViewById(R.id.author_subscribe_text).setSelected(isNew);
            // A subscribed author shows the remove label in both places, an unsubscribed one the
            // add label.
            if (isNew) {
                ((TextView)getView().findViewById(R.id.author_subscribe_text)).setText(R.string.author_button_remove);
                ((TextView)getView().findViewById(R.id.article_more_author_text)).setText(R.string.author_button_remove);
            }
            else {
                ((TextView)getView().findViewById(R.id.author_subscribe_text)).setText(R.string.author_button_add);
                ((TextView)getView().findViewById(R.id.article_more_author_text)).setText(R.string.author_button_add);
            }

            // Only a real toggle records the statistic, stores or removes the author id with its
            // name, shows a snack and changes the push subscription. commit writes the preference
            // synchronously.
            if (!isSaveOnly) {
                Map<String, Object> data = new HashMap<>();
                data.put("author_name", author.getName());
                data.put("is_subsribe", isNew);
                data.put("location", usedPlace);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_AUTHOR_SUBSCRIBE, data);

                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.author_save_new", 0).edit();

                if (isNew) {
                    editor.putString(author.getId(), author.getName()).commit();
                    showSnackMessage(getString(R.string.authour_added_info, author.getName()));
                }
                else {
                    editor.remove(author.getId()).commit();
                    showSnackMessage(getString(R.string.authour_removed_info, author.getName()));
                }

                // The push topic is the author prefix followed by the author id. It is subscribed
                // when isNew is true and unsubscribed otherwise.
                BaseDownloadService.subscribePush(getLifecycleActivity(), CommonsBase.GCM_PREFIX_AUTHORS + author.getId(), isNew);
            }
        }
        else {
            getView().findViewById(R.id.author_subscribe_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.article_more_author_layout).setVisibility(View.GONE);
        }
    }

    /*** AD HANDLES ***/
    private void loadTaboola() {
        // Taboola needs a loaded, visible article with body parts or of recipe or poll type, a
        // view, network, the feature enabled in configuration, and an article that allows the
        // sponsored widget.
        if (mArticle != null && mIsFragmentVisible &&
                (mArticle.getParts() != null && mArticle.getParts().size() > 0 || mArticle.getType() == ArticleType.RECIPE || mArticle.getType() == ArticleType.POLL) && getView() != null && UtilsBase.isNetworkAvailable(getLifecycleActivity())
                && CommonsBase.sConfiguration.isTaboolaEnable() && mArticle.canShowSponsoredWidget()) {
            // The request is made once per fragment instance. Later calls, such as after rotation
            // or when the page is shown again, redraw the cached items instead.
            if (!mTaboolaWasCalled) {
                mTaboolaWasCalled = true;
                TBPlacementRequest tbPlacementRequest = new TBPlacementRequest("Below Article App Feed Thumbnails X", TaboolaUtils.getDetailItemsRequested());
                // Thumbnail height is width / 1.7, truncated by the int cast; a width of 240 px
                // gives 141 px.
                tbPlacementRequest = tbPlacementRequest.setThumbnailSize(mTaboolaImageWidth, (int) (mTaboolaImageWidth/1.7f)).setTargetType("mix");
                TBRecommendationsRequest recommendationsRequest = new TBRecommendationsRequest(mArticle.getUrl(), "text");
                recommendationsRequest.addPlacementRequest(tbPlacementRequest);
                // Results arrive asynchronously in onRecommendationsFetched or
                // onRecommendationsFailed, and the request is keyed by the article URL. The
                // Taboola logo is wired to the attribution handler only on this first call.
                TaboolaApi.getInstance().fetchRecommendations(recommendationsRequest, this);
                getView().findViewById(R.id.taboola_logo).setOnClickListener(this);
            }
            else {
                proceedWithTaboolaRecommendationsSuccess();
            }
        }
    }

    /*** Article data/widget fill                          ***/
    private void proceedWithTags() {
        // Tags are built only when the SHOW_TAGS flag is on. Configuration chooses whether the
        // container sits before or after the bottom ads.
        if (getView() == null || mArticle == null || !ArticleDetailsCommons.SHOW_TAGS){
            return;
        }

        ViewGroup tagContainer = (ViewGroup) getView().findViewById(CommonsBase.sConfiguration.isArticleTagsAfterBottomAds() ? R.id.tags_after_bottom_ads : R.id.tags_before_bottom_ads);
        ViewGroup tagLayout = (RowLayout) tagContainer.findViewById(R.id.row_layout);
        // Old chips are cleared because this runs again for each new article version.
        tagLayout.removeAllViews();
        tagContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
        List<String> tags = mArticle.getTags();
        // Recipes show their related categories under a recipe header instead of the article tags.
        if (mArticle.getType() == ArticleType.RECIPE) {
            ((TextView) tagContainer.findViewById(R.id.tags_header)).setText(R.string.recipes_tags_header);
            tags = mArticle.getRecipe().getRelatedCategories();
        }

        if (tags != null) {
            for (final String tag : tags) {
                View view = inflater.inflate(R.layout.view_tag_single, null);
                ((TextView) view.findViewById(R.id.tag)).setText(tag);
                // A tag opens the tag search screen with its label. Recipe tags also pass a source
                // domain and the RE7 ranking and record a recipe statistic, while other tags pass
                // null for both.
                view.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_LINK_RECIPE, null);
                            }
                            Map<String, Object> urlParams = new HashMap<>();
                            urlParams.put("category_id", GraphQLCategories.SEARCH_TAG);
                            urlParams.put("source", mArticle.getType() == ArticleType.RECIPE ? "madame.lefigaro.fr" : null);
                            urlParams.put("type_ranking", mArticle.getType() == ArticleType.RECIPE ? "RE7" : null);
                            urlParams.put("label", tag);
                            ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 9, urlParams);
                        }
                    }
                });
                tagLayout.addView(view);
            }
        }

        // Non-recipe articles also get a chip for their main label. It opens the uncategorized
        // listing by the main section's URL with NEWS ranking.
        if (!TextUtils.isEmpty(mArticle.getMainLabel())) {
            if (mArticle.getType() != ArticleType.RECIPE) {
                View view = inflater.inflate(R.layout.view_tag_single, null);
                ((TextView) view.findViewById(R.id.tag)).setText(mArticle.getMainLabel());
                view.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            Map<String, Object> urlParams = new HashMap<>();
                            urlParams.put("category_id", GraphQLCategories.UNCATEGORIZED);
                            urlParams.put("label", mArticle.getMainLabel());
                            urlParams.put("url", mArticle.getMainSection().getUrl());
                            urlParams.put("type_ranking", "NEWS");
                            ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 9, urlParams);
                        }
                    }
                });
                tagLayout.addView(view);
            }
        }

        // If neither tags nor a main label produced a chip, the container made visible above is
        // hidden again.
        if (tagLayout.getChildCount() == 0) {
            tagContainer.setVisibility(View.GONE);
        }
    }

    private void proceedWithHotTags() {
        if (getView() == null || mArticle == null) {
            return;
        }
        // Hot tags need loaded tag families and at least one article tag.
        if (ArticleCommons.sTagsFamily == null || ArticleCommons.sTagsFamily.size() <= 0 || mArticle.getTags().size() <= 0) {
            return;
        }

        // Article tags are lowercased and empty ones skipped, so the matching below ignores case.
        List<String> tags = new ArrayList<>();
        for (String elem : mArticle.getTags()) {
            if (TextUtils.isEmpty(elem)) {
                continue;
            }
            tags.add(elem.toLowerCase());
        }
        TagFamily importantTopics= null;
        // Every tag of every family whose lowercased name is among the article tags goes into one
        // synthetic family, in family order.
        for (TagFamily elem : ArticleCommons.sTagsFamily) {
            for (Tag tag : elem.getTags()) {
                if (tag == null || TextUtils.isEmpty(tag.getName())) {
                    continue;
                }
                if (tags.contains(tag.getName().toLowerCase())) {
                    if (importantTopics == null) {
                        importantTopics = new TagFamily();
                    }
                    importantTopics.addTag(tag);
                }
            }
        }

        // No match hides the whole hot tags section.
        if (importantTopics == null) {
            getView().findViewById(R.id.hot_tags_section).setVisibility(View.GONE);
            return;
        }

        getView().findViewById(R.id.hot_tags_section).setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
        View subscriptionsLayout = getView().findViewById(R.id.hot_tags_layout);
        RowLayout layout = (RowLayout) subscriptionsLayout.findViewById(R.id.family_tag_layout);
        layout.removeAllViews();

        // At most four hot tags are drawn at first. Example: six matches draw four now.
        for (int i = 0; i < importantTopics.getTags().size() && i < 4; i++) {
            handleSingleHotTag(inflater, layout, importantTopics.getTags().get(i));
        }

        // With more than four matches, the more button clears the row, redraws every matched tag,
        // then hides itself; six matches become six chips after the tap.
        if (importantTopics.getTags().size() > 4) {
            final TagFamily finalGooglePlayFamily = importantTopics;
            subscriptionsLayout.findViewById(R.id.hot_tags_more).setVisibility(View.VISIBLE);
            subscriptionsLayout.findViewById(R.id.hot_tags_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscriptionsLayout.findViewById(R.id.hot_tags_more).setVisibility(View.GONE);
                    layout.removeAllViews();

                    LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                    for (int i = 0; i < finalGooglePlayFamily.getTags().size(); i++) {
                        handleSingleHotTag(inflater, layout, finalGooglePlayFamily.getTags().get(i));
                    }
                }
            });
        }
    }

    private void proceedWithPartner() {
        if (getView() != null) {
            // Partner sections are hidden for articles without a partner and for hotel articles,
            // which use the partner label in their booking section instead.
            if (getView() == null || mArticle == null || mArticle.getPartner() == null || mArticle.getType() == ArticleType.HOTEL) {
                getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.partner_top_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.GONE);
                return;
            }

            // Top section: the text and the logo are shown independently. The logo opens the
            // partner link in a browser only when a link is set.
            if (mArticle.getPartner().isSomethingForTop()) {
                getView().findViewById(R.id.partner_top_layout).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mArticle.getPartner().getTopText())) {
                    getView().findViewById(R.id.partner_top).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.partner_top)).setText(mArticle.getPartner().getTopText());
                }
                else {
                    getView().findViewById(R.id.partner_top).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mArticle.getPartner().getImageUrl())) {
                    UtilsBase.setImage(((ImageView)getView().findViewById(R.id.partner_image)), UtilsBase.buildImageUrl(mArticle.getPartner().getImageUrl(), 0, getResources().getDimensionPixelSize(R.dimen.article_partner_logo_height), false, true, false),false);
                    if (!TextUtils.isEmpty(mArticle.getPartner().getLinkUrl())) {
                        getView().findViewById(R.id.partner_image).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UtilsBase.openBrowser(getLifecycleActivity(), mArticle.getPartner().getLinkUrl());
                            }
                        });
                    }
                }
            }
            else {
                getView().findViewById(R.id.partner_top_layout).setVisibility(View.GONE);
            }

            // The bottom text and the label above the title each show only when non-empty. The
            // label is formatted into the partner header string.
            if (!TextUtils.isEmpty(mArticle.getPartner().getBottomText())) {
                getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.partner_bottom)).setText(mArticle.getPartner().getBottomText());
            }
            else {
                getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mArticle.getPartner().getLabel())) {
                getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.partner_above_title)).setText(getString(R.string.partner_top_header, mArticle.getPartner().getLabel()));
            }
            else {
                getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.GONE);
            }
        }
    }

    private void proceedWithPoll(){
        if (getView() == null) {
            return;
        }
        // QCMUtils fills the poll section from the article's poll; articles without one hide the
        // section.
        if(mArticle != null && mArticle.getPoll() != null) {
            getView().findViewById(R.id.poll_section).setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
            QCMUtils.proceedWithQCM(inflater, getView().findViewById(R.id.poll_section), mArticle.getPoll(), false);
        }else{
            getView().findViewById(R.id.poll_section).setVisibility(View.GONE);
        }
    }

    private void proceedWithComments() {
        if (getView() == null || mArticle == null) {
            return;
        }
        // Both the tab bar comment button and the in-article comment button follow the article's
        // comment permission.
        if (!mArticle.isCommentAllowed()) {
            getView().findViewById(R.id.article_new_comment).setVisibility(View.GONE);
            getView().findViewById(R.id.article_comment_button).setVisibility(View.GONE);
        }
        else {
            getView().findViewById(R.id.article_new_comment).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.article_comment_button).setVisibility(View.VISIBLE);
        }
    }

    private void proceedWithHotel() {
        if (getLifecycleActivity() == null || getView() == null || mArticle == null) {
            return;
        }

        // The hotel layout applies only to hotel articles that carry hotel data. Every other
        // article hides the hotel parts and shows the more button.
        if (mArticle.getType() == ArticleType.HOTEL && mArticle.getHotel() != null) {
            final Hotel hotel = mArticle.getHotel();
            if (!TextUtils.isEmpty(hotel.getName())) {
                getView().findViewById(R.id.hotel_name).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.hotel_name)).setText(hotel.getName());
            }
            else {
                getView().findViewById(R.id.hotel_name).setVisibility(View.GONE);
            }

            String score = hotel.getScore();
            if (!TextUtils.isEmpty(score)) {
                getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.hotel_top_score)).setText(score);
            }
            else {
                getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.GONE);
            }

            // The booking bar appears when there is a booking URL or a phone number, and then
            // takes the place of the more button.
            if ((hotel.getBookingLink() != null && !TextUtils.isEmpty(hotel.getBookingLink().getUrl())) || !TextUtils.isEmpty(hotel.getBookingPhone())) {
                getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.article_new_more).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(hotel.getBookingPhone())) {
                    getView().findViewById(R.id.hotel_reservation_phone_layout).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.hotel_reservation_phone)).setText(hotel.getBookingPhone());
                    // Tapping the phone row records stat 16002 and opens the dialer with the
                    // number prefilled through a tel: URI. ACTION_DIAL leaves placing the call to
                    // the user.
                    getView().findViewById(R.id.hotel_reservation_phone_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("article", mArticle);
                            StatsManager.handleStat(getLifecycleActivity(), 16002, data);

                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + hotel.getBookingPhone()));
                            getLifecycleActivity().startActivity(intent);
                        }
                    });
                }
                else {
                    getView().findViewById(R.id.hotel_reservation_phone_layout).setVisibility(View.GONE);
                }

                // The reservation note names the partner label when there is one.
                if (mArticle.getPartner() != null && !TextUtils.isEmpty(mArticle.getPartner().getLabel())) {
                    getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.hotel_reservation_info)).setText(getResources().getString(R.string.hotel_reservation_info, mArticle.getPartner().getLabel()));
                }
                else {
                    getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.GONE);
                }

                // The booking button opens the URL in a browser after recording stat 16003. Its
                // text is replaced by the link title when one is set.
                if (hotel.getBookingLink() != null && !TextUtils.isEmpty(hotel.getBookingLink().getUrl())) {
                    getView().findViewById(R.id.hotel_reservation_button_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.hotel_reservation_button_clickable).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("article", mArticle);
                            StatsManager.handleStat(getLifecycleActivity(), 16003, data);
                            UtilsBase.openBrowser(getLifecycleActivity(), hotel.getBookingLink().getUrl());
                        }
                    });
                    if (!TextUtils.isEmpty(hotel.getBookingLink().getTitle())) {
                        ((TextView)getView().findViewById(R.id.hotel_reservation_button)).setText(hotel.getBookingLink().getTitle());
                    }
                }
                else {
                    getView().findViewById(R.id.hotel_reservation_button_layout).setVisibility(View.GONE);
                }
            }
            else {
                getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.article_new_more).setVisibility(View.VISIBLE);
            }

            // Recommended hotels are rebuilt from scratch each time, and links missing a title or
            // URL are skipped.
            if (mArticle.getRecommendedArticles() != null && mArticle.getRecommendedArticles().size() > 0) {
                getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                ViewGroup container = (ViewGroup) getView().findViewById(R.id.hotel_recommended_items);
                container.removeAllViews();
                // i is 1 only until the first row is added, so only the first displayed row hides
                // its separator. Skipped links do not consume it.
                int i = 1;
                for (final Link link : mArticle.getRecommendedArticles()) {
                    if (link == null || TextUtils.isEmpty(link.getTitle()) || TextUtils.isEmpty(link.getUrl())) {
                        continue;
                    }

                    View rowView = inflater.inflate(R.layout.view_hotel_recommended_single, container, false);
                    if (!TextUtils.isEmpty(link.getImageUrl())) {
                        UtilsBase.setImage(((ImageView)rowView.findViewById(R.id.hotel_recommended_image)), UtilsBase.buildImageUrl(link.getImageUrl(), getResources().getDimensionPixelSize(R.dimen.hotel_recommended_image_width), 0, false, false, false), true);
                    }
                    else {
                        rowView.findViewById(R.id.hotel_recommended_image).setVisibility(View.GONE);
                    }

                    rowView.findViewById(R.id.hotel_recommended_clickable).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening goes through the host activity by URL; hosts of another type
                            // ignore the tap.
                            if (getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
                                ((ArticleFragmentHostActivity) getLifecycleActivity()).openSingleArticleByUrl(link.getUrl());
                            }
                        }
                    });

                    // When the link has a hotel score, a non-breaking separator and the score are
                    // appended to the HTML title. The font, size and colour spans all cover the
                    // whole appended text.
                    Spanned titleText = Html.fromHtml(link.getTitle());
                    CharSequence finalTitle = new SpannableString(titleText);
                    if(!TextUtils.isEmpty(link.getHotelScore())) {
                        String scoreText = "\u00A0♪\u00A0" + link.getHotelScore();

                        SpannableStringBuilder buf = new SpannableStringBuilder(scoreText);

                        CustomTypefaceSpan customFont = new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold));
                        buf.setSpan(customFont, 0, scoreText.length(), 0);

                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size));
                        buf.setSpan(absoluteSizeSpan, 0, scoreText.length(), 0);

                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hotel_review_score));
                        buf.setSpan(foregroundColorSpan, 0, scoreText.length(), 0);
                        finalTitle = TextUtils.concat(finalTitle, buf);
                    }

                    ((TextView)rowView.findViewById(R.id.hotel_recommended_title)).setText(finalTitle);
                    if (i == 1) {
                        rowView.findViewById(R.id.hotel_recommended_separator).setVisibility(View.GONE);
                    }
                    container.addView(rowView);
                    i = 0;
                }
            }
            else {
                getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.GONE);
            }
            ((TextView)getView().findViewById(R.id.hotel_pop_up_info)).setLinksClickable(true);
            ((TextView)getView().findViewById(R.id.hotel_pop_up_info)).setText(ArticleBodyBuilder.applyStyleForLinks(getLifecycleActivity(), getString(R.string.hotel_pop_up_info), false));
            ((TextView)getView().findViewById(R.id.hotel_pop_up_info)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.GONE);
            getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.article_new_more).setVisibility(View.VISIBLE);
        }
    }

    private void proceedWithRecipe() {
        if (mArticle != null && mArticle.getRecipe() != null && getView() != null) {
            getView().findViewById(R.id.recipe_top).setVisibility(View.VISIBLE);

            // Star views in display order. The first rating stars are selected, with the rating
            // used directly as the count.
            int[] resources = new int[]{ R.id.recipe_star_top_1,
                                         R.id.recipe_star_top_2,
                                         R.id.recipe_star_top_3,
                                         R.id.recipe_star_top_4,
                                         R.id.recipe_star_top_5};

            // A chef name takes over the author line, using the single-author string.
            if (!TextUtils.isEmpty(mArticle.getRecipe().getChef())) {
                getView().findViewById(R.id.article_authors).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_single, getString(R.string.author_color), mArticle.getRecipe().getChef())));
            }

            // Stars and the vote count appear only when there is at least one vote.
            if (mArticle.getRecipe().getVoteCount() > 0) {
                getView().findViewById(R.id.recipe_star_top_layout).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.recipe_votes)).setText(getString(R.string.recipe_votes, mArticle.getRecipe().getVoteCount()));
                for (int i=0;i < mArticle.getRecipe().getRating();i++) {
                    getView().findViewById(resources[i]).setSelected(true);
                }
            }
            else {
                getView().findViewById(R.id.recipe_star_top_layout).setVisibility(View.GONE);
            }
        }
    }

    private void proceedWithCrossLinkCall() {
        // Returns early when the activity is gone or destroyed, or when the layout has no
        // cross-link placeholder.
        if(mArticle == null || getLifecycleActivity() == null || getLifecycleActivity().isDestroyed() || getView() == null || getView().findViewById(R.id.article_cross_link_placeholder) == null){
            return;
        }

        // Cached links from an earlier response are drawn directly.
        if(mCrossLinks.size() > 0) {
            proceedWithCrossLinkView();
        }
        else {
            // The GraphQL variables are a small JSON object holding the article URL, built with
            // String.format.
            GraphQLRestClient.getRestGraphQL().getCrossLink(String.format("{\n" + "\"url\": \"%s\"}", mArticle.getUrl())).enqueue(new Callback<CrossLinkResourceResponse>() {
                @Override
                public void onResponse(final Call<CrossLinkResourceResponse> call, final Response<CrossLinkResourceResponse> response) {
                    // Only a non-empty response replaces the cache and draws. An empty response or
                    // a failure leaves the placeholder as it was.
                    if(response.body() != null && response.body().getCrossLinks().size() > 0) {
                        mCrossLinks.clear();
                        mCrossLinks.addAll(response.body().getCrossLinks());
                        proceedWithCrossLinkView();
                    }
                }

                @Override
                public void onFailure(final Call<CrossLinkResourceResponse> call, final Throwable t) {
                    Log.d("","");
                }
            });
        }
    }

    private void proceedWithCrossLinkView(){
        // Same guards as the call, plus a non-empty list. The placeholder is cleared so redraws do
        // not stack layouts.
        if(mArticle == null || getLifecycleActivity() == null || getLifecycleActivity().isDestroyed() || getView() == null || getView().findViewById(R.id.article_cross_link_placeholder) == null || mCrossLinks.size() <= 0){
            return;
        }
        ((ViewGroup)getView().findViewById(R.id.article_cross_link_placeholder)).removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
        ViewGroup finalView = (ViewGroup) inflater.inflate(R.layout.view_article_cross_link_layout, (ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder), false);

        ViewGroup dotsContainer = finalView.findViewById(R.id.article_cross_link_more_items_dots);
        ViewGroup contentContainer;
        // One link uses the single-item layout. Two or more use a horizontal scroller with one
        // page dot per item.
        if(mCrossLinks.size() == 1){
            contentContainer = finalView.findViewById(R.id.article_cross_link_single_item);
            finalView.findViewById(R.id.article_cross_link_single_item).setVisibility(View.VISIBLE);
        } else {
            contentContainer = finalView.findViewById(R.id.article_cross_link_more_items);
            finalView.findViewById(R.id.article_cross_link_more_items_layout).setVisibility(View.VISIBLE);
            HorizontalScrollView scroller = finalView.findViewById(R.id.article_cross_link_more_items_scroll);
            // Highlight the dot matching the current scroll position
            scroller.getViewTreeObserver().addOnScrollChangedListener(() -> {
                // Maps the scroll position to the nearest dot. Example: content 1400 px in a 600
                // px scroller gives scrollLimit 800; with 5 dots, step is 200, so scrollX 250
                // selects dot (250 + 100) / 200 = 1.
                int scrollLimit = scroller.getChildAt(0).getWidth() - scroller.getWidth();
                if (scrollLimit > 0 && dotsContainer.getChildCount() > 1) {
                    int step = scrollLimit / (dotsContainer.getChildCount() - 1);
                    int index = (scroller.getScrollX() + step / 2) / step;
                    for (int j = 0; j < dotsContainer.getChildCount(); j++) {
                        dotsContainer.getChildAt(j).setSelected(j == index);
                    }
                }
            });
            // On tablets, fewer than four items are shown without dots.
            if(CommonsBase.sIsTabletVersion && mCrossLinks.size() < 4){
                dotsContainer.setVisibility(View.GONE);
            }
        }

        // At most five links are drawn, even if the response holds more.
        for(int i = 0; i < 5 && i < mCrossLinks.size(); i++){
            CrossLink item = mCrossLinks.get(i);
            View view = inflater.inflate(R.layout.view_article_cross_link_item, finalView, false);
            // In the scroller, each item gets a fixed width and its own dot. The first dot starts
            // selected, matching the initial scroll of zero.
            if(mCrossLinks.size() > 1){
                view.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.article_cross_link_item_width);
                View dot = inflater.inflate(R.layout.view_article_cross_link_dot, dotsContainer, false);
                dot.setSelected(i == 0);
                dotsContainer.addView(dot);
            }

            // Premium links get a coloured marker appended only while article restriction is on.
            // The title is HTML, so the marker goes in as a font tag.
            String title = item.getTitle() + (item.isPremium() && CommonsBase.sIsArticleRestricted ? ("\u00A0<font color=#e9b528>\u20ba</font>") : "");
            ((TextView)view.findViewById(R.id.article_cross_link_title)).setText(Html.fromHtml(title));

            view.findViewById(R.id.article_cross_link_clickable).setOnClickListener(view1 -> {
                if (getLifecycleActivity() != null && getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_CROSS_CLICK, null);
                    Map<String, Object> urlParams = new HashMap<>();
                    urlParams.put("url", item.getUrl());
                    ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 17, urlParams);
                }
            });

            contentContainer.addView(view);
        }
        // A placeholder tagged cross_link_end in the layout gives the content extra bottom
        // padding.
        if("cross_link_end".equals(getView().findViewById(R.id.article_cross_link_placeholder).getTag())){
            contentContainer.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.activity_triple_margin));
        }

        ((ViewGroup)getView().findViewById(R.id.article_cross_link_placeholder)).addView(finalView);
    }

    private void proceedWithOtherApps() {
        // The other-app promotion stays off unless enabled in configuration.
        if (getView() == null || mArticle == null || getLifecycleActivity() == null || !CommonsBase.sConfiguration.isOtherAppButtonEnabled()) {
            return;
        }

        int openedTimes = 0;
        OtherApps finalType = null;
        // The app whose domain equals the article domain is chosen, and the first match in enum
        // order wins.
        for (OtherApps type : OtherApps.values()) {
            if(type.getDomain().equals(mArticle.getDomain())){
                finalType = type;
                break;
            }
        }

        if(finalType != null){
            // Every render for a matching domain increments a per-app counter in the settings
            // file. The value read before the increment drives the check below.
            SharedPreferences settings = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", 0);
            openedTimes = settings.getInt(finalType.getPrefName(), 0);

            settings.edit().putInt(finalType.getPrefName(), openedTimes + 1).apply();
        }

        // The banner shows only when that app is not installed and the counter before increment is
        // a multiple of 5, so on the 1st, 6th and 11th render. Example: stored 5 shows it and
        // stores 6.
        if (finalType != null && !UtilsBase.isAppInstalled(getLifecycleActivity(), finalType.getPackageName()) && (openedTimes % 5 == 0)) {
            getView().findViewById(R.id.other_app_layout).setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(R.id.other_app_gfx)).setImageResource(finalType.getIconId());
            ((TextView) getView().findViewById(R.id.other_app_text)).setText(getString(R.string.article_other_apps, finalType.getAppName()));
            final OtherApps finalType1 = finalType;
            getView().findViewById(R.id.other_app_clickable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("app_name", finalType1.getAppName());
                    data.put("app_id", finalType1.getPackageName());
                    data.put("location", "Article");
                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_DOWNLOAD_EXTERNAL_APP, data);

                    UtilsBase.openGooglePlay(getLifecycleActivity(), finalType1.getPackageName());
                }
            });
        } else {
            getView().findViewById(R.id.other_app_layout).setVisibility(View.GONE);
        }
    }

    private void proceedWithTaboolaRecommendationsSuccess() {
        // Draws cached Taboola items into the bottom ad container. A missing or empty list leaves
        // the container as it is.
        if (getView() != null && mTaboolaItems != null && mTaboolaItems.size() > 0) {
            getView().findViewById(R.id.bottom_ad).setVisibility(View.VISIBLE);
            TaboolaUtils.proceedWithTaboolaItems(getLifecycleActivity(), getView().findViewById(R.id.bottom_ad), TaboolaUtils.getDetailsColumnsIds(), mTaboolaItems);
        }
    }

    private void processArticleType() {
        // Wires taps on the header media. Articles without main media, or whose media type is
        // undefined, get no listener.
        if(getView() == null){
            return;
        }

        //Implementing video and images clicks
        if (mArticle.getMainMedia() == null || mArticle.getMainMedia().getType() == MediaType.UNDEFINED) {
            return;
        }

        View imageClickable = getView().findViewById(R.id.clickable);
        // Free articles, and readers allowed restricted content, get full behaviour for every
        // media type.
        if (!mArticle.isPremium() || UtilsBase.canShowRestrictedContent()) {
            switch (mArticle.getMainMedia().getType()) {
                case SLIDE_SHOW:
                    imageClickable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A slideshow opens the diaporama at its first slide's image URL. The
                            // final false flag differs from the locked-premium photo case below.
                            MediaActivityHelper.openDiaporamaActivity(getLifecycleActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getSlideShow().get(0).getImage().getUrl(), mSmartDiaporamaId, false);
                        }
                    });
                    break;
                case PHOTO:
                    imageClickable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MediaActivityHelper.openDiaporamaActivity(getLifecycleActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getImage().getUrl(), mSmartDiaporamaId, false);
                        }
                    });
                    break;
                case BRIGHTCOVE:
                case YOUTUBE:
                case DAILYMOTION:
                    imageClickable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A video tap records a viewed statistic with the media id, then opens
                            // the player for its type. Brightcove also needs the account id and a
                            // policy key looked up from the media or account.
                            Map<String, Object> data = new HashMap<>();
                            data.put("article", mArticle);
                            data.put("local_id", mArticle.getMainMedia().getId());
                            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_MEDIA_VIDEO_VIEWED, data);
                            switch (mArticle.getMainMedia().getType()) {
                                case BRIGHTCOVE:
                                    MediaActivityHelper.openBrightcoveActivity(getLifecycleActivity(), mArticle.getMainMedia().getId(), mArticle.getMainMedia().getAccountId(), MediaUtils.getPolicyKeyByMediaOrAccountId(getLifecycleActivity(), mArticle.getMainMedia()), false);
                                    break;
                                case YOUTUBE:
                                    MediaActivityHelper.openYouTubeActivity(getLifecycleActivity(), mArticle.getMainMedia().getId());
                                    break;
                                case DAILYMOTION:
                                    MediaActivityHelper.openDailymotionActivity(getLifecycleActivity(), mArticle.getMainMedia().getId());
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
        else if (mArticle.getMainMedia().getType() == MediaType.PHOTO) {
            // Locked premium articles only let a photo open, with the last flag true. No listener
            // is set for other media types in this case.
            imageClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaActivityHelper.openDiaporamaActivity(getLifecycleActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getImage().getUrl(), mSmartDiaporamaId, true);
                }
            });
        }
    }

    private void possiblyStartHalfSubscriptionFragment() {
        // Any pending tick is removed first, so calls from both onStart and onLoadFinished leave
        // at most one countdown chain.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mArticle == null) {
            return;
        }

        // The countdown runs only on premium articles while the half-price offer is enabled, with
        // the first tick after one second.
        if (mArticle.isPremium() && UtilsBase.isHalfSubscriptionOfferEnable()) {
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
        }
    }

    private void changeFont() {
        if (getLifecycleActivity() == null) {
            return;
        }
        SharedPreferences settings = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", 0);
        // Moves to the next font size and wraps to 0; with four sizes, index 3 becomes 0.
        int newFont = (UtilsBase.getFontSizeIndex(getLifecycleActivity()) + 1) % getResources().getStringArray(R.array.article_more_font).length;

        // Choosing a size by hand turns automatic sizing off. commit writes synchronously, before
        // the change notification below.
        settings.edit().putInt("com.fenbelix.figarogolf.settings.new_size", newFont).putBoolean("com.fenbelix.figarogolf.settings.auto_font_size", false).commit();
        Map<String, Object> data = new HashMap<>();
        data.put("value", getResources().getStringArray(R.array.article_more_font)[newFont]);
        data.put("location", "article");
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_FONT_SIZE_SET, data);
        // Instead of restyling views here, observers of the article content URI are notified of a
        // change.
        getLifecycleActivity().getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
    }

    private void changeNight() {
        if (getLifecycleActivity() == null) {
            return;
        }
        // Toggles from the current night resource: night now stores 0, reported as "Jamais", and
        // day stores 2, reported as "Tout le temps".
        int newMode = getResources().getBoolean(R.bool.is_night) ? 0 : 2;

        SharedPreferences settings = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", 0);
        settings.edit().putInt("com.fenbelix.figarogolf.settings.night_mode", newMode).commit();
        Map<String, Object> data = new HashMap<>();
        data.put("value", newMode == 0 ? "Jamais" : "Tout le temps");
        data.put("location", "article");
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_NIGHT_MODE_SET, data);

        // UtilsBase applies the stored mode to the activity after the statistic is recorded.
        UtilsBase.setNightMode(getLifecycleActivity());
    }

    private void openTopic() {
        if (getView() == null || mArticle == null) {
            return;
        }

        // Opens the topic listing with the article's URL as its source and its title as label.
        if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> urlParams = new HashMap<>();
            urlParams.put("category_id", GraphQLCategories.TOPIC);
            urlParams.put("url", mArticle.getUrl());
            urlParams.put("type_ranking", "NEWS");
            urlParams.put("label", mArticle.getTitle());
            ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 9, urlParams);
        }
    }

    private void closeMore() {
        if (getView() == null){
            return;
        }
        // Both the more background and its close button route here to hide the menu.
        getView().findViewById(R.id.article_more_background).setVisibility(View.GONE);
    }

    private void handleSingleHotTag(LayoutInflater inflater, ViewGroup layout, final Tag tag){
        final View view = inflater.inflate(R.layout.view_notification_checker, null);

        // Subscribed state comes from the hot-tag preference file, keyed by the tag's topic name.
        boolean isNew = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", 0).contains(tag.getTopicName());

        view.findViewById(R.id.checkbox_background).setSelected(isNew);
        view.findViewById(R.id.mark).setSelected(isNew);
        view.findViewById(R.id.name).setSelected(isNew);
        ((TextView)view.findViewById(R.id.name)).setText(tag.getName());

        view.findViewById(R.id.checkbox_clickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox background's selected state is the source of truth. The toggle
                // flips it, mirrors it on the mark and the name, and persists it with commit.
                boolean isNew = !view.findViewById(R.id.checkbox_background).isSelected();
                view.findViewById(R.id.checkbox_background).setSelected(isNew);
                view.findViewById(R.id.mark).setSelected(isNew);
                view.findViewById(R.id.name).setSelected(isNew);

                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", 0).edit();
                if (isNew) {
                    editor.putString(tag.getTopicName(), tag.getName()).commit();
                }
                else {
                    editor.remove(tag.getTopicName()).commit();
                }

                // The push topic is the hot-tag prefix plus the topic name. Two statistics follow,
                // one for the tag and one for the push topic.
                BaseDownloadService.subscribePush(getLifecycleActivity(), CommonsBase.GCM_PREFIX_HOT_TAGS + tag.getTopicName(), isNew);
                showSnackMessage(getString(isNew ? R.string.hot_tag_added : R.string.hot_tag_removed, tag.getName()));

                Map<String, Object> data = new HashMap<>();
                data.put("article", mArticle);
                data.put("tag", tag.getName());
                data.put("is_subsribe", isNew);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_TAG_SUBSCRIBE, data);

                data = new HashMap<>();
                data.put("value", CommonsBase.GCM_PREFIX_HOT_TAGS + tag.getTopicName());
                data.put("is_subsribe", isNew);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_PUSH_SUBSCRIBE, data);
            }
        });

        layout.addView(view);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both loaders query the article provider with no projection, selection or sort order;
        // only the URI differs, built from the id or the URL.
        if (id == getLoaderId()) {
            Uri finalUri = ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(mId);

            CursorLoader cursorLoader = new CursorLoader(getLifecycleActivity(),
                    finalUri,
                    null,
                    null,
                    null,
                    null);

            return cursorLoader;
        } else if (id == getUrlLoaderId()) {
            Uri finalUri = ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUrl(mUrl);

            CursorLoader cursorLoader = new CursorLoader(getLifecycleActivity(),
                    finalUri,
                    null,
                    null,
                    null,
                    null);
            return cursorLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Rows from either loader take the same path. The cursor belongs to the loader, so it is
        // only read here and never closed.
        if (loader.getId() == getLoaderId() || loader.getId() == getUrlLoaderId()) {
            if (data == null) {
                return;
            }
            try {
                Cursor cursor = (Cursor) data;
                if (cursor.isClosed()) {
                    return;
                }
                // Only the first row is read, and an empty cursor leaves the page unchanged.
                final boolean firstElementExists = cursor.moveToFirst();
                if (!firstElementExists) {
                    return;
                }

                final Article newArticle = Article.Companion.newInstance(cursor);
                // An equal article is ignored, so redeliveries of unchanged data do not rebuild
                // the page or repeat statistics.
                if (newArticle == null || newArticle.equals(mArticle)) {
                    return;
                }
                mArticle = newArticle;

                // A row without a title cannot be drawn. If its download had issues, the error
                // view is shown, and rendering stops either way.
                if (mArticle.getTitle() == null || mArticle.getTitle().isEmpty() || getView() == null) {
                    if (mArticle.getHadIssuesDuringDownloading()) {
                        getView().findViewById(R.id.article_error_occured).setVisibility(View.VISIBLE);
                    }
                    return;
                }

                getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
                // Header media: each type fills the shared image view, and a missing or undefined
                // media hides the header container.
                if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getType() != MediaType.UNDEFINED) {
                    switch (mArticle.getMainMedia().getType()) {
                        case BRIGHTCOVE:
                            // Brightcove shows a duration label when one is known, and a
                            // placeholder until the video thumbnail arrives from the Brightcove
                            // client. Without network the placeholder stays.
                            getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                            String duration = UtilsBase.getDurationString(mArticle.getMainMedia().getDuration());
                            if (!TextUtils.isEmpty(duration)) {
                                getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time).setVisibility(View.VISIBLE);
                                ((TextView) getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time)).setText(duration);
                            } else {
                                getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time).setVisibility(View.GONE);
                            }
                            ((ImageView) getView().findViewById(R.id.image)).setImageResource(R.drawable.placeholder);

                            if (UtilsBase.isNetworkAvailable(getLifecycleActivity())) {
                                BrightcoveRestClient.getBrightcove()
                                        .getVideo(MediaUtils.getPolicyKeyByMediaOrAccountId(getLifecycleActivity(), mArticle.getMainMedia()), mArticle.getMainMedia().getId(), mArticle.getMainMedia().getAccountId())
                                        .enqueue(new Callback<FenbelixVideo>() {
                                            @Override
                                            public void onResponse(final Call<FenbelixVideo> call, final Response<FenbelixVideo> response) {
                                                FenbelixVideo article = response.body();
                                                // The view may be gone when the response arrives, so
                                                // it is checked again before setting the image.
                                                if (article != null && getView() != null) {
                                                    UtilsBase.setImage(((ImageView) getView().findViewById(R.id.image)), article.getImage(), true);
                                                }
                                            }

                                            @Override
                                            public void onFailure(final Call<FenbelixVideo> call, final Throwable t) {
                                            }
                                        });
                            }
                            break;
                        case YOUTUBE:
                        case DAILYMOTION:
                            getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                            // YouTube and Dailymotion thumbnails load from URLs built from the
                            // video id by their preview view classes.
                            String url = mArticle.getMainMedia().getType() == MediaType.YOUTUBE ? YouTubePreView.buildVideoUrl(mArticle.getMainMedia().getId()) : DailyMotionPreView.buildVideoUrl(mArticle.getMainMedia().getId());
                            UtilsBase.setImage(((ImageView) getView().findViewById(R.id.image)), url, true);
                            break;
                        case SLIDE_SHOW:
                        case PHOTO:
                            Image image = mArticle.getMainMedia().getImage();
                            String legend = mArticle.getMainMedia().getCaption();
                            String credit = mArticle.getMainMedia().getCredit();
                            // A slideshow without its own image falls back to its first slide's
                            // image.
                            if (image == null && mArticle.getMainMedia().getSlideShow() != null && mArticle.getMainMedia().getSlideShow().size() > 0 && mArticle.getMainMedia().getSlideShow().get(0) != null) {
                                image = mArticle.getMainMedia().getSlideShow().get(0).getImage();
                            }
                            if (image != null) {
                                // Landscape, square or unknown sizes are requested by height,
                                // screen width / 1.77, so 1080 px gives 610. Portrait images are
                                // requested by the full screen width.
                                boolean fitHorizontal = (image.getHeight() <= 0 || image.getWidth() <= 0 || image.getHeight() <= image.getWidth());
                                if (fitHorizontal) {
                                    UtilsBase.setImage(((ImageView) getView().findViewById(R.id.image)), UtilsBase.buildImageUrl(image.getUrl(), 0, (int) (UtilsBase.getScreenWidth(getLifecycleActivity()) / 1.77f), false, false, false), true);
                                } else {
                                    UtilsBase.setImage(((ImageView) getView().findViewById(R.id.image)), UtilsBase.buildImageUrl(image.getUrl(), UtilsBase.getScreenWidth(getLifecycleActivity()), 0, false, false, false), true);
                                }
                                // Legend and credit are HTML, and each shows only when present;
                                // the legend layout appears if either exists.
                                if (!TextUtils.isEmpty(legend) || !TextUtils.isEmpty(credit)) {
                                    getView().findViewById(R.id.main_media_legend_layout).setVisibility(View.VISIBLE);

                                    if (!TextUtils.isEmpty(legend)) {
                                        getView().findViewById(R.id.main_media_legend).setVisibility(View.VISIBLE);
                                        ((TextView) getView().findViewById(R.id.main_media_legend)).setText(Html.fromHtml(legend));
                                    } else {
                                        getView().findViewById(R.id.main_media_legend).setVisibility(View.GONE);
                                    }

                                    if (!TextUtils.isEmpty(credit)) {
                                        getView().findViewById(R.id.main_media_credit).setVisibility(View.VISIBLE);
                                        ((TextView) getView().findViewById(R.id.main_media_credit)).setText(Html.fromHtml(credit));
                                    } else {
                                        getView().findViewById(R.id.main_media_credit).setVisibility(View.GONE);
                                    }
                                }
                                // Slideshows show the diaporama badge instead of the full-screen
                                // icon.
                                if (mArticle.getMainMedia().getType() == MediaType.SLIDE_SHOW) {
                                    getView().findViewById(R.id.main_diaporma_layout).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.main_media_full_screen).setVisibility(View.GONE);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    getView().findViewById(R.id.container_top_photo).setVisibility(View.GONE);
                }

                // The premium badge beside the title appears only while article restriction is on.
                if (mArticle.isPremium() && CommonsBase.sIsArticleRestricted) {
                    getView().findViewById(R.id.article_details_premium_gfx).setVisibility(View.VISIBLE);
                }
                ((TextView) getView().findViewById(R.id.article_title)).setText(Html.fromHtml(mArticle.getTitle()));

                // The snippet text size is 1.1 times the first FONT_SIZES value at the user's font
                // index, with matching line spacing, and its links are made clickable.
                if (!TextUtils.isEmpty(mArticle.getSubTitle())) {
                    getView().findViewById(R.id.article_snippet).setVisibility(View.VISIBLE);
                    int fontIndex = UtilsBase.getFontSizeIndex(getLifecycleActivity());
                    ((TextView) getView().findViewById(R.id.article_snippet)).setTextSize(CommonsBase.FONT_SIZES[fontIndex][0] * 1.1f);
                    ((TextView) getView().findViewById(R.id.article_snippet)).setLineSpacing(UtilsBase.getLineSpacing(fontIndex, getResources()), 1.0f);
                    ((TextView) getView().findViewById(R.id.article_snippet)).setText(ArticleBodyBuilder.applyStyleForLinks(getLifecycleActivity(), mArticle.getSubTitle(), false));
                    ((TextView) getView().findViewById(R.id.article_snippet)).setLinksClickable(true);
                    ((TextView) getView().findViewById(R.id.article_snippet)).setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    getView().findViewById(R.id.article_snippet).setVisibility(View.GONE);
                }

                // The live button starts hidden and is revealed later for live articles. The live,
                // topic and link listeners are set for every article.
                getView().findViewById(R.id.article_button_live_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.article_button_topic).setOnClickListener(this);
                getView().findViewById(R.id.article_button_lnk).setOnClickListener(this);
                getView().findViewById(R.id.article_button_live).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
                            ((ArticleFragmentHostActivity) getLifecycleActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf", null, "liveEvent");
                        }
                    }
                });

                // Ad position id: the article's own, else the default, but always a fixed test id
                // in preprod builds.
                String nexusPosId = mArticle.getAdsId();
                if (TextUtils.isEmpty(nexusPosId)) {
                    nexusPosId = AdsUtils.getDefaultAdsId();
                }
                if (CommonsBase.IS_PREPROD) {
                    nexusPosId = "lefigaro_test-articles";
                }

                // Each block id comes from getAdsBlocId with a slot number, and the header and
                // premium header use the same slot.
                String headerAd = AdsUtils.getAdsBlocId(nexusPosId, 2);
                String freeHeaderAd = AdsUtils.getAdsBlocId(nexusPosId, 4);
                String premiumHeaderAd = AdsUtils.getAdsBlocId(nexusPosId, 2);
                String commonInterstitial = AdsUtils.getAdsBlocId(nexusPosId, 1);

                mSmartDiaporamaId = "";
                if(AdsCommons.sAdsInDiaporama) {
                    mSmartDiaporamaId = AdsUtils.getAdsBlocId(nexusPosId, 0);
                }
                // Articles opened from category 74100 get every ad id blanked. The banner check
                // below then fails on the empty interstitial id, and the blank ids go to the body
                // builder and the diaporama.
                if (mOriginalCategory == 74100L){
                    headerAd = "";
                    mSmartDiaporamaId = "";
                    commonInterstitial = "";
                    freeHeaderAd = "";
                    premiumHeaderAd = "";
                }

                // Banners and web views from the previous render are destroyed before the body is
                // rebuilt, since each new article version redraws everything.
                mLifecycleAdHandler.destroyAllBanners((ViewGroup) getView().findViewById(R.id.layout_change_colour));
                handleWebViewLifecycle(3);
                // Body content is built for articles with parts, and for recipes and hotels; all
                // others hide the body container.
                if (mArticle.getParts() != null && mArticle.getParts().size() > 0 || mArticle.getType() == ArticleType.RECIPE || mArticle.getType() == ArticleType.HOTEL) {
                    ArticleBodyBuilder builder = new ArticleBodyBuilder(mArticle, mArticleFrom, headerAd, freeHeaderAd, premiumHeaderAd, mSmartDiaporamaId, this);
                    int premiumLocked = builder.build((ViewGroup) getView().findViewById(R.id.container_dynamic_content), mArticle.getParts(), true);

                    // A build result of 100 on a premium article the reader may not open hides the
                    // body. processRestrictionBlock then shows the matching restriction block.
                    getView().findViewById(R.id.container_dynamic_content).setVisibility(premiumLocked == 100 && mArticle.isPremium() && !UtilsBase.canShowRestrictedContent() ? View.GONE : View.VISIBLE);
                    processRestrictionBlock();
                } else {
                    getView().findViewById(R.id.container_dynamic_content).setVisibility(View.GONE);
                }

                // The top banner needs network, ads allowed for both user and article, a non-empty
                // interstitial id and both configuration switches. When shown, it replaces the
                // separator.
                if (UtilsBase.isNetworkAvailable(getLifecycleActivity()) && UtilsBase.canShowAds() && !TextUtils.isEmpty(commonInterstitial) && mArticle.canDisplayAds() && CommonsBase.sConfiguration.isNexusEnable() && CommonsBase.sConfiguration.isBannerArticleEnable()) {
                    getView().findViewById(R.id.article_separator).setVisibility(View.GONE);
                    ((ViewGroup) getView().findViewById(R.id.banner_ad)).removeAllViews();
                    ArticleBodyBuilder.createAdsBlock(((ViewGroup) getView().findViewById(R.id.banner_ad)), commonInterstitial, 1, mArticle, this);
                } else {
                    ((ViewGroup) getView().findViewById(R.id.banner_ad)).removeAllViews();
                    // Without a banner, the separator is shown, except on hotel articles.
                    getView().findViewById(R.id.article_separator).setVisibility(View.VISIBLE);
                    if (mArticle.getType() == ArticleType.HOTEL) {
                        getView().findViewById(R.id.article_separator).setVisibility(View.GONE);
                    }
                }

                // processArticleType passes mSmartDiaporamaId to diaporama taps, so it must
                // already be set above.
                processArticleType();
                processRecommendedArticles();
                proceedWithComments();
                proceedWithTags();
                proceedWithHotTags();
                proceedWithOtherApps();
                proceedWithPoll();
                proceedWithPartner();

                String authors = mArticle.getAuthorsString();

                // Favourite means stored in the database and not queued for removal by
                // ArticleActivity.
                boolean isFavourite = ArticleDirectDatabase.isArticleFavourite(getLifecycleActivity(), mArticle.getId()) && !((ArticleActivity)getLifecycleActivity()).isOnListToRemove(mArticle.getId());

                getView().findViewById(R.id.article_new_favourite).setSelected(isFavourite);

                // Each date falls back to the other, so an article with one timestamp shows it as
                // the creation date. Both zero hide the date.
                long modifiedDate = mArticle.getModifiedTimestamp();
                long creationDate = mArticle.getCreatedTimestamp();
                if (modifiedDate == 0) {
                    modifiedDate = creationDate;
                }
                if (creationDate == 0) {
                    creationDate = modifiedDate;
                }
                // Restores the author subscription state without toggling, recording or sending
                // anything.
                handleAuthor(true, "");
                // Authors show for non-recipe articles. Partner articles other than hotels use the
                // partner author line, and multi-author articles list all but the last, then the
                // last.
                if (!TextUtils.isEmpty(authors) && mArticle.getType() != ArticleType.RECIPE) {
                    if(!mArticle.isPartnerArticle() || mArticle.getType() == ArticleType.HOTEL){
                        getView().findViewById(R.id.article_authors).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.GONE);
                        if (mArticle.isMultiAuthor()) {
                            ((TextView) getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_multi, getString(R.string.author_color), mArticle.getAuthorsWithoutLast(), mArticle.getLastAuthor())));
                        } else {
                            ((TextView) getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_single, getString(R.string.author_color), authors)));
                        }
                    }else{
                        getView().findViewById(R.id.article_authors).setVisibility(View.GONE);
                        getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.VISIBLE);
                        ((TextView)getView().findViewById(R.id.article_authors_partner)).setText(getString(R.string.author_partner,authors));
                    }
                } else {
                    getView().findViewById(R.id.article_authors).setVisibility(View.GONE);
                    getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.GONE);
                }
                ((TextView) getView().findViewById(R.id.article_new_share_text)).setText(mArticle.getShareCount() > 0 ? "+" + mArticle.getShareCount() : "");
                ((TextView) getView().findViewById(R.id.article_new_comment_text)).setText(mArticle.getCommentCount() > 0 ? "+" + mArticle.getCommentCount() : "");
                ((TextView) getView().findViewById(R.id.article_comment_button_text)).setText(mArticle.getCommentCount() > 0 ? getString(R.string.article_comments, mArticle.getCommentCount()) : getString(R.string.article_no_comments));

                // With no comments, an info line says either that none exist yet or that
                // commenting is closed.
                if (mArticle.getCommentCount() > 0) {
                    getView().findViewById(R.id.article_no_comments_layout).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.article_no_comments_layout).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.article_no_comments_info)).setText(mArticle.isCommentAllowed() ? R.string.article_no_comments_info : R.string.article_no_comments_possible);
                }
                // Recipes never show the date. An updated article shows both dates when its
                // modification comes after creation.
                if (creationDate > 0 && mArticle.getType() != ArticleType.RECIPE) {
                    if (modifiedDate > creationDate) {
                        ((TextView) getView().findViewById(R.id.article_date)).setText(getString(R.string.new_article_date_created_updated, getFormattedDate(creationDate), getFormattedDate(modifiedDate)));
                    } else {
                        ((TextView) getView().findViewById(R.id.article_date)).setText(getString(R.string.new_article_date_created, getFormattedDate(creationDate)));
                    }
                } else {
                    getView().findViewById(R.id.article_date).setVisibility(View.GONE);
                }

                // Recipes fill the recipe header. All other types run the hotel helper, which
                // hides hotel parts for non-hotels, and hide the recipe header.
                if (mArticle.getType() == ArticleType.RECIPE) {
                    proceedWithRecipe();
                }
                else {
                    proceedWithHotel();
                    getView().findViewById(R.id.recipe_top).setVisibility(View.GONE);
                }
                // Cross links are fetched, or drawn from cache, for each new article version.
                proceedWithCrossLinkCall();
                // The progress view is hidden 50 ms after the body is made visible, checking first
                // that the view still exists.
                getView().findViewById(R.id.container_article_body).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().findViewById(R.id.progressContainer).setVisibility(View.GONE);
                        }
                    }
                }, 50);
                getView().findViewById(R.id.container_article_body).setVisibility(View.VISIBLE);
                // The page current in ArticleActivity, or one added with the tag "article", marks
                // itself visible. Stats, indexing and Taboola can then start now that data exists.
                if (((ArticleActivity) getLifecycleActivity()).getCurrentPosition() == mPosition || (!TextUtils.isEmpty(getTag()) && getTag().equals("article"))) {
                    setFragmentVisible(true);
                }

                if (mArticle.getType() == ArticleType.LIVE) {
                    UtilsBase.getColor(getResources(), R.color.live_color);
                    getView().findViewById(R.id.article_button_live_layout).setVisibility(View.VISIBLE);
                    // A live article that is the activity's direct target opens the live page once
                    // per activity. setDirectArticleOpened stops reopening on redeliveries or from
                    // other pages.
                    if (((ArticleActivity) getLifecycleActivity()).getArticleId() != null && ((ArticleActivity) getLifecycleActivity()).getArticleId().equals(mArticle.getId()) && !((ArticleActivity) getLifecycleActivity()).wasDirectArticleOpened()) {
                        ((ArticleActivity) getLifecycleActivity()).setDirectArticleOpened();
                        getView().findViewById(R.id.article_button_live).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    ((ArticleFragmentHostActivity) getLifecycleActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf", null, "liveEvent");
                                }
                            }
                        }, 50);
                    }
                }
                if (mArticle.getType() == ArticleType.TOPIC) {
                    getView().findViewById(R.id.article_button_topic_layout).setVisibility(View.VISIBLE);
                }

                ((ViewGroup) getView().findViewById(R.id.report_issue_after_bottom_ads)).removeAllViews();
                ((ViewGroup) getView().findViewById(R.id.report_issue_before_bottom_ads)).removeAllViews();

                // Both report containers were cleared first, so re-renders do not add a second
                // copy. The button goes into the container chosen by configuration.
                if (mArticle.canShowReportMistake(getLifecycleActivity())) {
                    ((ViewGroup) getView().findViewById(CommonsBase.sConfiguration.isReportIssueAfterBottomAds() ? R.id.report_issue_after_bottom_ads : R.id.report_issue_before_bottom_ads)).addView(LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_new_article_report_issue, null));
                    getView().findViewById(R.id.article_button_report_issue).setOnClickListener(this);
                }

                getView().findViewById(R.id.article_more_report_layout).setVisibility(mArticle.canShowReportMistake(getLifecycleActivity()) ? View.VISIBLE : View.GONE);

                // These three read the newly set mArticle and run for every new article version.
                possiblyStartHalfSubscriptionFragment();
                setToolbar();
                sendStat();
            } catch (Exception e) {
                // An exception anywhere in rendering stops at the failing step and is handed to
                // the application's handler when the application supports it.
                if (getLifecycleActivity() != null && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).handleException(e);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onRecommendationsFetched(TBRecommendationsResponse tbRecommendationsResponse) {
        // Extracts the items for the requested placement name, then draws them if the view still
        // exists.
        mTaboolaItems = TaboolaUtils.getTaboolaItems(tbRecommendationsResponse, "Below Article App Feed Thumbnails X");
        proceedWithTaboolaRecommendationsSuccess();
    }

    @Override
    public void onRecommendationsFailed(Throwable throwable) {
        if (getLifecycleActivity() != null) {
            // While an activity is attached, an Exception is passed to the application handler,
            // and every failure is recorded as an ad failure with the error text.
            if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface && throwable instanceof Exception) {
                ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).handleException((Exception) throwable);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("ad_provider", "Taboola");
            data.put("placement_id", "Article");
            data.put("ad_error_code", throwable.toString());
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_AD_FAILED, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks after the view is gone are ignored; each branch below is chosen by view id.
        if (getView() == null){
            return;
        }
        if (v.getId() == R.id.article_button_topic) {
            openTopic();
        }
        else if (v.getId() == R.id.article_button_lnk) {
            Map<String, String> params = new HashMap<>();
            params.put("url", mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf");
            params.put("type", "lnk");

            // The link button opens the article URL in the host's web view, with the no-header and
            // tracking parameters appended.
            if (!TextUtils.isEmpty(mArticle.getUrl()) && getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
                ((ArticleFragmentHostActivity) getLifecycleActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf", null, "externalLink");
            }
        }
        else if (v.getId() == R.id.article_new_favourite) {
            handleRead("tabbar");
        }
        else if (v.getId() == R.id.article_new_share) {
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            data.put("is_share_button", v.getId() == R.id.article_new_share);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_NAVIGATION_SHARE, data);
            simpleShare();
        }
        else if (v.getId() == R.id.article_new_comment || v.getId() == R.id.article_comment_button_text) {
            // Comments open only when allowed. The statistic separates the tab bar button from the
            // in-article one, and the host receives the count, URL, article and source.
            if (mArticle == null || !mArticle.isCommentAllowed()) {
                return;
            }
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_COMMENT, null);
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            StatsManager.handleStat(getLifecycleActivity(), v.getId() == R.id.article_new_comment ? StatsConstants.TYPE_COMMENTS_TAPBAR : StatsConstants.TYPE_COMMENTS_BUTTON, data);
            ((ArticleFragmentHostActivity) getLifecycleActivity()).openComments(mArticle.getCommentCount(), mArticle.getUrl(), mArticle, v.getId() == R.id.article_new_comment ? "tabbar" : "article");
        }
        else if (v.getId() == R.id.author_subscribe_clickable || v.getId() == R.id.article_more_author_layout) {
            if (mArticle != null) {
                handleAuthor(false, v.getId() == R.id.author_subscribe_clickable ? "article" : "tabbar");
            }
        }
        else if(v.getId() == R.id.taboola_logo) {
            TaboolaApi.getInstance().handleAttributionClick(getLifecycleActivity());
        }
        else if(v.getId() == R.id.article_button_open_webview) {
            if (!TextUtils.isEmpty(mUrl) && getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
                ((ArticleFragmentHostActivity) getLifecycleActivity()).openUrl(mUrl + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf", null, "externalLink");
            }
        }
        else if(v.getId() == R.id.article_button_refresh) {
            // Refresh needs a positive original category and an id or URL. It reschedules the
            // download worker and hides the error view.
            if (getView() == null || getLifecycleActivity() == null || mOriginalCategory <= 0 || (TextUtils.isEmpty(mUrl) && TextUtils.isEmpty(mId))) {
                return;
            }

            GraphQLArticleWorker.Companion.scheduleWork(mUrl, mId, false);
            getView().findViewById(R.id.article_error_occured).setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.article_button_report_issue || v.getId() == R.id.article_more_report_layout) {
            handleReportMistakeClick(null);
        }
        else if (v.getId() == R.id.article_back_button) {
            getLifecycleActivity().onBackPressed();
        }
        else if (v.getId() == R.id.article_new_more) {
            // The more menu opens by showing its background view, and closeMore hides it again.
            getView().findViewById(R.id.article_more_background).setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.article_more_font_layout) {
            changeFont();
        }
        else if (v.getId() == R.id.article_more_nigh_layout) {
            changeNight();
        }
        else if (v.getId() == R.id.article_more_background || v.getId() == R.id.article_more_close) {
            closeMore();
        }
        else if (v.getId() == R.id.hotel_reservation_close) {
            getView().findViewById(R.id.hotel_reservation_layout).setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.hotel_bottom_booking) {
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            StatsManager.handleStat(getLifecycleActivity(), 16001, data);
            getView().findViewById(R.id.hotel_reservation_layout).setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.hotel_pop_up_close) {
            getView().findViewById(R.id.hotel_pop_up_layout).setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.hotel_grade_info) {
            getView().findViewById(R.id.hotel_pop_up_layout).setVisibility(View.VISIBLE);
        }
    }

    private void simpleShare() {
        if (mArticle == null) {
            return;
        }

        // The stopped-activities counter is reset before the share chooser opens.
        CommonsBase.sStoppedActivitiesCounter = 0;
        // The category name for the statistic comes from the original category, or "Unknown" when
        // none is found.
        Category category = ArticleUtils.getGraphQLCategory(getLifecycleActivity(), mOriginalCategory);
        String categoryName = category != null ? category.getName() : "Unknown";
        Map<String, Object> data = new HashMap<>();
        data.put("article", mArticle);
        data.put("category_name", categoryName);
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_SHARE, data);
        // The shared text is the share title, a newline, then the article URL with tracking
        // parameters. The chooser title comes from resources.
        Intent intent = UtilsBase.buildSimpleShareIntent(mArticle.getShareTitle(), mArticle.getShareTitle() + "\n" + mArticle.getUrl() + "?utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf");
        startActivity(Intent.createChooser(intent, getString(R.string.share_other_text)));
    }

    private int getLoaderId() {
        // Position -1 maps to 4000 and position p to 4001 + p, so position 3 gives 4004.
        if (mPosition == -1) {
            return 4000;
        }
        return 4000 + mPosition + 1;
    }

    private int getUrlLoaderId() {
        // The URL loader id comes from the URL's hash plus 4000, or is 4000 when there is no URL.
        // Example: a hash of -2,000,000,000 becomes 147,483,647 + 4000 = 147,487,647.
        if(!TextUtils.isEmpty(mUrl)){
            // Shift negative hashes so the loader id stays non-negative
            int hashOfUrl = mUrl.hashCode();
            int sign = hashOfUrl < 0?1:0;
            return hashOfUrl + sign*Integer.MAX_VALUE + 4000;
        }
        return 4000;
    }
}
