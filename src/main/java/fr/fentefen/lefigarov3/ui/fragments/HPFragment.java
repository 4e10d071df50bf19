/*
 * Shows one news section as a vertical list of cards. A CursorLoader reads the section rows sorted
 * by position, and onLoadFinished turns each row into an HPItem in mItems. It then adds a rate-me
 * card, ad slots and a bottom recommendation card, filters event cards and inserts a favourites
 * bloc, all before one full adapter refresh. HPAdapter maps each item type to a layout and binds
 * it, mostly through proceedWithArticle, while subclasses supply some layouts and bindings through
 * getViewId, fillView, bindView and handleMainLoaderItems. Two more loaders fill shared state: id
 * 11000 fills mFlashes for the FLASH card and id 13000 fills mFavourites for the favourites bloc.
 * Lifecycle callbacks drive the shimmer placeholder, the error receiver, WebViews, the ad handler
 * and app indexing, and onStart schedules a download when the stored section is older than fifteen
 * minutes.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.taboola.android.api.TBPlacementRequest;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TBRecommendationsRequest;
import com.taboola.android.api.TBRecommendationsResponse;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.SectionInfo;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject;
import fr.fentefen.lefigarov3.data.model.graphql.TopicFirstItem;
import fr.fentefen.lefigarov3.data.model.helper.SectionUpdate;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLSearchWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.FlashHost;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.MainActivityInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.HpFragmentContainer;
import fr.fentefen.lefigarov3.ui.fragments.helpers.SearchSentence;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.LiveHostChild;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.QCMUtils;
import fr.fentefen.lefigarov3.utils.RateMeUtils;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own loader callback, recommendation callback and SectionUpdate target, so
 * other components can refresh or drop a card through updateSection. Subclasses must implement
 * bindView, fillView, getViewId and handleMainLoaderItems. mCategoryId is read from onCreateView
 * onward, so the arguments that hold it must be applied by then.
 */
