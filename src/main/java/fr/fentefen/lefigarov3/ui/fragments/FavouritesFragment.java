/*
 * Shows the user's favourite articles as a title-searchable list grouped by day, where an article
 * can be removed by a left swipe (with a snackbar undo) or by ticking boxes in a remove mode. A
 * CursorLoader reads the favourite rows; onLoadFinished parses each row's JSON into mArticles,
 * sorts it newest favourite first, and formatArticles flattens it into mItems, which the inner
 * adapter renders as a search row, day headers and article cards. Swiped removals are only queued
 * in mListToRemove and written to the database in onStop or when remove mode ends, which lets undo
 * put the article back in both lists. Ticked articles collect in mListToRemoveDirectly and are
 * deleted when the remove button is pressed. Tapping a card opens the article along with the ids
 * of its neighbours.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;

public class FavouritesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Half-width of the window of ids passed when opening an article from a long list;
     * getArticlesToOpen keeps at most this many ids on each side of the tapped one.
     */
    private static final int MAX_ARTICLES_TO_OPEN_LEFT_RIGHT = 25;
    /**
     * Shorter queries do not filter: formatArticles shows every favourite until the search text
     * reaches this length.
     */
    private static final int SEARCH_MINIMAL_CHARACTERS = 3;

    /**
     * Columns read back by onLoadFinished: the article JSON and the time it was made a favourite.
     */
    public static final String[] PROJECTION = {"article_base", "favourite_timestamp"};

    /**
     * FastDateFormat is thread-safe, so one shared instance formats every day header as weekday,
     * day, month and year in French.
     */
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("EEEE d MMMM yyyy",
            Locale.FRANCE);

    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mWrappedAdapter;
    private LinearLayoutManager mLayoutManager;
    private FavouritesAdapter mAdapter;

    /**
     * Flattened rows the adapter shows: index 0 holds an empty string standing for the search row,
     * String entries are day headers, and ArticleBase entries are article cards. Rebuilt only by
     * formatArticles, and edited in place by a swipe and its undo.
     */
    private List<Object> mItems = new ArrayList<>();
    /**
     * Every loaded favourite, minus those swiped away and not yet restored, sorted newest
     * favourite first; this is the source formatArticles filters and groups.
     */
    private List<ArticleBase> mArticles = new ArrayList<>();

    /**
     * This undo state for the last swipe is -1 or null when no swipe is pending. The items position
     * is also -1 once mItems has been rebuilt since the swipe.
     */
    private int mLastPositionInArticles = -1;
    private int mLastPositionInItems = -1;
    private ArticleBase mLastArticle = null;
    /**
     * True when the swiped article was the only one under its day header, so the header left
     * mItems with it and undo must put both back.
     */
    private boolean mWasDateRemoved = false;
    /**
     * Ids swiped away but not yet deleted from the database; undo pops the last one, and onStop or
     * the remove button writes the rest.
     */
    private List<String> mListToRemove = new ArrayList<>();

    /**
     * True while checkboxes replace the trash icons; it blocks swiping and changes which of the
     * modify and remove buttons is shown.
     */
    private boolean mIsRemoveMode = false;
    /**
     * Ids ticked in remove mode, deleted from the database when the remove button is pressed.
     */
    private List<String> mListToRemoveDirectly = new ArrayList<>();

    /**
     * Search field inside the first adapter row; it stays null until that row's holder is created,
     * so each user checks it first.
     */
    private EditText mSentenceEditText;

    public static FavouritesFragment newInstance() {
        FavouritesFragment instance = new FavouritesFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = getLifecycleActivity().getLayoutInflater().inflate(R.layout.fragment_favourites, container, false);

        // Both buttons go through onClick, which tells them apart by view id.
        result.findViewById(R.id.modify).setOnClickListener(this);
        result.findViewById(R.id.remove).setOnClickListener(this);

        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        result.findViewById(R.id.back).setOnClickListener(view -> {
            hideKeyboard();

            getLifecycleActivity().onBackPressed();
        });

        String message = getString(R.string.favourites_no_articles_info);
        SpannableStringBuilder builder = new SpannableStringBuilder(message);

        ImageSpan image = new ImageSpan(getLifecycleActivity(), R.drawable.article_new_favourite_off);
        // Replaces one character, the third from the end of the message, with the favourite icon;
        // for a 40-character message the span covers index 37 only. The string resource is
        // expected to keep a placeholder character there.
        builder.setSpan(image, message.length() - 3, message.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ((TextView) result.findViewById(R.id.favourites_no_articles_info)).setText(builder, TextView.BufferType.SPANNABLE);

        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerView = getView().findViewById(R.id.recycler);

        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The swipe manager wraps this adapter, and the wrapped one is what the RecyclerView
        // receives; mAdapter is still kept so the fragment can notify changes on it directly.
        mAdapter = new FavouritesAdapter();
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while a swipe animation runs, so a scroll cannot start
        // mid-dismiss.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // prepare item animator
        SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();
        // Change animations are turned off, so a notifyDataSetChanged redraws rows without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);

        // attach adapter to RecyclerView
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mAdapter);

        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        // The touch guard is attached before the swipe manager, which is the order the swipe
        // library expects.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);

        // Does nothing on first creation because the search row is not built yet; it only acts if
        // the field already exists.
        hideKeyboard();

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    /**
     * Orders articles by descending update timestamp, which onLoadFinished has set to the
     * favourite time, so the newest favourite comes first. Two equal timestamps compare as 0 and
     * keep their loader order, since Collections.sort is stable.
     */
    private class FavouriteComparator implements Comparator<ArticleBase> {

        @Override
        public int compare(ArticleBase first, ArticleBase second) {
            if (first.getUpdateTimestamp() > second.getUpdateTimestamp())
                return -1;
            if (first.getUpdateTimestamp() < second.getUpdateTimestamp())
                return 1;
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        // Entering remove mode redraws every card so each one shows a checkbox instead of a trash
        // icon.
        if (view.getId() == R.id.modify) {
            mIsRemoveMode = true;
            mAdapter.notifyDataSetChanged();

            if (getView() != null) {
                getView().findViewById(R.id.modify).setVisibility(View.GONE);
                getView().findViewById(R.id.remove).setVisibility(View.VISIBLE);

                // Widens the list past the screen by the item padding plus the checkbox size,
                // leaving room for the checkboxes; onConfigurationChanged repeats this because the
                // screen width changes on rotation.
                getView().findViewById(R.id.recycler).getLayoutParams().width = UtilsBase.getScreenWidth(
                        getLifecycleActivity()) + getResources().getDimensionPixelSize(
                                R.dimen.default_items_padding) + getResources().getDimensionPixelSize(
                                        R.dimen.favourite_checkbox_size);
            }
        } else if (view.getId() == R.id.remove) {
            mIsRemoveMode = false;

            // With ticked items, both the ticked ids and any pending swiped ids are deleted, and
            // the loader then delivers the new rows. With none ticked, cards only need redrawing
            // to drop the checkboxes.
            if (mListToRemoveDirectly.size() > 0) {
                ArticleDatabaseService.removeFavouriteArticles(getLifecycleActivity(), mListToRemoveDirectly);
                ArticleDatabaseService.removeFavouriteArticles(getLifecycleActivity(), mListToRemove);
                mListToRemove.clear();
                mListToRemoveDirectly.clear();
            } else {
                mAdapter.notifyDataSetChanged();
            }

            if (getView() != null) {
                getView().findViewById(R.id.modify).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.remove).setVisibility(View.GONE);

                getView().findViewById(R.id.recycler).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Runs after mIsRemoveMode is cleared, so the modify button comes back if any article
            // rows remain.
            handleOtherVisibility();
        } else if (view.getId() == R.id.favourites_close && mSentenceEditText != null) {
            // Clearing the text fires the TextWatcher, which calls formatArticles and shows the
            // full list again.
            mSentenceEditText.getText().clear();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The width set in onClick is a pixel sum based on the old screen width, so it is
        // recomputed for the new orientation while remove mode is on.
        if (mIsRemoveMode) {
            getView().findViewById(R.id.recycler).getLayoutParams().width = UtilsBase.getScreenWidth(
                    getLifecycleActivity()) + getResources().getDimensionPixelSize(
                            R.dimen.default_items_padding) + getResources().getDimensionPixelSize(
                                    R.dimen.favourite_checkbox_size);
        }
    }

    @Override
    public void onDestroyView() {
        // Library objects are released first, then the adapter is detached from the RecyclerView,
        // and the wrapped adapter is released last; fields are nulled so a recreated view builds
        // new ones.
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts with no pending swipes; onStop has already written and cleared any from the
        // previous visit.
        mListToRemove.clear();

        int numberOfFavourites = ArticleDirectDatabase.getNumberOFavouriteArticles(getLifecycleActivity());

        SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.data",
                Context.MODE_PRIVATE);
        // Counts visits to this screen in private preferences: the stored value is read,
        // incremented and saved asynchronously with apply, then reported along with the number of
        // favourites.
        int numberOfViews = sharedPref.getInt("com.fenbelix.figarogolf.data.number_of_favourites_view", 0);
        numberOfViews++;
        sharedPref.edit().putInt("com.fenbelix.figarogolf.data.number_of_favourites_view", numberOfViews).apply();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("favourite_views", numberOfViews);
        parameters.put("favourite_articles", numberOfFavourites);

        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_FAVOURITE_VIEW, parameters);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Deletes the articles swiped away during this visit. Once the list is cleared, a late
        // undo tap finds mListToRemove empty and restores nothing.
        ArticleDatabaseService.removeFavouriteArticles(getLifecycleActivity(), mListToRemove);
        mListToRemove.clear();
        hideKeyboard();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only favourite rows are selected, those with favourite_timestamp above 0, ordered by
        // last access; onLoadFinished then re-sorts them by favourite time.
        if (id == getLoaderId()) {
            return new CursorLoader(getLifecycleActivity(),
                    ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(),
                    PROJECTION,
                    "favourite_timestamp > ?", new String[] {String.valueOf(0)},
                    "last_access_timestamp DESC");
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Ignores callbacks for other loaders and closed cursors; otherwise it rebuilds mArticles
        // from scratch, so a reload replaces any in-memory swipe state.
        if (loader.getId() == getLoaderId() && cursor != null && !cursor.isClosed()) {
            mArticles.clear();

            if (cursor.moveToFirst()) {
                Hashtable<String, String> parametersHashtable = null;

                while (!cursor.isAfterLast()) {
                    parametersHashtable = UtilsLowerBase.getHashtable(cursor);
                    // Rows without article JSON are skipped instead of producing an empty article.
                    if (!TextUtils.isEmpty(parametersHashtable.get("article_base"))) {
                        ArticleBase article = CommonsLowerBase.sGson.fromJson(
                                parametersHashtable.get("article_base"),
                                ArticleBase.class);
                        // The favourite time overwrites the article's update timestamp so that
                        // sorting and day grouping follow when the article was made a favourite;
                        // without one, the creation time is used.
                        if (!TextUtils.isEmpty(parametersHashtable.get("favourite_timestamp"))) {
                            article.setUpdateTimestamp(
                                    Long.parseLong(parametersHashtable.get("favourite_timestamp")));
                        } else {
                            article.setUpdateTimestamp(article.getCreatedTimestamp());
                        }

                        mArticles.add(article);
                    }
                    cursor.moveToNext();
                }
            }

            // Sorting must happen before formatArticles because day headers are only inserted when
            // the day key changes between neighbours.
            Collections.sort(mArticles, new FavouriteComparator());

            formatArticles();
        }

    }

    /**
     * Fixed id shared by initLoader, onCreateLoader and onLoadFinished, so each callback can
     * recognise this loader.
     */
    private int getLoaderId() {
        return 86092;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private String formatDate(long dateInMillis) {
        // Formats the day key and upper-cases it; formatArticles passes values from getLastDate,
        // so the equality test below matches every article from today and shows the today label
        // instead.
        String dateAsString = DATE_FORMAT.format(dateInMillis);

        dateAsString = dateAsString.toUpperCase();

        if (UtilsBase.getTimeMillisOfStartDay(System.currentTimeMillis(), 0) == dateInMillis) {
            dateAsString = getString(R.string.favourites_today);
        }

        return dateAsString;
    }

    /**
     * Rebuilds mItems from mArticles and the current search text. Example with no filter: articles
     * a1 and a2 from day D and a3 from day D-1 give ["", header D, a1, a2, header D-1, a3].
     */
    private void formatArticles() {
        String query = "";
        if (mSentenceEditText != null) {
            query = mSentenceEditText.getText().toString();
        }
        mItems.clear();
        // Undo positions refer to the old mItems, so they are invalidated here and undo falls back
        // to a full rebuild.
        mLastPositionInItems = -1;
        // The search row exists only when there are favourites, so an empty favourites list yields
        // an empty mItems.
        if (mArticles.size() > 0) {
            mItems.add("");
        }

        // Starts at 0 so the first matching article always gets a header.
        long currentDateInTimeInMillis = 0;
        long lastDateInTimeInMillis = 0;
        for (ArticleBase article : mArticles) {
            // Filter the results according to the query, if applicable
            if (query.length() < SEARCH_MINIMAL_CHARACTERS || (!TextUtils.isEmpty(Html.fromHtml(article.getTitle()).toString())
                    && Html.fromHtml(article.getTitle()).toString().toLowerCase().contains(query.toLowerCase()))) {
                // A header is added only when the day key changes, which groups consecutive
                // articles of the same day under one header.
                lastDateInTimeInMillis = getLastDate(article);
                if (currentDateInTimeInMillis != lastDateInTimeInMillis) {
                    currentDateInTimeInMillis = lastDateInTimeInMillis;
                    mItems.add(formatDate(currentDateInTimeInMillis));
                }

                mItems.add(article);
            }
        }

        // The clear button is shown only when the search field holds text.
        if (getView() != null && getView().findViewById(R.id.favourites_close) != null) {
            getView().findViewById(R.id.favourites_close).setVisibility(query.length() == 0 ? View.GONE : View.VISIBLE);
        }

        handleOtherVisibility();
        mAdapter.notifyDataSetChanged();
    }

    private long getLastDate(ArticleBase article) {

        return UtilsBase.getTimeMillisOfStartDay(article.getUpdateTimestamp(), 0);
    }

    /**
     * Chooses which empty-state views and action button are shown. An empty mArticles shows the
     * no-favourites message; mItems of size 0 or 1 means no article rows are left, either because
     * there are none or because the search matched none.
     */
    private void handleOtherVisibility() {
        if (getView() != null) {
            if (mArticles.size() == 0) {
                getView().findViewById(R.id.favourites_no_articles_info).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.favourites_no_articles_header)).setText(R.string.favourites_no_articles_header);
            } else {
                getView().findViewById(R.id.favourites_no_articles_info).setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.favourites_no_articles_header)).setText(R.string.favourites_no_articles_search_header);
            }

            // Size 1 is the search row alone, so the no-match layout appears and neither action
            // button is offered.
            if (mItems.size() == 0 || mItems.size() == 1) {
                getView().findViewById(R.id.favourites_no_match_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.modify).setVisibility(View.GONE);
                getView().findViewById(R.id.remove).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.favourites_no_match_layout).setVisibility(View.GONE);
                if (mIsRemoveMode) {
                    getView().findViewById(R.id.remove).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.modify).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.remove).setVisibility(View.GONE);
                    getView().findViewById(R.id.modify).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Renders mItems by type: position 0 is always the search row, other String entries are day
     * headers, and ArticleBase entries are cards, which only can be swiped left.
     */
    private class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder>
            implements SwipeableItemAdapter<FavouritesAdapter.ViewHolder> {

        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_DATE = 2;
        private static final int TYPE_SEARCH = 3;

        public FavouritesAdapter() {
            // Stable ids let RecyclerView match rows across notifyDataSetChanged; getItemId
            // supplies them from item content.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The search row always has id 0.
            if (position == 0) {
                return 0;
            }

            long result = 0;
            if (mItems.get(position) instanceof ArticleBase) {
                // Articles use the hash of their id string, which may be negative once widened to
                // long.
                result = ((ArticleBase) mItems.get(position)).getId().hashCode();
            } else {
                // Headers use the hash of their text; a negative hash is shifted up, so a hash of
                // -5 becomes 2147483642.
                result = mItems.get(position).hashCode();
                if (result < 0) {
                    // shift negative hashes of date items into the positive range
                    result += Integer.MAX_VALUE;
                }
            }

            return result;
        }

        @Override
        public int getItemViewType(int position) {
            // Checked before the instanceof test because the search placeholder is a String and
            // would otherwise be taken for a date header.
            if (position == 0) {
                return TYPE_SEARCH;
            }

            if (mItems.get(position) instanceof ArticleBase) {
                return TYPE_NORMAL;
            }

            return TYPE_DATE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View result = null;

            if (viewType == TYPE_NORMAL) {
                // Tablet builds use a separate card layout.
                result = LayoutInflater.from(parent.getContext()).inflate(CommonsBase.sIsTabletVersion ? R.layout.card_new_article_favourite_tablet : R.layout.card_new_article_favourite, parent, false);
            } else if (viewType == TYPE_SEARCH) {
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favourites_search, parent, false);
                // The clear button reuses the fragment's onClick, which clears the text.
                result.findViewById(R.id.favourites_close).setOnClickListener(FavouritesFragment.this::onClick);
                // The search field is captured when this holder is created; formatArticles and
                // hideKeyboard read it through mSentenceEditText.
                mSentenceEditText = result.findViewById(R.id.search_edit_text);
                mSentenceEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit rebuilds the list, and the new text takes effect as a filter
                        // from three characters on.
                        formatArticles();
                    }
                });
            } else {
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favourites_date, parent, false);
            }

            return new ViewHolder(result);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            View view = holder.itemView;
            Object itemObject = mItems.get(position);

            // A swiped card was hidden in onSwipeItem, and recycled holders may still carry that,
            // so every bind shows the view again.
            view.setVisibility(View.VISIBLE);
            if (getItemViewType(position) == TYPE_SEARCH) {
                view.findViewById(R.id.favourites_close).setVisibility(mSentenceEditText.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            } else if (getItemViewType(position) == TYPE_DATE) {
                ((TextView) view.findViewById(R.id.date)).setText(itemObject.toString());
            } else {
                // In remove mode the checkbox state comes from mListToRemoveDirectly, so it
                // survives rebinding and scrolling.
                if (mIsRemoveMode) {
                    view.findViewById(R.id.trash).setVisibility(View.GONE);
                    view.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.checkbox).setSelected(mListToRemoveDirectly.contains(((ArticleBase) itemObject).getId()));

                    // Toggles the selection and keeps mListToRemoveDirectly in step, then reports
                    // the change; a ticked box is reported with is_subsribe false.
                    view.findViewById(R.id.checkbox).setOnClickListener(checkboxView -> {
                        checkboxView.setSelected(!checkboxView.isSelected());

                        if (checkboxView.isSelected()) {
                            mListToRemoveDirectly.add(((ArticleBase) itemObject).getId());
                        } else {
                            mListToRemoveDirectly.remove(((ArticleBase) itemObject).getId());
                        }

                        Map<String, Object> parameters = new HashMap<>();
                        parameters.put("article_base", ((ArticleBase) itemObject));
                        parameters.put("is_subsribe", !checkboxView.isSelected());
                        parameters.put("location", "favoriteView");

                        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_FAVOURITE,
                                parameters);
                    });
                } else {
                    view.findViewById(R.id.checkbox).setVisibility(View.GONE);
                    view.findViewById(R.id.trash).setVisibility(View.VISIBLE);
                }

                view.findViewById(R.id.checkbox).setVisibility(mIsRemoveMode ? View.VISIBLE : View.GONE);

                proceedWithArticle(view, (ArticleBase) itemObject);
            }

            // Resets any leftover swipe offset on a recycled holder so the card is drawn in place.
            holder.setSwipeItemHorizontalSlideAmount(0);
        }

        @Override
        public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
            // Only article cards can be swiped, and only to the left and outside remove mode.
            return mItems.get(position) instanceof ArticleBase && !mIsRemoveMode ? RecyclerViewSwipeManager.REACTION_CAN_SWIPE_LEFT
                    : RecyclerViewSwipeManager.REACTION_CAN_NOT_SWIPE_ANY;
        }

        @Override
        public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        }

        @Override
        public void onSwipeItemStarted(ViewHolder holder, int position) {
        }

        @Override
        public SwipeResultAction onSwipeItem(ViewHolder holder, final int position,
                int result) {
            switch (result) {
                // swipe left -- remove from favourites
                case RecyclerViewSwipeManager.RESULT_SWIPED_LEFT:
                    // Hides the card at once so it does not flash back before the removal
                    // animation.
                    holder.itemView.setVisibility(View.GONE);
                    if (mItems.get(position) instanceof ArticleBase) {
                        mLastArticle = (ArticleBase) mItems.get(position);

                        Map<String, Object> parameters = new HashMap<>();
                        parameters.put("article_base", mLastArticle);
                        parameters.put("is_subsribe", false);
                        parameters.put("location", "favoriteView");

                        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_FAVOURITE,
                                parameters);

                        // Kept for undo so the article can go back at the same row; formatArticles
                        // resets it to -1 whenever mItems is rebuilt.
                        mLastPositionInItems = position;

                        // Finds the article by id in mArticles and removes it there too, recording
                        // its index so undo can put it back in order.
                        for (int i = 0; i < mArticles.size(); i++) {
                            if (mLastArticle.getId().equals(mArticles.get(i).getId())) {
                                mLastPositionInArticles = i;
                                mArticles.remove(i);
                                break;
                            }
                        }

                        // Only queued here; the database row is deleted in onStop or when remove
                        // mode ends.
                        mListToRemove.add(mLastArticle.getId());
                    }

                    // The header goes too when the row above is not an article and the row below
                    // is missing or not an article. Example: in ["", header D, a1, header E, a2],
                    // swiping a2 at 4 or a1 at 2 removes its header as well.
                    mWasDateRemoved = position > 0 && !(mItems.get(position - 1) instanceof ArticleBase) && (position >= mItems.size() - 1 || !(mItems.get(position + 1) instanceof ArticleBase));
                    // The card is removed first, so position - 1 still points at its header for
                    // the second removal.
                    mItems.remove(position);
                    if (mWasDateRemoved) {
                        mItems.remove(position - 1);
                        mAdapter.notifyItemRangeRemoved(position - 1, 2);
                    } else {
                        mAdapter.notifyItemRemoved(position);
                    }

                    // When the last favourite goes, formatArticles empties mItems, dropping the
                    // search row, and shows the no-favourites message.
                    if (mArticles.size() > 0) {
                        handleOtherVisibility();
                    } else {
                        formatArticles();
                    }

                    // Shown even after the last favourite is removed, so that article can still be
                    // restored.
                    showSnackMessage();

                    break;
                default:
                    // nothing to do
                    break;
            }

            return null;
        }

        public class ViewHolder extends AbstractSwipeableItemViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public View getSwipeableContainerView() {
                return itemView.findViewById(R.id.card_view);
            }

        }
    }

    /**
     * Shows a snackbar whose undo action restores the most recently swiped article, unless it was
     * already written by onStop or a later swipe overwrote the undo state.
     */
    private void showSnackMessage() {
        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(),
                    Html.fromHtml(getString(R.string.favourite_article_remove_body)),
                    Snackbar.LENGTH_LONG);
            UtilsBase.formatSnackBar(snackbar.getView());
            snackbar.setAction(R.string.snack_action_undo, view -> {
                // Undo needs a recorded article, its mArticles index and at least one pending id;
                // the restored id is always the last one added to mListToRemove.
                if (mLastArticle != null
                        && mLastPositionInArticles != -1
                        && mListToRemove.size() > 0) {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("article_base", mLastArticle);
                    parameters.put("is_subsribe", true);
                    parameters.put("location", "favoriteView_snack");

                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_FAVOURITE,
                            parameters);

                    // Restores the article at its old index, which keeps mArticles sorted.
                    mArticles.add(mLastPositionInArticles, mLastArticle);

                    // The last article's removal went through formatArticles, which left mItems
                    // empty with no search row. When mItems was rebuilt since the swipe, old
                    // indexes are gone too, so the whole list is rebuilt instead.
                    if (mArticles.size() == 1 || mLastPositionInItems == -1) {
                        mListToRemove.remove(mListToRemove.size() - 1);
                        mLastArticle = null;
                        mLastPositionInItems = -1;
                        mLastPositionInArticles = -1;
                        mWasDateRemoved = false;
                        formatArticles();
                    } else {
                        // The header is inserted first, at position - 1, so the card lands back at
                        // its old index; in ["", header D, a1] undoing a2 puts header E at 3 and
                        // a2 at 4.
                        if (mWasDateRemoved) {
                            mItems.add(mLastPositionInItems - 1, formatDate(getLastDate(mLastArticle)));
                        }
                        mItems.add(mLastPositionInItems, mLastArticle);
                        mListToRemove.remove(mListToRemove.size() - 1);

                        if (mWasDateRemoved) {
                            mAdapter.notifyItemRangeInserted(mLastPositionInItems - 1, 2);

                            // When the header row sits above the last fully visible row, the list
                            // scrolls to the header; otherwise it scrolls to the card.
                            int lastCompletelyVisible = mLayoutManager.findLastCompletelyVisibleItemPosition();
                            if (lastCompletelyVisible > mLastPositionInItems - 1) {
                                mRecyclerView.smoothScrollToPosition(mLastPositionInItems - 1);
                            } else {
                                mRecyclerView.smoothScrollToPosition(mLastPositionInItems);
                            }
                        } else {
                            mAdapter.notifyItemInserted(mLastPositionInItems);
                            mRecyclerView.smoothScrollToPosition(mLastPositionInItems);
                        }

                        // The undo state is cleared, so a second tap on the same snackbar does
                        // nothing.
                        mLastArticle = null;
                        mLastPositionInItems = -1;
                        mLastPositionInArticles = -1;
                        mWasDateRemoved = false;
                        handleOtherVisibility();
                    }
                }
            });
            snackbar.show();
        }
    }

    /**
     * Fills one card from an article: title with optional premium marker and hotel review suffix,
     * image, recency badge and type label, then sets the tap handler that opens the article.
     */
    private void proceedWithArticle(final View view, final ArticleBase article) {
        if (view != null && article != null) {

            // The premium marker is appended only when the article is premium and this build
            // allows premium content.
            String title = article.getTitle() + (article.isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM ? "\u00a0<font color=#e9b528>\u20ba</font>" : "");
            CharSequence titleCS = new SpannableString(Html.fromHtml(title));

            // The review text is styled as a separate span, using the semibold font, the medium
            // text size and the review colour, and joined after the title.
            if (!TextUtils.isEmpty(article.getHotelReview())) {
                final String hotelReview = "\u00a0" + "\u266A" + "\u00a0" + article.getHotelReview();
                SpannableStringBuilder ssb = new SpannableStringBuilder(hotelReview);
                ssb.setSpan(
                        new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)),
                        0, hotelReview.length(), 0);
                ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size)),
                        0, hotelReview.length(), 0);
                ssb.setSpan(new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hp_hotel_review)), 0,
                        hotelReview.length(), 0);
                titleCS = TextUtils.concat(titleCS, ssb);
            }

            ((TextView) view.findViewById(R.id.title)).setText(titleCS);

            if (article.getImage() != null && !TextUtils.isEmpty(article.getImage().getUrl())) {
                view.findViewById(R.id.image).setVisibility(View.VISIBLE);

                // The image URL is built from the card's layout height.
                String imageUrl = UtilsBase.buildImageUrl(article.getImage().getUrl(), 0, view.getLayoutParams().height, false, false, true);
                UtilsBase.setImage((ImageView) view.findViewById(R.id.image), imageUrl, true);
            } else {
                view.findViewById(R.id.image).setVisibility(View.GONE);
            }

            view.findViewById(R.id.hot).setVisibility(View.GONE);

            // Minutes since creation. Articles under 60 minutes old show a badge with that count,
            // from 60 to 119 minutes a fixed hot label, and older ones or negative values from
            // future timestamps keep the badge hidden.
            long timeElapsedSinceCreation = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - article.getCreatedTimestamp());
            if (timeElapsedSinceCreation >= 0 && timeElapsedSinceCreation < 120) {
                view.findViewById(R.id.hot).setVisibility(View.VISIBLE);
                if (timeElapsedSinceCreation < 60) {
                    ((TextView) view.findViewById(R.id.hot)).setText(
                            getString(R.string.section_super_hot_time, timeElapsedSinceCreation));
                } else {
                    ((TextView) view.findViewById(R.id.hot)).setText(
                            getString(R.string.section_hot_time));
                }
            }

            // A gfx id of -1 means no type label is shown.
            if (article.getInternalType() != null && article.getInternalType().getGfxId() != -1) {
                view.findViewById(R.id.article_type_layout).setVisibility(View.VISIBLE);
                ImageView typeImage = view.findViewById(R.id.article_type_gfx);
                typeImage.setImageResource(article.getInternalType().getGfxId());

                ((TextView) view.findViewById(R.id.article_type_title)).setText(article.getInternalType().getStringId());
            } else {
                view.findViewById(R.id.article_type_layout).setVisibility(View.GONE);
            }

            view.findViewById(R.id.clickable).setOnClickListener(v -> {
                if (getLifecycleActivity() != null && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("category_id", GraphQLCategories.FAVOURITES);
                    parameters.put("article_id", article.getId());
                    // Passes the ids of the rows currently shown, so a search filter also limits
                    // which articles can be paged through.
                    parameters.put("articles", getArticlesToOpen(article.getId()));
                    parameters.put("article_from", 0);

                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 4, parameters);
                }
            });
        }
    }

    /**
     * Does nothing until the search row exists, since there is no window token to hide the
     * keyboard from.
     */
    private void hideKeyboard() {
        if (mSentenceEditText != null) {
            ((InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mSentenceEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Collects article ids in display order and returns them all when there are fewer than 50.
     * Otherwise it returns a window of up to 25 ids on each side of the tapped one, clamped at
     * both ends of the list.
     */
    private String[] getArticlesToOpen(String articleId) {
        List<String> result = new ArrayList<>();

        int openedArticlePosition = -1;
        for (Object item : mItems) {
            if (item instanceof ArticleBase) {
                result.add(((ArticleBase) item).getId());
                // Records the index of the first match only.
                if (openedArticlePosition == -1 && articleId != null && articleId.equals(
                        ((ArticleBase) item).getId())) {
                    openedArticlePosition = result.size() - 1;
                }
            }
        }

        if (result.size() < 50) {
            return result.toArray(new String[result.size()]);
        } else {
            int minPosition = 0;
            int maxPosition = MAX_ARTICLES_TO_OPEN_LEFT_RIGHT;

            // Example: with 60 ids and the tapped one at 40, the window is 15 to 59, so 45 ids are
            // returned; tapped at 10, it is 0 to 35. If the id is not found, the first 26 are
            // returned.
            if (openedArticlePosition != -1) {
                if (openedArticlePosition > MAX_ARTICLES_TO_OPEN_LEFT_RIGHT) {
                    minPosition = openedArticlePosition - MAX_ARTICLES_TO_OPEN_LEFT_RIGHT;
                }

                maxPosition = MAX_ARTICLES_TO_OPEN_LEFT_RIGHT + openedArticlePosition;
                if (maxPosition >= result.size()) {
                    maxPosition = result.size() - 1;
                }
            }

            // Both ends are inclusive, hence the + 1.
            String[] result2 = new String[maxPosition - minPosition + 1];
            for (int i = 0; i < result2.length; i++) {
                result2[i] = result.get(i + minPosition);
            }

            return result2;
        }
    }
}