public abstract class HPFragment
        extends BaseFragment
        implements TBRecommendationRequestCallback, LoaderManager.LoaderCallbacks<Cursor>, SectionUpdate {

    /**
     * Minutes a fetched recommendation list stays reusable. While the last response is at most
     * this old, onBindTaboola rebinds the cached items instead of sending a new request.
     */
    private static final int TABOOLA_MAX_CACHE = 30;

    /**
     * Item types after which no separator is shown
     */
    protected static final List<HPItemType> ITEMS_AFTER_NO_SEPARATOR = new ArrayList<HPItemType>(Arrays.asList(
            HPItemType.ZOOM,
            HPItemType.ZOOM_PARTNER,
            HPItemType.ZOOM_SINGLE_ITEM,
            HPItemType.GALLERY_SINGLE_ITEM
    ));
    /**
     * Some Items have separators but should not divide
     */
    protected static final List<HPItemType> ITEMS_BEFORE_NOT_DIVIDING = new ArrayList<HPItemType>(Arrays.asList(
            HPItemType.ENSEMBLE_NORMAL_ITEM,
            HPItemType.ENSEMBLE_MORE_ITEMS,
            HPItemType.EVENT_NORMAL
    ));

    /**
     * Section ID
     */
    protected long mCategoryId;

    /**
     * Row ids of the up to four article slots in a PELLICULE_MULTI card, in article order.
     * Articles beyond the fourth are not bound.
     */
    private static final int[] PELLICULE_ARTICLES = new int[]{
            R.id.article_1,
            R.id.article_2,
            R.id.article_3,
            R.id.article_4
    };
    /**
     * Row ids of the flash slots in the FLASH card. The array length also caps the flash loader
     * query through its LIMIT clause, so adding a slot here lets one more flash be read.
     */
    private static final int[] FLASH_ARTICLES = new int[]{
            R.id.flash_1,
            R.id.flash_2,
            R.id.flash_3
    };
    /**
     * Favourite items for the horizontal bloc. Loader 13000 fills it with at most five items, and
     * the bloc is only added when at least three are present.
     */
    protected List<HPItem> mFavourites = new ArrayList<>();
    /**
     * Set when the favourites cursor held more than five usable rows. It makes FavouritesAdapter
     * append a see-more cell.
     */
    protected boolean mIsMoreFavourites = false;
    /**
     * The card list that the adapter reads directly. Every insertion or removal must be followed
     * by a matching notify call on mAdapter, as the helpers here do, or RecyclerView positions go
     * out of step with the data.
     */
    protected List<HPItem> mItems = new ArrayList<>();
    /**
     * One adapter instance shared by every favourite bloc row. It is created lazily in
     * onCreateViewHolder and refreshed when the favourites loader finishes.
     */
    protected FavouritesAdapter mFavouriteAdapter;
    /* Views */
    protected RecyclerView mRecyclerView;
    /**
     * Created in onActivityCreated. Methods that notify it, such as hideSection, hideEvent and
     * updateSection, assume it already exists.
     */
    protected HPAdapter mAdapter;
    /**
     * Assigned in handleSwipeRefreshLayout from onCreateView, so onLoadFinished can stop its
     * spinner and enable or disable it for the personal pages.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * true if loading items for used in load more page functionality
     */
    private boolean mIsLoading = false;
    /**
     * Set in onCreateView when the search page has tags to offer. resetView reads it to choose
     * between the hot tags panel and its empty variant.
     */
    private boolean mIsThereAnyHotTagsToShow = false;
    /**
     * Width of an image
     */
    protected int mImageWidth;
    /**
     * Offset used to center content
     */
    private int mCardsMargin = 0;
    /**
     * Taboola items
     */
    private List<TaboolaItem> mTaboolaItems = null;
    /**
     * Wall-clock time of the last non-empty recommendation response, compared against
     * TABOOLA_MAX_CACHE. Zero means no response has arrived yet.
     */
    private long mTaboolaResponseTime = 0;
    /**
     * Last bottom card row that was bound, kept so that a response arriving later can be drawn
     * into it.
     */
    private View mTaboolaView;
    /**
     * Passed to every ad load and resumed, paused and destroyed together with the fragment, which
     * ties the lifetime of the ads to this screen.
     */
    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();
    /**
     * Receiver to get error Broadcast
     */
    private BroadcastReceiver mFeedbackReceiver;
    /**
     * True between onStart and onStop. The shimmer only runs while this holds.
     */
    private boolean mIsStarted = false;
    /**
     * If there is any flash visible in HP
     */
    private boolean mFlashesSection = false;
    /**
     * Flash articles read by loader 11000, at most FLASH_ARTICLES.length of them. The FLASH card
     * draws them.
     */
    private List<ArticleBase> mFlashes = new ArrayList<>();

    /**
     * Whether this fragment is the visible page. It is saved with the state and used to start app
     * indexing once the activity exists.
     */
    private boolean mIsFragmentVisible;

    /**
     * Adds one FAVOURITE card, except when one already exists, the list is empty, fewer than three
     * favourites were loaded, or the user closed the bloc through the preference that its close
     * button writes. A configured position is used as is. With a negative one, the first check
     * guarantees the lookup returns -1, so the bloc goes to the end; for example, 12 items and no
     * configured position insert it at index 12.
     */
    private void addFavouriteBloc(boolean notify) {
        if (getPositionOfHPItemType(HPItemType.FAVOURITE) != -1 || mItems.size() <= 0 || mFavourites.size() < 3) {
            return;
        }
        if (getLifecycleActivity() == null) {
            return;
        }
        SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("com.fenbelix.figarogolf.data.favourites_visible", true)) {
            return;
        }
        final int idealPosition = CommonsBase.sConfiguration.getFavouriteBlocPosition();
        HPItem hpItem = new HPItem(HPItemType.FAVOURITE, null, null, null, null, null, null, null);
        int finalPosition = idealPosition;
        if (idealPosition < 0) {
            /* Without a configured position, the bloc goes at the end */
            finalPosition = getPositionOfHPItemType(HPItemType.FAVOURITE);
            if (finalPosition <= 1) {
                finalPosition = mItems.size();
            }
        }
        mItems.add(finalPosition, hpItem);
        // The adapter may not exist yet. onLoadFinished passes false because it calls
        // notifyDataSetChanged right after.
        if (mAdapter != null && notify) {
            mAdapter.notifyItemInserted(finalPosition);
        }
    }

    /**
     * Bind event card
     *
     * @param view    row to bind
     * @param eventId Remote event ID retrieved from LABEL field
     */
    private void bindEvent(View view, final String eventId) {
        // Events come from the shared ArticleCommons.sEvents map, keyed by remote id. An unknown
        // id returns early and leaves the row as it was bound before.
        Event event = ArticleCommons.sEvents.get(eventId);
        if (event == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.push_title)).setText(event.getTitle());
        // The image is requested at the push image width from resources, with zero passed for the
        // height.
        if (!TextUtils.isEmpty(event.getImage())) {
            view.findViewById(R.id.push_image).setVisibility(View.VISIBLE);
            UtilsBase.setImage((ImageView) view.findViewById(R.id.push_image), UtilsBase.buildImageUrl(event.getImage(), getResources().getDimensionPixelSize(R.dimen.new_card_push_image_width), 0, false, true, true), false);
        } else {
            view.findViewById(R.id.push_image).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(event.getInfo())) {
            view.findViewById(R.id.push_info).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.push_info)).setText(event.getInfo());
        } else {
            view.findViewById(R.id.push_info).setVisibility(View.GONE);
        }
        // The button and the whole card share this listener. It copies the subscribed set into a
        // new TreeSet, because the set returned by SharedPreferences must not be modified in
        // place. It only acts for events that are not yet subscribed and are still known.
        View.OnClickListener doSubscribe = v -> {
            /* Subscribe to the event */
            Set<String> events = new TreeSet<>(getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                    .getStringSet("com.fenbelix.figarogolf.settings.events_subscribed", new TreeSet<>()));
            if (!events.contains(eventId) && ArticleCommons.sEvents.containsKey(eventId)) {
                events.add(eventId);
                // commit writes synchronously, so formatEvents, which rereads the same preference,
                // filters this event out on the next load.
                getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.settings.events_subscribed", events).commit();
                /* Register to the event push topic */
                BaseDownloadService.subscribePush(getLifecycleActivity(), CommonsBase.GCM_PREFIX_EVENTS + eventId, true);
                /* Stats */
                Map<String, Object> params = new HashMap<>();
                params.put("event_name", ArticleCommons.sEvents.get(eventId).getTitle());
                params.put("topic_value", CommonsBase.GCM_PREFIX_EVENTS + eventId);
                params.put("is_subsribe", true);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_EVENT_SUBSCRIBE, params);
                /* We can hide event now */
                hideEvent(eventId);
                showSnack(getString(R.string.event_subscribe_snack, ArticleCommons.sEvents.get(eventId).getTitle()));
            }
        };
        /* Is there any button? */
        if (!TextUtils.isEmpty(event.getButton())) {
            view.findViewById(R.id.push_button_layout).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.push_button)).setText(event.getButton());
            view.findViewById(R.id.push_button).setClickable(true);
            // Exactly one of the two views handles taps. When there is a button, the card body is
            // made non-clickable, so taps outside the button do nothing.
            view.findViewById(R.id.push_main_clickable).setClickable(false);
            view.findViewById(R.id.push_button).setOnClickListener(doSubscribe);
        } else {
            view.findViewById(R.id.push_button_layout).setVisibility(View.GONE);
            view.findViewById(R.id.push_button).setClickable(false);
            view.findViewById(R.id.push_main_clickable).setClickable(true);
            view.findViewById(R.id.push_main_clickable).setOnClickListener(doSubscribe);
        }
    }

    /**
     * Calculate how much to add to card margins
     */
    private void defineCardsMargin() {
        // In landscape the side margin is half of width minus height, so the cards span a width
        // equal to the screen height. For example, a 1920 by 1080 screen gives a margin of 420 and
        // an image width of 1080. In portrait the margin is zero and images use the full width.
        boolean isLandscape = UtilsBase.isLandscapeOrientation(getLifecycleActivity());
        if (isLandscape) {
            mCardsMargin = (UtilsBase.getScreenWidth(getLifecycleActivity()) - UtilsBase.getScreenHeight(getLifecycleActivity())) / 2;
        } else {
            mCardsMargin = 0;
        }
        // mImageWidth is the fallback image size when an image view has no fixed dimension. It is
        // also the base for the recommendation thumbnail size.
        mImageWidth = UtilsBase.getScreenWidth(getLifecycleActivity()) - mCardsMargin * 2;
    }

    /**
     * Build the indexing action of the current section
     *
     * @return the action, or null when the section has no name
     */
    private Action getAction() {
        // The section name is read from the local database on each call, so startIndexing and
        // stopIndexing each build their own action for the same section.
        String title = ArticleDirectDatabase.getCategoryName(getLifecycleActivity(), mCategoryId);
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        return new Action.Builder(Action.Builder.VIEW_ACTION).setObject(title, "http://news.example/section/" + mCategoryId).build();
    }

    /**
     * Collects, in list order, the id of every article-type entry, from single items and from the
     * articles nested in multi-article items. Duplicates are kept. A card click hands this array
     * to the article screen.
     */
    private String[] getArticlesToOpen() {
        List<String> articles = new ArrayList<>();
        for (HPItem item : mItems) {
            if (item.getArticle() != null && item.getArticle().getType().isArticle()) {
                articles.add(item.getArticle().getId());
            }
            if (item.getArticles() != null) {
                for (ArticleBase a : item.getArticles()) {
                    if (a != null && a.getType().isArticle()) {
                        articles.add(a.getId());
                    }
                }
            }
        }
        String[] articleArray = new String[articles.size()];
        return articles.toArray(articleArray);
    }

    /**
     * Linear search by equals. It returns -1 for null or for an item that is no longer in the
     * list.
     */
    private int getItemPosition(HPItem item) {
        if (item != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).equals(item)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts the placeholder shimmer only when the fragment is started and the placeholder is
     * visible, and stops it otherwise. It is called after each change to either condition.
     */
    private void handleShimmerAnimation() {
        if (getView() == null) {
            return;
        }
        boolean shouldAnimate = mIsStarted && getView().findViewById(R.id.hp_placeholder).getVisibility() == View.VISIBLE;
        if (shouldAnimate) {
            ((ShimmerFrameLayout) getView().findViewById(R.id.hp_placeholder)).startShimmer();
        } else {
            ((ShimmerFrameLayout) getView().findViewById(R.id.hp_placeholder)).stopShimmer();
        }
    }

    /**
     * Forward a lifecycle event to the WebViews of the page
     */
    private void handleWebViewLifecycle(int event) {
        // onStart passes 1, onStop passes 2 and onDestroyView passes 3. The helper receives the
        // fragment's root view.
        if (getView() != null) {
            UtilsBase.handleWebviewLifecycle((ViewGroup) getView(), event);
        }
    }

    /**
     * Find and hide an event card
     *
     * @param eventId event RemoteID to hide
     */
    private void hideEvent(String eventId) {
        // Removes only the first EVENT_PUSH card with this remote id and notifies the adapter for
        // that position.
        if (mItems == null || eventId == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            if (HPItemType.EVENT_PUSH.equals(mItems.get(i).getType()) && eventId.equals(mItems.get(i).getRemoteId())) {
                mItems.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Request a new download of the section
     */
    private void makeDownload() {
        // Hides the error banner, then hands the download to an HpFragmentContainer parent when
        // there is one, or schedules the section worker directly with no extra arguments. Nothing
        // is returned here; the list changes only when the loader delivers a new cursor.
        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }
        getView().findViewById(R.id.hp_error_occured).setVisibility(View.GONE);
        if (getParentFragment() != null && getParentFragment() instanceof HpFragmentContainer) {
            ((HpFragmentContainer) getParentFragment()).makeDownload();
        } else {
            GraphQLSectionWorker.Companion.scheduleWork(mCategoryId, null, null);
        }
    }

    /* Fill Views */

    private void proceedWithFavouriteArticle(View mView, ArticleBase article) {
        // Favourite cells size their image by the cell height. A tap opens activity code 6 with
        // this article's URL under the favourites category.
        if (mView == null || article == null) {
            return;
        }

        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(article.getTitle()));

        if (article.getImage() != null && !TextUtils.isEmpty(article.getImage().getUrl())) {
            String imageUrl = UtilsBase.buildImageUrl(article.getImage().getUrl(), 0, mView.getLayoutParams().height, false, false, true);
            UtilsBase.setImage((ImageView) mView.findViewById(R.id.image), imageUrl, true);
        }

        mView.findViewById(R.id.clickable).setOnClickListener(v -> {
            // The application type is checked before the cast, so taps after the fragment is
            // detached are ignored.
            if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("category_id", GraphQLCategories.FAVOURITES);
            params.put("article_url", article.getUrl());
            params.put("article_from", 0);
            ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 6, params);
        });
    }

    /**
     * Binds the topic header: an HTML title, an optional full-width image that opens activity code
     * 16 with its caption and credit, an optional credit line, and a subtitle whose links stay
     * clickable.
     */
    private void proceedWithFirstTopic(View mView, TopicFirstItem topicFirstItem) {
        if (mView == null || topicFirstItem == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(topicFirstItem.getTitle()));

        // The whole image block is hidden unless the media, its image and a non-empty URL are all
        // present.
        if (topicFirstItem.getMedia() != null && topicFirstItem.getMedia().getImage() != null && !TextUtils.isEmpty(topicFirstItem.getMedia().getImage().getUrl())) {
            mView.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
            UtilsBase.setImage((ImageView) mView.findViewById(R.id.image), UtilsBase.buildImageUrl(topicFirstItem.getMedia().getImage().getUrl(), UtilsBase.getScreenWidth(getLifecycleActivity()), 0, false, false, true), true);
            mView.findViewById(R.id.image_clickable).setOnClickListener(v -> {
                if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface)) {
                    return;
                }
                Map<String, Object> configuration = new HashMap<>();
                configuration.put("url", topicFirstItem.getMedia().getImage().getUrl());
                configuration.put("legend", topicFirstItem.getMedia().getCaption());
                configuration.put("copyright", topicFirstItem.getMedia().getCredit());
                ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 16, configuration);
            });
            // Not every topic layout has a credit view, so the view is looked up before it is
            // used.
            if (mView.findViewById(R.id.credit) != null) {
                if (!TextUtils.isEmpty(topicFirstItem.getMedia().getCredit())) {
                    mView.findViewById(R.id.credit).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.credit)).setText(topicFirstItem.getMedia().getCredit());
                } else {
                    mView.findViewById(R.id.credit).setVisibility(View.GONE);
                }
            }
        } else {
            mView.findViewById(R.id.image_layout).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(topicFirstItem.getSubTitle())) {
            mView.findViewById(R.id.subTitle).setVisibility(View.VISIBLE);
            // The subtitle text is only set when the application provides link styling. Otherwise
            // the view is made visible and keeps whatever text it already had.
            if (getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((TextView) mView.findViewById(R.id.subTitle)).setText(((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).applyStyleForLinks(topicFirstItem.getSubTitle(), false));
                ((TextView) mView.findViewById(R.id.subTitle)).setLinksClickable(true);
                ((TextView) mView.findViewById(R.id.subTitle)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            mView.findViewById(R.id.subTitle).setVisibility(View.GONE);
        }
    }


    /**
     * Binds a LINK card, which reuses the emphasis layout. It sets the title and an image, and a
     * tap opens the item's remote id as a URI with ACTION_VIEW.
     */
    private void proceedWithLink(View row, HPItem item) {
        if (row == null || item == null) {
            return;
        }

        ((TextView) row.findViewById(R.id.title)).setText(Html.fromHtml(item.getTitle()));
        if (row.findViewById(R.id.image) != null) {
            if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                if (row.findViewById(R.id.image_layout) != null) {
                    row.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                }
                row.findViewById(R.id.image).setVisibility(View.VISIBLE);
                String imageUrl = item.getImage().getUrl();
                // Size priority is the row height, then the image width, then mImageWidth. For
                // example, a row with a fixed height of 300 requests an image 300 high and leaves
                // the width at zero.
                if (row.getLayoutParams().height > 0) {
                    imageUrl = UtilsBase.buildImageUrl(imageUrl, 0, row.getLayoutParams().height, false, false, true);
                } else if (row.findViewById(R.id.image).getLayoutParams().width > 0) {
                    imageUrl = UtilsBase.buildImageUrl(imageUrl, row.findViewById(R.id.image).getLayoutParams().width, 0, false, false, true);
                } else {
                    imageUrl = UtilsBase.buildImageUrl(imageUrl, mImageWidth, 0, false, false, true);
                }
                UtilsBase.setImage((ImageView) row.findViewById(R.id.image), imageUrl, true);
            } else {
                if (row.findViewById(R.id.image_layout) != null) {
                    row.findViewById(R.id.image_layout).setVisibility(View.GONE);
                }
                row.findViewById(R.id.image).setVisibility(View.GONE);
            }
        }
        row.findViewById(R.id.clickable).setOnClickListener(v -> {
            if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getRemoteId()));
            intent.setAction(Intent.ACTION_VIEW);
            final int PI_FLAGS = 0;
            intent.setFlags(PI_FLAGS);
            getLifecycleActivity().startActivity(intent);
        });
        // Link cards never show a section label.
        if (row.findViewById(R.id.section) != null) {
            row.findViewById(R.id.section).setVisibility(View.GONE);
        }
    }

    /**
     * If we use Taboola, get the view and bind items
     */
    private void proceedWithTaboolaItems() {
        // Draws the cached items into the last bound row, using the smartphone column count.
        TaboolaUtils.proceedWithTaboolaItems(getLifecycleActivity(), mTaboolaView, AdsCommons.TABOOLA_COLUMNS_SMARTPHONE, mTaboolaItems);
    }

    /**
     * During the action, the app indexes the screen content until the end method is called.
     */
    private void startIndexing() {
        // No indexing action starts when the section has no name in the local database.
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).start(action);
        }
    }

    /**
     * Stop indexing the screen content
     */
    private void stopIndexing() {
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).end(action);
        }
    }

    /**
     * Binds the card types that subclasses own: dynamic election widget, both astro types, game
     * app and weather data.
     */
    protected abstract void bindView(View view, int viewType, HPItem item, int position);

    /**
     * Place the ad slots in the list
     */
    protected void addAds() {
        /* Format HP ads IDs */
        String categoryAdsId = AdsUtils.getCategoryAdsId(mCategoryId);
        // In preproduction builds every section uses the same test ad unit.
        if (CommonsBase.IS_PREPROD) {
            categoryAdsId = "lefigaro_test-accueil";
        }
        // The array needs at least two entries, since the first two are always written. A third is
        // filled only when more than two ids are configured.
        final int numberOfAdsIds = AdsCommons.sNumberOfHpAdsIds;
        String[] adsIds = new String[numberOfAdsIds];
        // Tablets use bloc 1 for every slot. Phones use blocs 2, 3 and 4 in turn.
        if (CommonsBase.sIsTabletVersion) {
            adsIds[0] = AdsUtils.getAdsBlocId(categoryAdsId, 1);
            adsIds[1] = AdsUtils.getAdsBlocId(categoryAdsId, 1);
            if (AdsCommons.sNumberOfHpAdsIds > 2) {
                adsIds[2] = AdsUtils.getAdsBlocId(categoryAdsId, 1);
            }
        } else {
            adsIds[0] = AdsUtils.getAdsBlocId(categoryAdsId, 2);
            adsIds[1] = AdsUtils.getAdsBlocId(categoryAdsId, 3);
            if (AdsCommons.sNumberOfHpAdsIds > 2) {
                adsIds[2] = AdsUtils.getAdsBlocId(categoryAdsId, 4);
            }
        }
        // index advances once per slot and picks ids round-robin, so with two ids the slots get
        // entries 0, 1, 0, 1 and so on.
        int index = 0;
        // On the grid personal page, slots are inserted here at fixed intervals. This happens only
        // when the first position is positive, the period is above one and ads are enabled. Each
        // insertion shifts the later items, so the period counts the ad itself. For example, first
        // 3, period 4 and ten items put ads at 3, 7 and 11, with three cards between each pair.
        // Insertion stops once the next index reaches the growing size.
        if (mCategoryId == GraphQLCategories.MA_UNE_GRID) {
            if (CommonsBase.sConfiguration.getAdHpPositionFirst() > 0 && CommonsBase.sConfiguration.getAdHpPositionPeriod() > 1 && CommonsBase.sConfiguration.isNexusEnable() && UtilsBase.canShowAds())
                for (int i = CommonsBase.sConfiguration.getAdHpPositionFirst(); i < mItems.size(); i += CommonsBase.sConfiguration.getAdHpPositionPeriod()) {
                    HPItem item = new HPItem(HPItemType.AD_SLOT, null, null, null, null, null, adsIds[index % numberOfAdsIds], null);
                    mItems.add(i, item);
                    index++;
                }
        } else {
            // Other sections get their AD_SLOT placeholders from the loaded data. Each placeholder
            // receives an id in turn, or, when ads cannot be shown, all of them are collected and
            // removed after the loop, so the list is not changed while it is being iterated.
            List<HPItem> itemsToRemove = new ArrayList<>();

            for (HPItem item : mItems) {
                if (item.getType() != HPItemType.AD_SLOT) {
                    continue;
                }
                if (!UtilsBase.canShowAds() || !CommonsBase.sConfiguration.isNexusEnable()) {
                    itemsToRemove.add(item);
                    continue;
                }
                item.setRemoteId(adsIds[index % numberOfAdsIds]);
                index++;
            }
            mItems.removeAll(itemsToRemove);
        }
        /* Then Taboola */
        addTaboola();
    }

    /**
     * Append the bottom ads card
     */
    protected void addTaboola() {
        // Appends one BOTTOM_ADS card at the end only for a non-empty list, with network
        // available, when the build enables bottom ads, and outside search. A failed or empty
        // recommendation response removes the card again.
        if (mItems.size() > 0 && UtilsBase.isNetworkAvailable(getLifecycleActivity()) && ArticleHpCommons.HP_HAS_BOTTOM_ADS && mCategoryId != GraphQLCategories.SEARCH) {
            HPItem item = new HPItem(HPItemType.BOTTOM_ADS, null, null, null, null, null, null, null);
            mItems.add(item);
        }
    }

    /**
     * Clean data from list
     */
    public void clearItems() {
        // Does nothing before the adapter exists. Otherwise it empties the list, refreshes the
        // adapter and shows the placeholder or search panels through resetView.
        if (mAdapter != null) {
            mItems.clear();
            mAdapter.notifyDataSetChanged();
            resetView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the section layout and wires refresh. Sections other than the personal pages get
        // their content pushed below the bars. On the search page it also fills the hot tags panel
        // and the no-result view.
        View view = inflater.inflate(R.layout.fragment_sections, container, false);
        handleSwipeRefreshLayout(view);
        // Top margin example: with an activity margin of 16, a status bar of 24 and a toolbar of
        // 56, a section with a transparent status bar and no solid top bar starts 96 pixels down.
        // The refresh spinner appears at the same offset.
        if (mCategoryId != GraphQLCategories.MA_UNE_GRID && mCategoryId != GraphQLCategories.MA_UNE_LIST) {
            /* Leave room for the status bar and the toolbar */
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.news_layout).getLayoutParams();
            int topMargin = getResources().getDimensionPixelSize(R.dimen.activity_margin);
            if (UtilsBase.hasKitKat() && ArticleHpCommons.HP_HAS_TRANSPARENT_STATUS_BAR) {
                topMargin += UtilsBase.getStatusBarHeight(getLifecycleActivity());
            }
            if (!ArticleHpCommons.HP_HAS_SOLID_TOP_BAR && !ArticleHpCommons.HP_CATEGORIES_WITHOUT_BAR.contains(mCategoryId)) {
                topMargin += getResources().getDimensionPixelSize(R.dimen.toolbar_default_height);
            }
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, topMargin);
            layoutParams.topMargin = topMargin;
        }
        if (mCategoryId == GraphQLCategories.SEARCH) {
            /* Search page: collect the hot tags */
            List<String> hotTags = new ArrayList<>();
            // Tags from every search family are merged into one list without duplicate names, in
            // family order.
            List<TagFamily> tagFamilies = ArticleCommons.sTagsFamily;
            if (tagFamilies != null) {
                for (TagFamily tagFamily : tagFamilies) {
                    if (tagFamily.isSearch() && tagFamily.getTags() != null) {
                        for (Tag tag : tagFamily.getTags()) {
                            if (tag != null && !TextUtils.isEmpty(tag.getName()) && !hotTags.contains(tag.getName())) {
                                hotTags.add(tag.getName());
                            }
                        }
                    }
                }
            }
            // Tag taps need a SearchSentence parent, so without one the empty panel is shown even
            // when tags exist.
            if (hotTags.size() > 0 && getParentFragment() != null && getParentFragment() instanceof SearchSentence) {
                mIsThereAnyHotTagsToShow = true;
                view.findViewById(R.id.hot_tags_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                ViewGroup hotTagsLayout = (ViewGroup) view.findViewById(R.id.hot_tags_layout);
                hotTagsLayout.removeAllViews();
                int index = 0;
                for (String tagName : hotTags) {
                    /* At most 15 tags are shown */
                    if (index < 15) {
                        View tagView = inflater.inflate(R.layout.view_single_search_tag, null);
                        ((TextView) tagView.findViewById(R.id.text)).setText(tagName);
                        tagView.findViewById(R.id.text).setOnClickListener(v -> {
                            Map<String, Object> params = new HashMap<>();
                            params.put("value", tagName);
                            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SEARCH_TAG, params);
                            ((SearchSentence) getParentFragment()).setSearchSentence(tagName);
                        });
                        // The separator is dropped on the last tag shown: the fifteenth when there
                        // are more tags, otherwise the last one. With 20 tags it goes on index 14;
                        // with 4 tags, on index 3.
                        if (index == 14 || index == hotTags.size() - 1) {
                            tagView.findViewById(R.id.separator).setVisibility(View.GONE);
                        }
                        hotTagsLayout.addView(tagView);
                        index++;
                    }
                }
            } else {
                view.findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                view.findViewById(R.id.hot_tags_view_empty).setVisibility(View.VISIBLE);
            }
            // The no-result view is added to its container once. The container stays hidden until
            // a search returns only a NO_SEARCH_RESULT row.
            View noResultView = inflater.inflate(R.layout.view_search_no_result, (ViewGroup) view.findViewById(R.id.search_no_result_layout), false);
            noResultView.findViewById(R.id.reset_search).setOnClickListener(v -> ((SearchSentence) getParentFragment()).setSearchSentence(""));
            ((ViewGroup) view.findViewById(R.id.search_no_result_layout)).addView(noResultView);
        }
        return view;
    }

    /**
     * Gives subclass layouts their one-time setup when their holder is created. It covers the same
     * types as bindView plus weather setup.
     */
    protected abstract void fillView(View mView, int viewType);

    /**
     * Remove events which are not relevant anymore
     */
    protected void formatEvents() {
        // Needs the activity to read preferences. Without the activity, every event card is kept.
        if (getLifecycleActivity() == null) {
            return;
        }

        // The subscribed ids are read lazily, once, and only if an event card exists.
        Set<String> events = null;
        List<HPItem> itemsToRemove = new ArrayList<>();
        for (HPItem item : mItems) {
            if (!HPItemType.EVENT_PUSH.equals(item.getType())) {
                continue;
            }
            if (events == null) {
                events = new TreeSet<>(getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        .getStringSet("com.fenbelix.figarogolf.settings.events_subscribed", new TreeSet<>()));
            }
            // An event card stays only when its id is known, the event is ongoing and the user is
            // not already subscribed. Anything else, including a missing id, is dropped.
            if (!TextUtils.isEmpty(item.getRemoteId()) && ArticleCommons.sEvents.get(item.getRemoteId()) != null && ArticleCommons.sEvents.get(item.getRemoteId()).isCurrentlyOngoing() && !events.contains(item.getRemoteId())) {
                continue;
            }
            itemsToRemove.add(item);
        }
        // Removal happens after the scan, so the list is not changed during iteration. No adapter
        // notify is sent here; the caller refreshes the whole list.
        for (HPItem itemToRemove : itemsToRemove) {
            mItems.remove(itemToRemove);
        }
    }

    /**
     * The main loader id is the section id plus 3000; for example, section 12 uses loader 3012.
     * The flash loader uses 11000 and the favourites loader uses 13000.
     */
    protected int getLoaderId() {
        return ((int) mCategoryId) + 3000;
    }

    /**
     * Returns a subclass layout for a card type, or -1 to fall back to the default card layout.
     */
    protected abstract int getViewId(int viewType);

    /**
     * Hook run on each main cursor delivery. It runs after the rows are parsed and before ads,
     * events and favourites are added, so subclasses can reshape mItems.
     */
    protected abstract void handleMainLoaderItems();

    /**
     * Index of the first item of the given type, or -1 when there is none or the type is null.
     */
    protected int getPositionOfHPItemType(HPItemType hpItemType) {
        if (hpItemType != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (hpItemType.equals(mItems.get(i).getType())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Check where the item can be added to not overlap separators
     */
    protected int getPossibleItemPosition(int idealPosition) {
        // Moves the position past cards that belong to a group, so an inserted card does not split
        // one. For example, an ideal position of 2, with ENSEMBLE_NORMAL_ITEM rows at 2 and 3 and
        // a normal card at 4, returns 4. A position at or past the end is returned unchanged.
        int offset = 0;
        int position = idealPosition;
        while (position < mItems.size() && mItems.get(position) != null && ITEMS_BEFORE_NOT_DIVIDING.contains(mItems.get(position).getType())) {
            position++;
            offset++;
        }
        return idealPosition + offset;
    }

    /**
     * Set up pull to refresh and the refresh button
     */
    protected void handleSwipeRefreshLayout(View mView) {
        // Search, recipe search and daily news pages disable pull to refresh and leave the refresh
        // button without a listener.
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_main);
        if (mCategoryId == GraphQLCategories.SEARCH || mCategoryId == GraphQLCategories.SEARCH_RECIPE || mCategoryId == GraphQLCategories.DAILY_NEWS) {
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mView.findViewById(R.id.hp_button_refresh).setOnClickListener(v -> {
                makeDownload();
            });
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                // The stats title is the category name. The two personal pages use fixed labels
                // instead, and tag searches use the tag. A missing category sends Unknown and
                // empty fields.
                Category category = ArticleUtils.getGraphQLCategory(getLifecycleActivity(), mCategoryId);
                String sectionName = category != null ? category.getName() : "Unknown";
                if (mCategoryId == GraphQLCategories.MA_UNE_LIST) {
                    sectionName = "Ma_Une_dernier_article";
                } else if (mCategoryId == GraphQLCategories.MA_UNE_GRID) {
                    sectionName = "Ma_Une_par_rubrique";
                } else if (mCategoryId == GraphQLCategories.SEARCH_TAG && getParentFragment() != null && getParentFragment() instanceof HpFragmentContainer) {
                    sectionName = "Tag_" + ((HpFragmentContainer) getParentFragment()).getSearchTag();
                }
                Map<String, Object> params = new HashMap<>();
                params.put("title", sectionName);
                params.put("graphql_id", category != null ? category.getServerId() : "");
                params.put("url", category != null ? category.getUrl() : "");
                params.put("source", category != null ? category.getDomain() : "");
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_P2R, params);
                makeDownload();
            });
        }
    }

    /**
     * Simple method which searches for item
     */
    protected void hideSection(HPItemType type) {
        // Removes the first item of the type, if there is one, and notifies the adapter. It is
        // used for the favourites and bottom cards.
        if (type == null) {
            return;
        }
        int position = getPositionOfHPItemType(type);
        if (position >= 0) {
            mItems.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The adapter is created before initLoader, because a cursor can be delivered at once and
        // onLoadFinished notifies mAdapter.
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            mRecyclerView = getView().findViewById(R.id.recycler);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            mAdapter = new HPAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }
        if (mIsFragmentVisible) {
            startIndexing();
        }

        // Shows the placeholder or the search panels until the first cursor arrives.
        resetView();

        // Created here and registered only between onStart and onStop. It shows the error banner
        // only for download errors of this section.
        mFeedbackReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for another section, or without a category id (which then reads as
                // -1), are ignored.
                if (intent.getAction().equals("hp_download_error")
                        && intent.getLongExtra("category_id", -1) == mCategoryId) {
                    if (getView() != null) {
                        getView().findViewById(R.id.hp_error_occured).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    /**
     * Bind Taboola card
     *
     * @param view row
     */
    protected void onBindTaboola(View view) {
        // The row is remembered so a later response can be drawn into it. Cached items are reused
        // when they are at most thirty minutes old. Otherwise a new request is sent with this
        // fragment as the callback.
        mTaboolaView = view;
        if (mTaboolaItems != null && System.currentTimeMillis() - mTaboolaResponseTime <= TimeUnit.MINUTES.toMillis(TABOOLA_MAX_CACHE)) {
            proceedWithTaboolaItems();
        } else {
            // The request page URL is the section URL, or a fixed site URL when the section has
            // none.
            String sectionUrl = ArticleDirectDatabase.getCategoryUrl(getLifecycleActivity(), mCategoryId);
            if (TextUtils.isEmpty(sectionUrl)) {
                sectionUrl = "http://www.news.example";
            }
            // Requests two thumbnails at half the card width, with the height set by a 1.7 ratio;
            // for example, an mImageWidth of 1080 gives 540 by 317. The placement name must match
            // the one read in onRecommendationsFetched.
            TBPlacementRequest tbPlacementRequest = new TBPlacementRequest("Home Page App Thumbnails X", 2)
                    .setThumbnailSize(mImageWidth / 2, (int) (mImageWidth / 1.7F) / 2)
                    .setTargetType("mix");

            TBRecommendationsRequest request = new TBRecommendationsRequest(sectionUrl, "home");
            request.addPlacementRequest(tbPlacementRequest);
            TaboolaApi.getInstance().fetchRecommendations(request, this);
            /* Taboola logo opens the attribution */
            view.findViewById(R.id.taboola_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaboolaApi.getInstance().handleAttributionClick(getLifecycleActivity());
                }
            });
        }
    }

    /**
     * Update centering content
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the margins for the new orientation and rebinds every row, so that image
        // sizes follow.
        super.onConfigurationChanged(newConfig);
        defineCardsMargin();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The main loader reads the section rows. The flash loader is created only after a FLASH
        // card has been seen, and any other id gets no loader.
        if (id == getLoaderId()) {
            /*
             * Sorted by position field
             */
            return new CursorLoader(getLifecycleActivity(), ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(mCategoryId), null, null, null, "position");
        } else if (id == 11000 && mFlashesSection) {
            // The row limit rides in the sort order string, which caps the read at the number of
            // flash slots.
            return new CursorLoader(getLifecycleActivity(), ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(CommonsBase.MAIN_FLASH_CATEGORY_ID), null, null, null, "position LIMIT " + FLASH_ARTICLES.length);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // Flash results rebuild mFlashes and refresh only the first FLASH card. An empty flash
        // cursor leaves mFlashes unchanged.
        if (mFlashesSection && loader.getId() == 11000 && cursor.moveToFirst()) {
            /* Flashes shown inside the HP */
            mFlashes.clear();
            while (!cursor.isAfterLast()) {
                HPItem item = HPItem.Companion.newInstance(cursor);
                if (item != null && item.getArticle() != null) {
                    mFlashes.add(item.getArticle());
                }
                cursor.moveToNext();
            }
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getType() == HPItemType.FLASH) {
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
            return;
        }
        if (loader.getId() == getLoaderId() && getLifecycleActivity() != null) {
            // A new cursor replaces the whole list and lets the search page request its next page
            // again.
            mItems.clear();
            mIsLoading = false;
            if (cursor.moveToFirst()) {
                if (getView() != null) {
                    getView().findViewById(R.id.hp_error_occured).setVisibility(View.GONE);
                    getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);
                    getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                    getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                }
                while (!cursor.isAfterLast()) {
                    HPItem sectionItem = HPItem.Companion.newInstance(cursor);
                    if (sectionItem != null) {
                        mItems.add(sectionItem);
                    }
                    cursor.moveToNext();
                }
                /* Search without result */
                if (mCategoryId == GraphQLCategories.SEARCH && mItems.size() == 1 && mItems.get(0) != null && mItems.get(0).getType() == HPItemType.NO_SEARCH_RESULT) {
                    // The list stays empty, so only the no-result view shows.
                    mItems.clear();
                    getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                    getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                    getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);
                    getView().findViewById(R.id.search_no_result_layout).setVisibility(View.VISIBLE);
                }
            } else {
                // An empty cursor brings back the placeholder or the search panels.
                resetView();
            }
            handleShimmerAnimation();
            // The rate-me card goes near the top of the main page, moved past any group that
            // starts at index 2. It is added only when at least two items exist and the helper
            // allows it.
            if (mCategoryId == GraphQLCategories.MAIN_HP && mItems.size() >= 2 && RateMeUtils.canShowRateMe(getLifecycleActivity())) {
                HPItem rateMeItem = new HPItem(HPItemType.RATE_ME, null, null, null, null, null, null, null);
                mItems.add(getPossibleItemPosition(2), rateMeItem);
            }
            // Pull to refresh on the personal pages is enabled only when the database reports at
            // least one of their categories.
            if (mCategoryId == GraphQLCategories.MA_UNE_LIST || mCategoryId == GraphQLCategories.MA_UNE_GRID) {
                mSwipeRefreshLayout.setEnabled(ArticleDirectDatabase.isThereAnyMauUneCategory(getContext()));
            }
            /* Load the flashes if the HP shows them */
            for (int i = 0; i < mItems.size(); i++) {
                // The first FLASH card switches the flash loader on. If the loader already exists
                // it is restarted, so each main refresh also reloads the flashes.
                if (mItems.get(i).getType() == HPItemType.FLASH) {
                    mFlashesSection = true;
                    if (LoaderManager.getInstance(this).getLoader(11000) != null) {
                        LoaderManager.getInstance(this).restartLoader(11000, null, this);
                    } else {
                        LoaderManager.getInstance(this).initLoader(11000, null, this);
                    }
                    break;
                }
            }
            // The order matters. The subclass hook sees the parsed rows, ads are placed on its
            // result, event filtering runs after ad insertion, and the favourites bloc is inserted
            // without its own notify because the full refresh follows.
            handleMainLoaderItems();
            addAds();
            formatEvents();
            addFavouriteBloc(false);
            mSwipeRefreshLayout.setRefreshing(false);
            mAdapter.notifyDataSetChanged();
            // Topic and uncategorized pages tell their container that the list was refreshed.
            if ((mCategoryId == GraphQLCategories.UNCATEGORIZED || mCategoryId == GraphQLCategories.TOPIC) && getParentFragment() != null && getParentFragment() instanceof HpFragmentContainer) {
                ((HpFragmentContainer) getParentFragment()).itemsRefreshed();
            }
            return;
        }
        // The first five parsed rows are kept. Rows that fail to parse do not count, and any row
        // past the fifth only sets the see-more flag. For example, seven valid rows keep five and
        // set the flag.
        if (loader.getId() == 13000) {
            /* Favourites: at most 5 are shown */
            mFavourites.clear();
            mIsMoreFavourites = false;
            int count = 0;
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (count < 5) {
                        HPItem favourite = HPItem.Companion.newInstance(cursor);
                        if (favourite != null) {
                            mFavourites.add(favourite);
                        } else {
                            count--;
                        }
                    } else {
                        mIsMoreFavourites = true;
                    }
                    count++;
                    cursor.moveToNext();
                }
            }
            // Three or more favourites add the bloc with an animated insert. Fewer remove any
            // existing bloc.
            if (mFavourites.size() >= 3) {
                addFavouriteBloc(true);
            } else {
                hideSection(HPItemType.FAVOURITE);
            }
            if (mFavouriteAdapter != null) {
                mFavouriteAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRecommendationsFailed(Throwable throwable) {
        // The bottom card is removed first. The failure is then reported to stats and, when it is
        // an Exception, to the application handler.
        hideSection(HPItemType.BOTTOM_ADS);
        if (throwable == null) {
            return;
        }
        /* Stats */
        Map<String, Object> params = new HashMap<>();
        params.put("ad_provider", "Taboola");
        params.put("placement_id", "List");
        params.put("ad_error_code", throwable.toString());
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_AD_FAILED, params);
        if (throwable instanceof Exception && getLifecycleActivity() != null && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).handleException((Exception) throwable);
        }
    }

    @Override
    public void onRecommendationsFetched(TBRecommendationsResponse tbRecommendationsResponse) {
        // Only items of the placement requested in onBindTaboola are kept. An empty result removes
        // the bottom card and leaves the cache timestamp unchanged.
        mTaboolaItems = TaboolaUtils.getTaboolaItems(tbRecommendationsResponse, "Home Page App Thumbnails X");
        if (mTaboolaItems == null || mTaboolaItems.size() <= 0) {
            hideSection(HPItemType.BOTTOM_ADS);
            return;
        }
        mTaboolaResponseTime = System.currentTimeMillis();
        proceedWithTaboolaItems();
    }

    /**
     * Nothing needs releasing: the fragment keeps parsed items, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the fragment as started before the shimmer check at the end of this method.
        mIsStarted = true;
        handleWebViewLifecycle(1);
        mLifecycleAdHandler.resume();
        // The margins are recomputed on every start, so an orientation change made while stopped
        // is picked up.
        defineCardsMargin();

        /* Download a section if it's not updated since 15 minutes */
        if (ArticleHpCommons.HP_CATEGORIES_SELF_DOWNLOAD.contains(mCategoryId)) {
            // Sections in the self-download list refresh themselves when stale. The last download
            // time comes from memory when it is known, otherwise from the database. A section
            // downloaded 20 minutes ago is scheduled again, one downloaded 10 minutes ago is not,
            // and a time of zero always counts as stale. Without network a toast is shown instead.
            long updateSection = 0;
            SectionInfo sectionInfo = ArticleCommons.sSectionInfo.get(mCategoryId);
            if (sectionInfo != null) {
                updateSection = sectionInfo.getLastSectionDownloadTime();
            } else {
                updateSection = ArticleDirectDatabase.getCategoryUpdated(getLifecycleActivity(), mCategoryId);
            }
            if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - updateSection) > 15) {
                if (!UtilsBase.isNetworkAvailable(getLifecycleActivity())) {
                    UtilsBase.showToast(getLifecycleActivity(), 1);
                } else {
                    GraphQLSectionWorker.Companion.scheduleWork(mCategoryId, null, null);
                }
            }
        }

        /* Error download */
        IntentFilter filter = new IntentFilter();
        // The receiver was created in onActivityCreated, which runs before onStart, so it exists
        // when it is registered here.
        filter.addAction("hp_download_error");
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(mFeedbackReceiver, filter);
        handleShimmerAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart.
        mIsStarted = false;
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(mFeedbackReceiver);
        handleWebViewLifecycle(2);
        mLifecycleAdHandler.pause();
        handleShimmerAnimation();
    }

    @Override
    public void onDestroyView() {
        // WebViews and ads are torn down before the view goes, and indexing ends through
        // setFragmentVisible(false).
        handleWebViewLifecycle(3);
        mLifecycleAdHandler.destroy();
        setFragmentVisible(false);
        super.onDestroyView();
    }

    @Override
    protected void populateArguments(Bundle args) {
        // Reads the keys that saveState writes, so arguments and saved state share one format.
        mCategoryId = args.getLong("category_id");
        mIsFragmentVisible = args.getBoolean("visible");
    }

    protected void proceedWithAd(View view, HPItem item) {
        // The premium frame is hidden and scaled so that a standard ad width (320 dp on tablets,
        // 300 dp on phones) fills the card width less padding. For example, an image width of 1080
        // and a padding of 40 leave 1000 pixels. At density 3, 300 dp is 900 pixels, which gives a
        // scale of about 1.11.
        int mPadding = CommonsBase.sIsTabletVersion ? getResources().getDimensionPixelSize(R.dimen.default_items_padding) : getResources().getDimensionPixelSize(R.dimen.activity_margin);
        int maxWidth = mImageWidth - mPadding * 2;

        // Only AD_SLOT items load an ad. The item's remote id is the ad unit id that addAds
        // assigned.
        if (item.getType() == HPItemType.AD_SLOT) {
            if (view.findViewById(R.id.premium_info) != null) {

                View adView = view.findViewById(R.id.premium_info);
                adView.setVisibility(View.GONE);
                final float scale = maxWidth / (float) UtilsBase.dpToPx(getLifecycleActivity(), CommonsBase.sIsTabletVersion ? 320.0F : 300.0F);
                adView.setScaleX(scale);
                adView.setScaleY(scale);
            }
            String url = ArticleDirectDatabase.getCategoryUrl(getLifecycleActivity(), mCategoryId);
            if (TextUtils.isEmpty(url)) {
                url = "http://www.news.example/";
            }
            // When the layout has a premium frame, the callback shows that frame and the banner
            // with the half-price or standard subscription promotion. Otherwise it hides the whole
            // row.
            AdsManager.initializeAndLoadAd(getLifecycleActivity(), view, item.getRemoteId(), CommonsBase.sIsTabletVersion ? 1 : 2, null, url, () -> {
                if (view.findViewById(R.id.premium_info) != null) {

                    view.findViewById(R.id.premium_info).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.combined_ads_banner).setVisibility(View.VISIBLE);

                    /*
                     * Premium subscription promotion
                     */
                    View.OnClickListener openSubscriptionCallback = v -> {
                        if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("location", 5);
                        Category category = ArticleUtils.getGraphQLCategory(getLifecycleActivity(), mCategoryId);
                        if (category != null) {
                            params.put("url", category.getUrl());
                        }

                        ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 15, params);
                    };
                    if (UtilsBase.isHalfSubscriptionOfferEnable()) {
                        view.findViewById(R.id.premium_backfill_standard).setVisibility(View.GONE);

                        view.findViewById(R.id.premium_backfill_half_price).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.premium_backfill_clickable_half_price).setOnClickListener(openSubscriptionCallback);
                    } else {
                        view.findViewById(R.id.premium_backfill_standard).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.premium_backfill_half_price).setVisibility(View.GONE);

                        view.findViewById(R.id.premium_backfill_clickable).setOnClickListener(openSubscriptionCallback);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }, mLifecycleAdHandler, null);
        }
    }

    /**
     * Bind an article card
     */
    protected void proceedWithArticle(View mView, ArticleBase article) {
        // Many card layouts share this method but hold different sets of views, so each optional
        // view is looked up before it is used.
        if (mView == null || article == null) {
            return;
        }
        // Premium articles get a coloured marker after a non-breaking space when the build allows
        // premium cards. The title is parsed as HTML.
        String originalTitle = article.getTitle() +
                ((article.isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM) ? "\u00a0<font color=#e9b528>\u20BA</font>" : "");
        CharSequence sequenceTitle = new SpannableString((Html.fromHtml(originalTitle)));

        SpannableStringBuilder sequenceLive = null;
        // The title view's tag selects the variant. Either live tag on a LIVE article adds a
        // prefix of two spaces plus the live text. The icon span covers index 0 and the text spans
        // start at 2, so a live string of 4 characters gives a liveText of 6, styled from 2 to 8.
        if ((getString(R.string.title_live).equals(mView.findViewById(R.id.title).getTag()) || getString(R.string.title_live_arrow).equals(mView.findViewById(R.id.title).getTag()))
                && article.getType() == ArticleType.LIVE) {
            String liveText = getString(R.string.graphql_hp_live_title) + "  ";
            sequenceLive = new SpannableStringBuilder("  " + liveText);
            sequenceLive.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)), 2, liveText.length() + 2, 0);
            sequenceLive.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small_medium_size)), 2, liveText.length() + 2, 0);
            sequenceLive.setSpan(new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hp_event_live)), 2, liveText.length() + 2, 0);
            sequenceLive.setSpan(new ImageSpan(getContext(), R.drawable.hp_live_gfx, 2), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        SpannableStringBuilder sequenceArrow = null;
        // The arrow variant is concatenated in front last, so a live arrow title reads: arrow
        // icon, live prefix, title, then review.
        if (getString(R.string.title_live_arrow).equals(mView.findViewById(R.id.title).getTag())) {
            /* Prefix the title with an arrow icon */
            sequenceArrow = new SpannableStringBuilder("  ");
            sequenceArrow.setSpan(new ImageSpan(getContext(), (article.getType() == ArticleType.LIVE) ? R.drawable.hp_event_live_arrow_tablet : R.drawable.hp_event_arrow_tablet, 2), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        SpannableStringBuilder sequenceHotelReview = null;
        // A hotel review is appended after the title, with its whole length styled.
        if (!TextUtils.isEmpty(article.getHotelReview())) {
            String hotelReview = "\u00a0\u266a\u00a0" + article.getHotelReview();
            sequenceHotelReview = new SpannableStringBuilder(hotelReview);
            sequenceHotelReview.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)), 0, hotelReview.length(), 0);
            sequenceHotelReview.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size)), 0, hotelReview.length(), 0);
            sequenceHotelReview.setSpan(new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hp_hotel_review)), 0, hotelReview.length(), 0);
        }
        if (sequenceLive != null) {
            sequenceTitle = TextUtils.concat(sequenceLive, sequenceTitle);
        }
        if (sequenceArrow != null) {
            sequenceTitle = TextUtils.concat(sequenceArrow, sequenceTitle);
        }
        if (sequenceHotelReview != null) {
            sequenceTitle = TextUtils.concat(sequenceTitle, sequenceHotelReview);
        }

        ((TextView) mView.findViewById(R.id.title)).setText(sequenceTitle);

        // The subtitle keeps clickable links only when it contains an anchor; otherwise it is
        // plain HTML. As with the topic subtitle, no text is set when the application lacks link
        // styling.
        if (mView.findViewById(R.id.subTitle) != null) {
            if (!TextUtils.isEmpty(article.getSubTitle())) {
                mView.findViewById(R.id.subTitle).setVisibility(View.VISIBLE);
                if (getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    if (article.getSubTitle().contains("<a href"))/* We want to apply link theme */ {
                        ((TextView) mView.findViewById(R.id.subTitle)).setText(((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).applyStyleForLinks(article.getSubTitle(), false));
                        ((TextView) mView.findViewById(R.id.subTitle)).setLinksClickable(true);
                        ((TextView) mView.findViewById(R.id.subTitle)).setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        /*
                         * Else display normal text
                         */
                        ((TextView) mView.findViewById(R.id.subTitle)).setText(Html.fromHtml(article.getSubTitle()));
                    }
                }
            } else {
                mView.findViewById(R.id.subTitle).setVisibility(View.GONE);
            }
        }
        if (mView.findViewById(R.id.video_length) != null) {
            // An empty duration string hides the length badge.
            String time = UtilsBase.getDurationString(article.getVideoDuration());
            if (!TextUtils.isEmpty(time)) {
                mView.findViewById(R.id.video_length).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.video_length)).setText(time);
            } else {
                mView.findViewById(R.id.video_length).setVisibility(View.GONE);
            }
        }
        if (mView.findViewById(R.id.image) != null) {
            if (article.getImage() != null && !TextUtils.isEmpty(article.getImage().getUrl())) {
                if (mView.findViewById(R.id.image_layout) != null) {
                    mView.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                }
                mView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                String imageUrl = article.getImage().getUrl();
                // Same size priority as link cards, but measured on the image view: fixed height
                // first, then fixed width, then mImageWidth.
                if (mView.findViewById(R.id.image).getLayoutParams().height > 0) {
                    imageUrl = UtilsBase.buildImageUrl(imageUrl, 0, mView.findViewById(R.id.image).getLayoutParams().height, false, false, true);
                } else if (mView.findViewById(R.id.image).getLayoutParams().width > 0) {
                    imageUrl = UtilsBase.buildImageUrl(imageUrl, mView.findViewById(R.id.image).getLayoutParams().width, 0, false, false, true);
                } else {
                    imageUrl = UtilsBase.buildImageUrl(imageUrl, mImageWidth, 0, false, false, true);
                }
                UtilsBase.setImage((ImageView) mView.findViewById(R.id.image), imageUrl, true);
                if (mView.findViewById(R.id.media) != null) {
                    // The media icon shows unless the article's icon is the transparent
                    // placeholder.
                    if (article.getHpIcon() != R.drawable.transparent_image) {
                        ((ImageView) mView.findViewById(R.id.media)).setImageResource(article.getHpIcon());
                        mView.findViewById(R.id.media).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.media).setVisibility(View.GONE);
                    }
                }
            } else {
                if (mView.findViewById(R.id.image_layout) != null) {
                    mView.findViewById(R.id.image_layout).setVisibility(View.GONE);
                }
                mView.findViewById(R.id.image).setVisibility(View.GONE);
                if (mView.findViewById(R.id.media) != null) {
                    mView.findViewById(R.id.media).setVisibility(View.GONE);
                }
            }
        }
        // The article label drives both the section line, which shows only when the build enables
        // section info, and the label badge below.
        String section = article.getLabel();
        if (!TextUtils.isEmpty(section) && ArticleHpCommons.HP_HAS_SECTION_INFO) {
            if (mView.findViewById(R.id.section_layout) != null) {
                mView.findViewById(R.id.section_layout).setVisibility(View.VISIBLE);

            }
            if (mView.findViewById(R.id.section) != null) {
                mView.findViewById(R.id.section).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.section)).setText(section);
            }
        } else {
            if (mView.findViewById(R.id.section_layout) != null) {
                mView.findViewById(R.id.section_layout).setVisibility(View.GONE);
            }
            if (mView.findViewById(R.id.section) != null) {
                mView.findViewById(R.id.section).setVisibility(View.GONE);
            }
        }
        if (mView.findViewById(R.id.label_layout) != null) {
            // Badge rules: stories show the gazette label; a labelled partner article shows the
            // special category on black; other labelled articles show the label in upper case on
            // the main colour, but only on the main page. Hidden badges use INVISIBLE, so they
            // keep their layout space.
            if (article.getType() == ArticleType.STORY) {
                mView.findViewById(R.id.label_layout).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.label)).setText(R.string.new_article_gazette_label);
            } else if (!TextUtils.isEmpty(section)) {
                mView.findViewById(R.id.label_layout).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.label)).setText(section.toUpperCase());

                if (article.isPartnerArticle()) {
                    mView.findViewById(R.id.label_layout).setBackgroundColor(Color.BLACK);
                    ((TextView) mView.findViewById(R.id.label)).setText(R.string.article_special_category);
                } else {
                    mView.findViewById(R.id.label_layout).setBackgroundColor(UtilsBase.getColor(getResources(), R.color.main_color));
                }

                if (mCategoryId != GraphQLCategories.MAIN_HP && !article.isPartnerArticle()) {
                    mView.findViewById(R.id.label_layout).setVisibility(View.INVISIBLE);
                }
            } else {
                mView.findViewById(R.id.label_layout).setVisibility(View.INVISIBLE);
            }
        }
        // The hot and live markers are reset first, because rows are recycled.
        if (mView.findViewById(R.id.hot) != null) {
            mView.findViewById(R.id.hot).setVisibility(View.GONE);
        }
        if (mView.findViewById(R.id.live) != null) {
            mView.findViewById(R.id.live).setVisibility(View.GONE);
        }
        if (mView.findViewById(R.id.live_image) != null) {
            mView.findViewById(R.id.live_image).setVisibility(View.GONE);
        }

        if (mView.findViewById(R.id.hot) != null) {
            // Age in minutes. Under 60 shows the minute count; 60 to 119 shows the generic hot
            // text. A negative age from a future timestamp, or an age of 120 or more, shows
            // nothing. For example, an article 45 minutes old shows 45.
            long liveTimestamp = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - article.getCreatedTimestamp());
            if (liveTimestamp >= 0 && liveTimestamp < 120) {
                mView.findViewById(R.id.hot).setVisibility(View.VISIBLE);
                if (liveTimestamp < 60) {
                    ((TextView) mView.findViewById(R.id.hot)).setText(getString(R.string.section_super_hot_time, liveTimestamp));
                } else {
                    ((TextView) mView.findViewById(R.id.hot)).setText(getString(R.string.section_hot_time));
                }
            }
        }
        // Live cards use the image marker when the layout has one, and the text marker otherwise.
        if (article.getType() == ArticleType.LIVE && ArticleHpCommons.HP_HAS_LIVE_CARDS) {
            if (mView.findViewById(R.id.live_image) != null) {
                mView.findViewById(R.id.live_image).setVisibility(View.VISIBLE);
            } else if (mView.findViewById(R.id.live) != null) {
                mView.findViewById(R.id.live).setVisibility(View.VISIBLE);
            }
        }
        // Every layout bound here must contain the read overlay, which is looked up without a null
        // check.
        mView.findViewById(R.id.read_frame).setVisibility(article.isRead() ? View.VISIBLE : View.GONE);
        if (mView.findViewById(R.id.arrow) != null) {
            mView.findViewById(R.id.arrow).setSelected(article.getType() == ArticleType.LIVE);
        }
        if (mView.findViewById(R.id.article_type_layout) != null) {
            // An internal type whose graphic id is -1 hides the type strip.
            if (article.getInternalType() != null && article.getInternalType().getGfxId() != -1) {
                mView.findViewById(R.id.article_type_layout).setVisibility(View.VISIBLE);
                ((ImageView) mView.findViewById(R.id.article_type_gfx)).setImageResource(article.getInternalType().getGfxId());
                ((TextView) mView.findViewById(R.id.article_type_title)).setText(article.getInternalType().getStringId());
            } else {
                mView.findViewById(R.id.article_type_layout).setVisibility(View.GONE);
            }
        }

        /* Now the click */
        mView.findViewById(R.id.clickable).setOnClickListener(v -> {
            if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
                return;
            }
            // The default case opens activity code 4 with the section and every article id of the
            // page. Topics, stories and live articles open activity codes 9, 10 and 3 with their
            // own parameters.
            switch (article.getType()) {
                default:
                    Map<String, Object> params = new HashMap<>();
                    params.put("category_id", mCategoryId);
                    params.put("article_id", article.getId());
                    params.put("articles", getArticlesToOpen());
                    params.put("article_from", 0);
                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 4, params);
                    break;
                case TOPIC:
                    /*
                     Open Topic for GraphQl
                     */
                    Map<String, Object> topicParams = new HashMap<>();
                    topicParams.put("category_id", GraphQLCategories.TOPIC);
                    topicParams.put("url", article.getUrl());
                    topicParams.put("type_ranking", "NEWS");
                    topicParams.put("label", article.getTitle());
                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 9, topicParams);
                    break;
                case STORY:
                    Map<String, Object> configuration = new HashMap<>();
                    configuration.put("gazette_url", article.getUrl());
                    configuration.put("gazette_title", article.getTitle());
                    ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 10, configuration);
                    break;
                case LIVE:
                    Map<String, Object> params2 = new HashMap<>();
                    // Fixed query parameters are appended to the live URL before it opens as a
                    // live event.
                    params2.put("url", article.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.fenbelix.figarogolf");
                    params2.put("type", "liveEvent");
                    ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 3, params2);
                    break;
            }
        });
    }

    /**
     * Proceed with HP Item QCM
     */
    protected void proceedWithQCM(View view, ArticleBase article) {
        // Needs the activity and a layout with a text view. QCMUtils builds the poll itself, with
        // the last argument false.
        if (getLifecycleActivity() == null || view.findViewById(R.id.text) == null) {
            return;
        }
        /* Add the Question */
        ((TextView) view.findViewById(R.id.text)).setText(article.getTitle());
        /* Use the rest of the code */
        QCMUtils.proceedWithQCM(LayoutInflater.from(getLifecycleActivity()), view, article.getPoll(), false);
    }

    /**
     * On search pages the parent's sentence decides: a valid sentence shows the loading
     * placeholder, and no sentence shows the hot tags or their empty panel; the no-result view is
     * hidden in both cases. Other pages show the placeholder. The shimmer is then recomputed, even
     * without a view.
     */
    public void resetView() {
        if (getView() != null) {
            /**
             * Hide no results frame
             */
            if (getParentFragment() != null && getParentFragment() instanceof SearchSentence) {
                if (((SearchSentence) getParentFragment()).isSearchValid() != null) {
                    getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                    getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                    getView().findViewById(R.id.hp_placeholder).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);
                    if (mIsThereAnyHotTagsToShow) {
                        getView().findViewById(R.id.hot_tags_view).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                        getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.VISIBLE);
                    }
                }
                getView().findViewById(R.id.search_no_result_layout).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.hp_placeholder).setVisibility(View.VISIBLE);
            }
        }
        handleShimmerAnimation();
    }

    @Override
    protected void restoreState(Bundle state) {
        populateArguments(state);
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putLong("category_id", mCategoryId);
        outState.putBoolean("visible", mIsFragmentVisible);
    }

    /**
     * Starts or ends app indexing for the section as the page becomes visible or hidden.
     */
    public void setFragmentVisible(boolean visible) {
        this.mIsFragmentVisible = visible;
        if (visible) {
            startIndexing();
        } else {
            stopIndexing();
        }
    }

    /**
     * Show the snack bar on the parent fragment view when there is one
     */
    protected void showSnack(String message) {
        // The parent fragment's view is preferred, so the bar is anchored on the container.
        View mainView = getView();
        if (getParentFragment() != null) {
            mainView = getParentFragment().getView();
        }
        if (mainView == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(mainView, message, Snackbar.LENGTH_LONG);
        UtilsBase.formatSnackBar(snackbar.getView());
        snackbar.show();
    }

    /**
     * Refresh (1) or remove (2) the first item of the given type
     */
    @Override
    public void updateSection(HPItemType type, int action) {
        // Only the first matching item is handled. Any action other than 1 or 2 finds the item and
        // returns without change.
        if (mItems == null || type == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            if (type.equals(mItems.get(i).getType())) {
                if (action == 1) {
                    mAdapter.notifyItemChanged(i);
                } else if (action == 2) {
                    mItems.remove(i);
                    mAdapter.notifyItemRemoved(i);
                }
                return;
            }
        }
    }

    /**
     * Adapter over the enclosing mItems. It keeps no data of its own, so it reflects every change
     * to the list once notified.
     */
    protected class HPAdapter extends RecyclerView.Adapter<HPAdapter.ViewHolder> {

        /**
         * Types of layout to be inflated for HP items
         */
        static final int CARD_TYPE_FIRST = 0;
        static final int CARD_TYPE_EMPHASIS = 1;
        static final int CARD_TYPE_NORMAL = 2;
        static final int CARD_TYPE_NO_IMAGE = 3;
        static final int CARD_TYPE_ZOOM = 4;
        /**
         * Protected constants are visible to subclasses. The values reach getViewId, fillView and
         * bindView, so every card type must keep a distinct number.
         */
        protected static final int CARD_TYPE_FLASH = 9;
        static final int CARD_TYPE_ADS = 11;
        protected static final int CARD_TYPE_WEATHER_SETUP = 17;
        protected static final int CARD_TYPE_WEATHER_DATA = 18;
        static final int CARD_TYPE_QCM = 22;
        static final int CARD_TYPE_ENSEMBLE_FIRST = 36;
        static final int CARD_TYPE_ENSEMBLE_MAIN = 37;
        static final int CARD_TYPE_ENSEMBLE_NORMAL = 38;
        static final int CARD_TYPE_ZOOM_SINGLE = 39;
        static final int CARD_TYPE_ZOOM_PARTNER = 40;
        static final int CARD_TYPE_ENSEMBLE_MORE_ITEMS = 41;
        static final int CARD_TYPE_PELLICULE_SINGLE = 43;
        static final int CARD_TYPE_PELLICULE_MULTI = 44;
        static final int CARD_TYPE_GALLERY_SINGLE = 45;
        static final int CARD_TYPE_SUBSCRIBE_HALF_PRICE = 46;
        static final int CARD_TYPE_DYNAMIC_ELECTION_WIDGET = 47;

        static final int CARD_TYPE_TABOOLA = 16;
        static final int CARD_TYPE_RATE_ME = 15;
        static final int CARD_TYPE_LINK = 31;
        static final int CARD_TYPE_SEARCH_LOADING = 32;
        static final int CARD_TYPE_TOPIC_FIRST = 33;
        static final int CARD_TYPE_TOPIC_FIRST_MAGAZINE = 42;
        static final int CARD_TYPE_EVENT_FIRST = 34;

        static final int CARD_TYPE_EVENT_NORMAL = 35;

        protected static final int CARD_TYPE_GAME_APP = 30;
        static final int CARD_TYPE_ASTRO_IN_HP = 28;
        static final int CARD_TYPE_ASTRO = 29;
        /**
         * Optional items
         * 26 -favorite bloc
         * 27 - card push for subscribe/snooze
         */
        static final int CARD_TYPE_FAVOURITE_BLOC = 26;
        static final int CARD_TYPE_EVENT_PUSH = 27;

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Maps item types to card types. Types not listed use the normal card.
            switch (mItems.get(position).getType()) {
                case EMPHASIS:
                    return CARD_TYPE_EMPHASIS;
                case ZOOM:
                    return CARD_TYPE_ZOOM;
                case ZOOM_PARTNER:
                    return CARD_TYPE_ZOOM_PARTNER;
                case ZOOM_SINGLE_ITEM:
                    return CARD_TYPE_ZOOM_SINGLE;
                case GALLERY_SINGLE_ITEM:
                    return CARD_TYPE_GALLERY_SINGLE;
                case PELLICULE_SINGLE:
                    return CARD_TYPE_PELLICULE_SINGLE;
                case PELLICULE_MULTI:
                    return CARD_TYPE_PELLICULE_MULTI;
                case EVENT_FIRST_ITEM:
                    return CARD_TYPE_EVENT_FIRST;
                case EVENT_NORMAL:
                    return CARD_TYPE_EVENT_NORMAL;
                case ENSEMBLE_FIRST_ITEM:
                    return CARD_TYPE_ENSEMBLE_FIRST;
                case ENSEMBLE_MAIN_ITEM:
                    return CARD_TYPE_ENSEMBLE_MAIN;
                case ENSEMBLE_NORMAL_ITEM:
                    return CARD_TYPE_ENSEMBLE_NORMAL;
                case ENSEMBLE_MORE_ITEMS:
                    return CARD_TYPE_ENSEMBLE_MORE_ITEMS;
                case LINK:
                    return CARD_TYPE_LINK;
                case GAME_APP:
                    return CARD_TYPE_GAME_APP;
                case AD_SLOT:
                    return CARD_TYPE_ADS;
                case SUBSCRIBE_SPECIAL_OFFER:
                    return CARD_TYPE_SUBSCRIBE_HALF_PRICE;
                case TOPIC_FIRST_ITEM:
                    return CARD_TYPE_TOPIC_FIRST;
                case TOPIC_FIRST_ITEM_MAGAZINE:
                    return CARD_TYPE_TOPIC_FIRST_MAGAZINE;
                case FIRST:
                    return CARD_TYPE_FIRST;
                case WEATHER:
                    // Weather data available or not
                    if (!TextUtils.isEmpty(getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                            .getString("com.fenbelix.figarogolf.settings.weather_zip_code", ""))) {
                        // A stored zip code selects the data card; otherwise the setup card is
                        // used. The preference is reread on every call, so saving a zip code
                        // changes the card on the next bind.
                        return CARD_TYPE_WEATHER_DATA;
                    } else {
                        return CARD_TYPE_WEATHER_SETUP;
                    }
                case EVENT_PUSH:
                    return CARD_TYPE_EVENT_PUSH;
                case RATE_ME:
                    return CARD_TYPE_RATE_ME;
                case POLL:
                    return CARD_TYPE_QCM;
                case FAVOURITE:
                    return CARD_TYPE_FAVOURITE_BLOC;
                case NORMAL_WITHOUT_PHOTO:
                    return CARD_TYPE_NO_IMAGE;
                case SEARCH_LOADING:
                    return CARD_TYPE_SEARCH_LOADING;
                case BOTTOM_ADS:
                    return CARD_TYPE_TABOOLA;
                case FLASH:
                    return CARD_TYPE_FLASH;
                case DYNAMIC_ELECTION_WIDGET:
                    return CARD_TYPE_DYNAMIC_ELECTION_WIDGET;
                default:
                    return CARD_TYPE_NORMAL;

            }
        }

        protected boolean separatorVisible(int position) {
            // Returns false for the first row and for a row right after a zoom, partner zoom, zoom
            // single or gallery single card. For example, a card right after a ZOOM row hides its
            // separator.
            return !(position == 0 || (position < mItems.size() && mItems.get(position - 1) != null && mItems.get(position - 1).getType() != null && ITEMS_AFTER_NO_SEPARATOR.contains(mItems.get(position - 1).getType())));
        }

        @Override
        public void onBindViewHolder(HPAdapter.ViewHolder viewHolder, int position) {
            View row = viewHolder.itemView;
            int viewType = getItemViewType(position);

            HPItem item = mItems.get(position);
            /* Show or hide separator */
            if (row.findViewById(R.id.separator) != null) {
                row.findViewById(R.id.separator).setVisibility(separatorVisible(position) ? View.VISIBLE : View.GONE);
            }

            // On the last row inside a live-hosting parent, the bottom padding is a quadruple
            // margin plus the live box height while the live box is visible, and zero otherwise.
            if (row.findViewById(R.id.layout_margin) != null && getParentFragment() != null && (getParentFragment() instanceof LiveHostChild) && position == getItemCount() - 1) {
                int paddingBottom = 0;
                if (((LiveHostChild) getParentFragment()).isLiveVisible()) {
                    paddingBottom += getResources().getDimensionPixelSize(R.dimen.activity_quadruple_margin);
                    paddingBottom += getResources().getDimensionPixelSize(R.dimen.live_box_height);
                }
                row.findViewById(R.id.layout_margin).setPadding(0, 0, 0, paddingBottom);
            }

            /* For every type of items, we have to check if there is a title  */
            if (row.findViewById(R.id.block_title_layout) != null && item.getType() != HPItemType.LINK) {
                // A block title with a URL shows an arrow and opens activity code 17. Without a
                // URL the header is made non-clickable. Link cards are skipped here.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    row.findViewById(R.id.block_title_layout).setVisibility(View.VISIBLE);
                    ((TextView) row.findViewById(R.id.block_title)).setText(item.getTitle());
                    if (row.findViewById(R.id.block_title_arrow) != null) {
                        if (!TextUtils.isEmpty(item.getUrl())) {
                            row.findViewById(R.id.block_title_arrow).setVisibility(View.VISIBLE);
                            row.findViewById(R.id.block_title_layout).setOnClickListener(v -> {
                                if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface)) {
                                    return;
                                }
                                Map<String, Object> configuration = new HashMap<>();
                                configuration.put("url", item.getUrl());
                                ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 17, configuration);

                            });
                        } else {
                            row.findViewById(R.id.block_title_arrow).setVisibility(View.GONE);
                            row.findViewById(R.id.block_title_layout).setClickable(false);
                        }
                    }
                } else {
                    row.findViewById(R.id.block_title_layout).setVisibility(View.GONE);
                }
            }

            switch (viewType) {
                case CARD_TYPE_FIRST:
                case CARD_TYPE_EMPHASIS:
                case CARD_TYPE_NORMAL:
                case CARD_TYPE_NO_IMAGE:
                case CARD_TYPE_PELLICULE_SINGLE:
                case CARD_TYPE_EVENT_FIRST:
                case CARD_TYPE_ENSEMBLE_FIRST:
                case CARD_TYPE_ENSEMBLE_MAIN:
                    proceedWithArticle(row, item.getArticle());
                    break;

                case CARD_TYPE_ZOOM_SINGLE:
                case CARD_TYPE_GALLERY_SINGLE:
                    proceedWithArticle(row, item.getArticle());
                    // Single zoom and gallery cards may carry a title graphic from the item's
                    // image URL.
                    if (row.findViewById(R.id.title_gfx) != null) {
                        if (!TextUtils.isEmpty(item.getImageUrl())) {
                            row.findViewById(R.id.title_gfx).setVisibility(View.VISIBLE);
                            UtilsBase.setImage((ImageView) row.findViewById(R.id.title_gfx), item.getImageUrl(), false);
                        } else {
                            row.findViewById(R.id.title_gfx).setVisibility(View.GONE);
                        }
                    }
                    break;

                case CARD_TYPE_QCM:
                    proceedWithQCM(row, item.getArticle());
                    break;
                case CARD_TYPE_EVENT_NORMAL:
                case CARD_TYPE_ENSEMBLE_NORMAL:
                    proceedWithArticle(row, item.getArticle());
                    /* Add margin only to last item */
                    int margin = 0;
                    // Only the last item of an expanded group gets bottom spacing. The others are
                    // reset to zero, because rows are recycled.
                    if (item.isLast()) {
                        margin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
                    }
                    ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.main_view).getLayoutParams()).bottomMargin = margin;
                    break;

                case CARD_TYPE_PELLICULE_MULTI:
                    if (item.getArticles() != null && item.getArticles().size() > 0) {
                        // The second pellicule line shows for three or four articles. Every slot
                        // is hidden before the used ones are shown again.
                        if (item.getArticles().size() > 2) {
                            row.findViewById(R.id.article_3_4).setVisibility(View.VISIBLE);
                        } else {
                            row.findViewById(R.id.article_3_4).setVisibility(View.GONE);
                        }
                        for (Integer article : PELLICULE_ARTICLES) {
                            row.findViewById(article).setVisibility(View.GONE);
                        }

                        for (int i = 0; i < item.getArticles().size() && i < PELLICULE_ARTICLES.length; i++) {
                            row.findViewById(PELLICULE_ARTICLES[i]).setVisibility(View.VISIBLE);
                            proceedWithArticle(row.findViewById(PELLICULE_ARTICLES[i]), item.getArticles().get(i));
                        }
                    }
                    break;

                case CARD_TYPE_ENSEMBLE_MORE_ITEMS:
                    if (item.getArticles() != null && item.getArticles().size() > 0) {
                        /* manage texts */
                        ((TextView) row.findViewById(R.id.ensemble_more)).setText(getString(R.string.graphql_hp_ensemble_more_articles, item.getArticles().size()));
                        /* Manage click */
                        row.findViewById(R.id.clickable).setOnClickListener(v -> {
                            // Expands the group in place: the more card is replaced by one
                            // ENSEMBLE_NORMAL_ITEM per article, with the last one flagged as last.
                            // With the more card at 5 and three articles, the rows become 5 to 7;
                            // position 5 is notified as changed and 6 to 7 as inserted.
                            int position1 = getItemPosition(item);
                            mItems.remove(position1);
                            /* Add new items to mItems*/
                            for (int i = 0; i < item.getArticles().size(); i++) {
                                mItems.add(position1 + i, new HPItem(HPItemType.ENSEMBLE_NORMAL_ITEM, item.getArticles().get(i), null, null, null, null, null, new OtherHpItemObject(null, null, i == item.getArticles().size() - 1)));
                            }
                            mAdapter.notifyItemChanged(position1);
                            if (item.getArticles().size() > 1) {
                                mAdapter.notifyItemRangeInserted(position1 + 1, item.getArticles().size() - 1);
                            }
                        });
                    }
                    break;

                case CARD_TYPE_ZOOM_PARTNER:
                    /* Get and set the title */
                    ((TextView) row.findViewById(R.id.main_title)).setText(item.getTitle());
                    /* Partner params */
                    if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                        row.findViewById(R.id.partner_layout).setVisibility(View.VISIBLE);
                        UtilsBase.setImage((ImageView) row.findViewById(R.id.partner_gfx), item.getImage().getUrl(), true);
                    } else {
                        row.findViewById(R.id.partner_layout).setVisibility(View.GONE);
                    }
                    /* Proceed with recyclerview */
                    RecyclerView recyclerView = (RecyclerView) row.findViewById(R.id.recycler);
                    // A new horizontal layout manager and adapter are set on every bind, so
                    // recycled rows show the current item's articles.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setAdapter(new ZoomPartnerAdapter(item.getArticles()));
                    break;

                case CARD_TYPE_ZOOM:
                    /* Set the title */
                    ((TextView) row.findViewById(R.id.main_title)).setText(item.getTitle());
                    if (!TextUtils.isEmpty(item.getImageUrl())) {
                        row.findViewById(R.id.main_title_gfx).setVisibility(View.VISIBLE);
                        UtilsBase.setImage((ImageView) row.findViewById(R.id.main_title_gfx), item.getImageUrl(), false);
                    } else {
                        row.findViewById(R.id.main_title_gfx).setVisibility(View.GONE);
                    }
                    /* Proceed with recyclerview */
                    RecyclerView recycler = (RecyclerView) row.findViewById(R.id.recycler);
                    recycler.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));
                    // The item URL lets the zoom list end with a see-more cell.
                    recycler.setAdapter(new ZoomAdapter(item.getArticles(), item.getUrl()));
                    break;

                case CARD_TYPE_FLASH:
                    if (getLifecycleActivity() != null) {
                        SharedPreferences settings = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
                        /* Offer to enable notifications when they are off */
                        if (settings.getBoolean("com.fenbelix.figarogolf.settings.notifications", true)) {
                            row.findViewById(R.id.flash_enable_layout).setVisibility(View.GONE);
                        } else {
                            row.findViewById(R.id.flash_enable_layout).setVisibility(View.VISIBLE);
                            ((Switch) row.findViewById(R.id.flash_enable_switch)).setChecked(false);
                            ((Switch) row.findViewById(R.id.flash_enable_switch)).setOnCheckedChangeListener((button, isChecked) -> {
                                // Any change of the switch turns notifications on, subscribes to
                                // all pushes and hides the prompt.
                                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_MAIN_NOTIFICATION_SWITCH, null);
                                settings.edit().putBoolean("com.fenbelix.figarogolf.settings.notifications", true).commit();
                                if (getLifecycleActivity() != null && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                                    ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).subscribeToAllPushes();
                                }
                                row.findViewById(R.id.flash_enable_layout).setVisibility(View.GONE);
                            });
                        }
                        // Slots beyond the loaded flashes are hidden, so all of them stay hidden
                        // until the flash loader delivers.
                        for (int i = 0; i < FLASH_ARTICLES.length; i++) {
                            if (row.findViewById(FLASH_ARTICLES[i]) != null) {
                                if (mFlashes.size() > i) {
                                    row.findViewById(FLASH_ARTICLES[i]).setVisibility(View.VISIBLE);
                                    SingleFlashFragment.proceedWithFlashArticle(getLifecycleActivity(), row.findViewById(FLASH_ARTICLES[i]), mFlashes.get(i), CommonsBase.MAIN_FLASH_CATEGORY_ID);
                                } else {
                                    row.findViewById(FLASH_ARTICLES[i]).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;

                case CARD_TYPE_DYNAMIC_ELECTION_WIDGET:
                case CARD_TYPE_ASTRO_IN_HP:
                case CARD_TYPE_GAME_APP:
                case CARD_TYPE_ASTRO:
                    bindView(row, viewType, item, position);
                    break;
                case CARD_TYPE_ADS:
                    proceedWithAd(row, item);
                    break;
                case CARD_TYPE_WEATHER_DATA:
                    bindView(row, viewType, item, position);
                    break;
                case CARD_TYPE_RATE_ME:
                    RateMeUtils.bindView(row, getLifecycleActivity(), HPFragment.this);
                    break;
                case CARD_TYPE_TABOOLA:
                    onBindTaboola(row);
                    break;
                case CARD_TYPE_EVENT_PUSH:
                    bindEvent(viewHolder.itemView, item.getRemoteId());
                    break;
                case CARD_TYPE_LINK:
                    proceedWithLink(row, item);
                    break;
                case CARD_TYPE_SEARCH_LOADING:
                    /* Load the next search page, once */
                    if (!mIsLoading && mCategoryId == GraphQLCategories.SEARCH && getParentFragment() != null && getParentFragment() instanceof SearchSentence) {
                        mIsLoading = true;
                        String sentence = ((SearchSentence) getParentFragment()).isSearchValid();
                        // The page number is the result count (rows less the spinner) divided by
                        // 30, rounded up. For example, 30 results plus the spinner row give page 1;
                        // 31 results give page 2, which is empty and ends the list. mIsLoading stops
                        // later rebinds of the same spinner from scheduling that page again until a
                        // new cursor arrives.
                        int page = (int) Math.ceil((getItemCount() - 1) / 30.0);
                        GraphQLSearchWorker.Companion.scheduleWork(sentence, page);
                    }
                    break;
                case CARD_TYPE_TOPIC_FIRST:
                case CARD_TYPE_TOPIC_FIRST_MAGAZINE:
                    if (item.getOtherHpItemObject() != null) {
                        proceedWithFirstTopic(row, item.getOtherHpItemObject().getTopicFirstItem());
                    }

                    break;
            }
        }

        @Override
        public HPAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Default layout for normal cards and for any type not listed below.
            int layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_normal_tablet : R.layout.graphql_hp_normal;
            switch (viewType) {
                case CARD_TYPE_GAME_APP:
                case CARD_TYPE_DYNAMIC_ELECTION_WIDGET:
                case CARD_TYPE_ASTRO_IN_HP:
                case CARD_TYPE_ASTRO:
                    // Subclass layouts fall back to the normal card when getViewId returns -1.
                    layout = getViewId(viewType);
                    if (layout == -1) {
                        layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_normal_tablet : R.layout.graphql_hp_normal;
                    }
                    break;
                case CARD_TYPE_EVENT_NORMAL:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_event_normal_tablet : R.layout.graphql_hp_event_normal;
                    break;
                case CARD_TYPE_EVENT_FIRST:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_event_main_tablet : R.layout.graphql_hp_event_main;
                    break;
                case CARD_TYPE_ENSEMBLE_FIRST:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_ensemble_main_first_tablet : R.layout.graphql_hp_ensemble_main_first;

                    break;
                case CARD_TYPE_ENSEMBLE_MAIN:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_ensemble_main_tablet : R.layout.graphql_hp_ensemble_main;

                    break;
                case CARD_TYPE_ENSEMBLE_NORMAL:
                    layout = R.layout.graphql_hp_ensemble_normal;

                    break;
                case CARD_TYPE_ENSEMBLE_MORE_ITEMS:
                    layout = R.layout.graphql_hp_ensemble_more;

                    break;
                case CARD_TYPE_ZOOM_SINGLE:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_single_tablet : R.layout.graphql_hp_zoom_single;

                    break;
                case CARD_TYPE_GALLERY_SINGLE:
                    // On phones, gallery cards reuse the zoom single layout.
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_gallery_single_tablet : R.layout.graphql_hp_zoom_single;

                    break;
                case CARD_TYPE_PELLICULE_SINGLE:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_pellicule_single_tablet : R.layout.graphql_hp_pellicule_single;

                    break;
                case CARD_TYPE_PELLICULE_MULTI:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_pellicule_multi_tablet : R.layout.graphql_hp_pellicule_multi;

                    break;
                case CARD_TYPE_ZOOM_PARTNER:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_main_partner_tablet : R.layout.graphql_hp_zoom_main_partner;
                    break;
                case CARD_TYPE_ZOOM:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_main_tablet : R.layout.graphql_hp_zoom_main;
                    break;
                case CARD_TYPE_EMPHASIS:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_emphasis_tablet : R.layout.graphql_hp_emphasis;
                    break;
                // Link and no-image cards reuse the emphasis layout.
                case CARD_TYPE_LINK:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_emphasis_tablet : R.layout.graphql_hp_emphasis;
                    break;
                case CARD_TYPE_FIRST:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_first_item_tablet : R.layout.graphql_hp_first_item;
                    break;
                case CARD_TYPE_QCM:
                    layout = R.layout.card_new_article_qcm;
                    break;
                case CARD_TYPE_FAVOURITE_BLOC:
                    layout = R.layout.card_favourite_bloc;
                    break;
                case CARD_TYPE_EVENT_PUSH:
                    layout = R.layout.card_event_push_susbcribe;
                    break;
                case CARD_TYPE_WEATHER_SETUP:
                case CARD_TYPE_WEATHER_DATA:
                    // Weather cards keep the normal layout when the subclass has none.
                    int viewId = getViewId(viewType);
                    if (viewId != -1) {
                        layout = viewId;
                    }
                    break;
                case CARD_TYPE_TABOOLA:
                    layout = R.layout.view_taboola_article_smartphone;
                    break;
                case CARD_TYPE_ADS:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.view_combined_ads_small : R.layout.view_combined_ads_big;
                    break;
                case CARD_TYPE_SUBSCRIBE_HALF_PRICE:
                    layout = R.layout.graphql_hp_subscribe_special_offer;
                    break;
                case CARD_TYPE_RATE_ME:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.card_rate_me_tablet : R.layout.card_rate_me;
                    break;
                case CARD_TYPE_SEARCH_LOADING:
                    layout = R.layout.view_spinner_view;
                    break;
                case CARD_TYPE_TOPIC_FIRST:
                    layout = R.layout.graphql_hp_first_topic;
                    break;
                case CARD_TYPE_TOPIC_FIRST_MAGAZINE:
                    layout = R.layout.graphql_hp_first_topic_magazine;
                    break;
                case CARD_TYPE_NO_IMAGE:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_emphasis_tablet : R.layout.graphql_hp_emphasis;
                    break;
                case CARD_TYPE_FLASH:
                    layout = R.layout.card_new_flash_hp;
                    break;
            }

            /**
             * Inflate the layout
             */
            View viewToFill = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            // One-time wiring that does not depend on the bound item. Per-item data is applied in
            // onBindViewHolder.
            switch (viewType) {
                case CARD_TYPE_GAME_APP:
                case CARD_TYPE_DYNAMIC_ELECTION_WIDGET:
                case CARD_TYPE_ASTRO:
                case CARD_TYPE_ASTRO_IN_HP:
                case CARD_TYPE_WEATHER_DATA:
                case CARD_TYPE_WEATHER_SETUP:
                    fillView(viewToFill, viewType);
                    break;
                case CARD_TYPE_FAVOURITE_BLOC:
                    // All favourite bloc rows share mFavouriteAdapter, which the favourites loader
                    // refreshes.
                    if (mFavouriteAdapter == null) {
                        mFavouriteAdapter = new FavouritesAdapter();
                    }

                    ((RecyclerView) viewToFill.findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));
                    ((RecyclerView) viewToFill.findViewById(R.id.recycler)).setAdapter(mFavouriteAdapter);
                    viewToFill.findViewById(R.id.favourite_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing stores a flag that addFavouriteBloc checks, so the bloc
                            // stays away on later loads too.
                            v.getContext().getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("com.fenbelix.figarogolf.data.favourites_visible", false)
                                    .commit();
                            hideSection(HPItemType.FAVOURITE);
                        }
                    });
                    break;
                case CARD_TYPE_RATE_ME:
                    /* Only format */
                    RateMeUtils.formatView(viewToFill);
                    break;
                case CARD_TYPE_TABOOLA:
                    viewToFill.findViewById(R.id.bottom_ad).setVisibility(View.VISIBLE);
                    break;
                case CARD_TYPE_SUBSCRIBE_HALF_PRICE:
                    // The half-price card sends a stat, including the churn offer when one exists,
                    // then opens activity code 15 with location 10 and the section URL.
                    viewToFill.findViewById(R.id.hp_subscribe_half_price_subscribe).setOnClickListener(v -> {
                        if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        if (UtilsBase.getChurnOffer() != null) {
                            params.put("churn_offer", UtilsBase.getChurnOffer());
                        }
                        StatsManager.handleStat(getLifecycleActivity(), 14006, params);

                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("location", 10);
                        Category category = ArticleUtils.getGraphQLCategory(getLifecycleActivity(), mCategoryId);
                        if (category != null) {
                            params2.put("url", category.getUrl());
                        }
                        ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 15, params2);
                    });
                    break;
                case CARD_TYPE_FLASH:
                    /**
                     * Link to the flash tab only when the activity hosts one
                     */
                    if (getLifecycleActivity() == null || !(getLifecycleActivity() instanceof FlashHost)) {
                        viewToFill.findViewById(R.id.flash_go_to).setVisibility(View.GONE);
                    } else {
                        viewToFill.findViewById(R.id.flash_go_to).setOnClickListener(v -> ((FlashHost) getLifecycleActivity()).moveToFlashTab());
                    }
                    break;
            }

            return new HPAdapter.ViewHolder(viewToFill);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            // On tablets, each card's margin view is inset by mCardsMargin on both sides when it
            // is attached, which centres the content in landscape.
            super.onViewAttachedToWindow(holder);
            /* Center screen */
            if (CommonsBase.sIsTabletVersion && holder.itemView.findViewById(R.id.layout_margin) != null) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.layout_margin).getLayoutParams()).leftMargin = mCardsMargin;
                ((ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.layout_margin).getLayoutParams()).rightMargin = mCardsMargin;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


    }

    /**
     * Adapter of the ZOOM items
     */
    private class ZoomAdapter extends RecyclerView.Adapter<ZoomAdapter.ViewHolder> {

        private static final int CARD_TYPE_IMAGE = 1;
        private static final int CARD_TYPE_NO_IMAGE = 2;
        private static final int CARD_TYPE_MORE = 3;

        private List<ArticleBase> mArticles;
        /**
         * When not empty, a "see more" item is shown at the end
         */
        private String url;

        public ZoomAdapter(List<ArticleBase> articles, String url) {
            this.mArticles = articles;
            this.url = url;
        }

        @Override
        public int getItemCount() {
            // One extra cell when a URL is set: five articles and a URL give six cells, and the
            // last one is the see-more cell.
            return (!TextUtils.isEmpty(url)) ? mArticles.size() + 1 : mArticles.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (!TextUtils.isEmpty(url) && position == getItemCount() - 1) {
                return CARD_TYPE_MORE;
            }
            // An article with any image object uses the image layout, even when that image's URL
            // is empty.
            return (mArticles.get(position).getImage() != null) ? CARD_TYPE_IMAGE : CARD_TYPE_NO_IMAGE;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (getItemViewType(position) != CARD_TYPE_MORE) {
                proceedWithArticle(holder.itemView, mArticles.get(position));
            } else {
                // The see-more cell opens activity code 17 with the zoom's URL.
                holder.itemView.findViewById(R.id.clickable).setOnClickListener(v -> {
                    if (getLifecycleActivity() == null || !(getLifecycleActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface)) {
                        return;
                    }
                    Map<String, Object> configuration = new HashMap<>();
                    configuration.put("url", url);
                    ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 17, configuration);
                });
            }
            /* Manage margin */
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin = 0;
            }
            // The first and last cells get outer padding on their outer side. Inner edges are
            // reset to zero for recycled cells.
            if (position == getItemCount() - 1) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin = 0;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The initial layout is replaced for every known type.
            int layout = R.layout.graphql_hp_zoom_single_item;
            switch (viewType) {
                case CARD_TYPE_IMAGE:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_single_item_tablet : R.layout.graphql_hp_zoom_single_item;
                    break;
                case CARD_TYPE_MORE:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_more_tablet : R.layout.graphql_hp_zoom_more;
                    break;
                case CARD_TYPE_NO_IMAGE:
                    layout = CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_single_no_image_item_tablet : R.layout.graphql_hp_zoom_single_no_image_item;
                    break;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


    }

    /**
     * Favourites cell adapter
     */
    protected class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> {

        private static final int CARD_TYPE_IMAGE = 1;
        private static final int CARD_TYPE_NO_IMAGE = 2;
        private static final int CARD_TYPE_SEE_MORE = 3;

        @Override
        public int getItemCount() {
            // The see-more cell is added only when more than five favourites were loaded.
            return (mIsMoreFavourites) ? mFavourites.size() + 1 : mFavourites.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mFavourites.size()) {
                // A favourite needs an image URL, not just an image object, to use the image
                // layout.
                return (mFavourites.get(position) != null && mFavourites.get(position).getImage() != null && !TextUtils.isEmpty(mFavourites.get(position).getImage().getUrl())) ? CARD_TYPE_IMAGE : CARD_TYPE_NO_IMAGE;
            }
            return CARD_TYPE_SEE_MORE;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.card_view).getLayoutParams();
            // Only the last cell gets a right margin, whether or not it is the see-more cell.
            if (position == getItemCount() - 1) {
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.card_items_padding);
            } else {
                layoutParams.rightMargin = 0;
            }
            if (position < mFavourites.size()) {
                // See-more cells have nothing to bind; their click is wired when they are created.
                proceedWithFavouriteArticle(holder.itemView, mFavourites.get(position).getArticle());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.card_favourite_bloc_see_more;
            switch (viewType) {
                case CARD_TYPE_IMAGE:
                    layout = R.layout.card_new_article_topic_single_image;
                    break;
                case CARD_TYPE_NO_IMAGE:
                    layout = R.layout.card_new_article_topic_single_no_image;
                    break;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            if (viewType == CARD_TYPE_SEE_MORE) {
                // The see-more click is wired only when the activity can open the favourites
                // screen.
                if (getLifecycleActivity() != null && getLifecycleActivity() instanceof MainActivityInterface) {
                    view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getLifecycleActivity() != null) {
                                ((MainActivityInterface) getLifecycleActivity()).openFavourites();
                            }
                        }
                    });
                }
            }
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


    }

    /**
     * Horizontal list of partner articles bound with proceedWithArticle. Outer cells use the
     * activity margin, and inner gaps use the small margin.
     */
    private class ZoomPartnerAdapter extends RecyclerView.Adapter<ZoomPartnerAdapter.ViewHolder> {

        private List<ArticleBase> mArticles;

        public ZoomPartnerAdapter(List<ArticleBase> articles) {
            this.mArticles = articles;
        }

        @Override
        public int getItemCount() {
            return mArticles.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            proceedWithArticle(holder.itemView, mArticles.get(position));
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_margin);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
            }
            if (position == mArticles.size() - 1) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.activity_margin);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(CommonsBase.sIsTabletVersion ? R.layout.graphql_hp_zoom_single_item_partner_tablet : R.layout.graphql_hp_zoom_single_item_partner, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


    }

    /**
     * Lets a host create the fragment for a section id with an initial visibility.
     */
    public interface HPFragmentInterface {
        /**
         * Generate HP Fragment
         *
         * @param sectionId id of a section
         * @param isVisible if fragment is visible
         */
        HPFragment getHPFragment(long sectionId, boolean isVisible);
    }

}
