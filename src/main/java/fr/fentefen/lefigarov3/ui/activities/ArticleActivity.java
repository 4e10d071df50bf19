/*
 * Shows a swipeable pager of articles with ad pages interleaved between them, opened either from a
 * deep link, a plain view URL or extras carrying a list of article ids. onCreate parses the launch
 * intent or the saved state, initialization loads the articles, putAds turns them into a mixed
 * list of Article objects and ad bloc id strings, and the inner adapter maps that shared list onto
 * article or interstitial fragments. Swipes update the current article, mark it read and send
 * swipe stats. Comments, web pages, report and post forms open as fragments stacked over the
 * pager. Favourite changes are gathered while the screen is open and written out in onDestroy.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.activities.helper.ZoomOutPageTransformer;
import fr.fentefen.lefigarov3.ui.fragments.ArticleFragment;
import fr.fentefen.lefigarov3.ui.fragments.CommentsFragment;
import fr.fentefen.lefigarov3.ui.fragments.InterstitialFragment;
import fr.fentefen.lefigarov3.ui.fragments.PostCommentsFragment;
import fr.fentefen.lefigarov3.ui.fragments.ReportMistakeFragment;
import fr.fentefen.lefigarov3.ui.fragments.WebViewFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FixedFragmentStatePagerAdapter;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.views.MultiWindowChanged;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the host that article fragments call back into for opening overlays, moving between
 * pages and reporting favourite changes; it also reacts to multi-window changes.
 */
public class ArticleActivity extends AppCompatActivity implements ArticleFragmentHostActivity, MultiWindowChanged {

    /**
     * Articles loaded by initialization in their source order; not saved across recreation, so it
     * is rebuilt from mArticlesIds or the single id or URL.
     */
    protected Article[] mArticles = null;
    /**
     * Ids of the whole list the user came from; when present they take priority over the single
     * article id or URL.
     */
    protected String[] mArticlesIds;

    /**
     * Pager content: each entry is either an Article or a String ad bloc id, and the adapter, page
     * listener and navigation methods all index into it.
     */
    private List<Object> mFragmentsList = new ArrayList<>();
    /**
     * Favourite ids the user unmarked; they are only removed from the database in onDestroy, so
     * the choice can still be undone.
     */
    private List<String> mFavouritesToRemove = new ArrayList<>();

    /**
     * Article the activity was opened with; mCurrentArticleId and mCurrentArticleUrl follow
     * whichever page is selected.
     */
    protected String mArticleUrl;
    protected String mArticleId;
    protected String mCurrentArticleUrl;
    protected String mCurrentArticleId;
    /**
     * Pager index of the selected page, which can differ from mPosition once the user swipes.
     */
    protected int mCurrentPosition;
    protected String mSlideTag;
    protected String mPushTitle;
    protected int mArticlesFrom;
    /**
     * Index of the starting article, first within mArticles and then, after putAds, within
     * mFragmentsList.
     */
    protected int mPosition;
    protected long mCategoryId;

    private ArticlePagerAdapter mArticlePagerAdapter;
    private ViewPager mViewPager;
    private BroadcastReceiver mFeedbackReceiver;
    private boolean mWasAnyFavouriteAdded = false;
    private boolean mWasFavouriteArticleFullyRead = false;
    private boolean mWasDirectArticleOpened;

    private SettingsContentObserver mObserver;

    /**
     * Routes any failure from the framework's own state saving to the application handler so that
     * the fields below are still written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            if (getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
            }
        }
        // Everything needed to rebuild the pager is saved; the article array itself is reloaded
        // from these ids rather than stored.
        outState.putLong("category_id", mCategoryId);
        outState.putInt("position", mPosition);
        outState.putInt("articles_from", mArticlesFrom);
        outState.putString("slide_tag", mSlideTag);
        outState.putString("article_id", mArticleId);
        outState.putString("current_article_id", mCurrentArticleId);
        outState.putString("article_url", mArticleUrl);
        outState.putString("current_article_url", mCurrentArticleUrl);
        outState.putStringArray("articles_ids", mArticlesIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // With no saved state, the launch intent is parsed through the same path as later intents,
        // and the current article starts as the opened one.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
            mCurrentArticleId = mArticleId;
            mCurrentArticleUrl = mArticleUrl;
        } else {
            getSavedValues(savedInstanceState);
        }

        if (TextUtils.isEmpty(mSlideTag)) {
            mSlideTag = "Slide_article";
        }

        // If initialization found neither an id list nor a single id or URL, there is nothing to
        // show and the activity closes.
        initialization();
        if (mArticles == null || mArticles.length == 0) {
            finish();
            return;
        }

        // Must run before the adapter is created, because the adapter reads mFragmentsList and the
        // pager starts at the mPosition that putAds computes.
        putAds();

        mArticlePagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mViewPager.setAdapter(mArticlePagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Only one page is kept alive on each side of the visible page.
        mViewPager.setOffscreenPageLimit(1);
        mCurrentPosition = mPosition;

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;
            // Used only to tell the swipe direction for the stat, and updated only on user swipes.
            private int mPreviousPage = mCurrentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Programmatic moves also land here; the check skips re-selection of the current
                // page.
                if (mCurrentPosition != position && mArticlePagerAdapter != null) {
                    // Update the visibility of the previous and the new page
                    try {
                        ((FragmentVisibility)
                                mArticlePagerAdapter.instantiateItem(null, mCurrentPosition))
                                .setFragmentVisible(false);

                        ((FragmentVisibility)
                                mArticlePagerAdapter.instantiateItem(null, position))
                                .setFragmentVisible(true);

                        // Article pages raise the swipe ads counter while ad pages reset it to
                        // zero, so it counts the articles seen since the last ad page.
                        if (mFragmentsList.get(position) instanceof Article) {
                            mCurrentArticleId = ((Article) mFragmentsList.get(position)).getId();
                            mCurrentArticleUrl = ((Article) mFragmentsList.get(position)).getUrl();
                            AdsCommons.sNoSwipeAdsCounter++;
                        } else {
                            AdsCommons.sNoSwipeAdsCounter = 0;
                        }
                    } catch (Exception e) {
                        if (getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                            ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
                        }
                    }

                    mCurrentPosition = position;
                    if (mFragmentsList.get(mCurrentPosition) instanceof Article) {
                        ArticleDatabaseService.makeReadArticle(ArticleActivity.this,
                                ((Article) mFragmentsList.get(mCurrentPosition)).getId());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a drag that turns into settling counts as a user swipe; setCurrentItem
                // calls move from idle to settling and send no stat.
                if (mPreviousState == ViewPager.SCROLL_STATE_DRAGGING &&
                        state == ViewPager.SCROLL_STATE_SETTLING) {
                    int position = mViewPager.getCurrentItem();

                    String title;
                    // Guards against a pager index past the end of the list while it is being
                    // rebuilt.
                    if (position < mFragmentsList.size()) {
                        title = mFragmentsList.get(position) instanceof Article ?
                                ((Article) mFragmentsList.get(position)).getNormalizedTitle() : "advert";
                    } else {
                        title = "Unknown";
                    }

                    Map<String, Object> properties = new HashMap<>();
                    properties.put("is_slide_right", position > mPreviousPage);
                    properties.put("title", title);
                    properties.put("slide_tag", mSlideTag);
                    StatsManager.handleStat(ArticleActivity.this, StatsConstants.TYPE_ARTICLE_SWIPE, properties);
                    // A separate stat is sent when the swipe lands on the last page.
                    if (position == mViewPager.getAdapter().getCount() - 1) {
                        Map<String, Object> scrollProperties = new HashMap<>();
                        scrollProperties.put("location", "ArticleList");
                        StatsManager.handleStat(ArticleActivity.this, StatsConstants.TYPE_LAST_SWIPE, scrollProperties);
                    }
                    mPreviousPage = position;
                }
                mPreviousState = state;
            }
        });
        mViewPager.setCurrentItem(mPosition);

        // Created here but registered only between onStart and onStop, so login broadcasts are
        // handled only while the screen is visible.
        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("fenbelix.action.LOGIN")) {
                    // For premium users the page list is rebuilt and the pager jumps to where
                    // putAds placed the current article; otherwise article observers are only told
                    // to reload.
                    if (UtilsBase.isPremium()) {
                        putAds();
                        mArticlePagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(mPosition);
                    } else {
                        getContentResolver().notifyChange(
                                ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
                    }
                }
            }
        };

        // The starting page never goes through onPageSelected, so it is marked read here.
        if (mFragmentsList.get(mCurrentPosition) instanceof Article) {
            ArticleDatabaseService.makeReadArticle(ArticleActivity.this,
                    ((Article) mFragmentsList.get(mCurrentPosition)).getId());
        }
        UtilsBase.handleMultiWindows(this, this);
        AdsCommons.sNoSwipeAdsCounter++;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Deep link: the id is taken after the "ql_article/" marker, which is 11 characters
            // long, and any query is cut off, so ".../ql_article/abc?x=1" yields "abc" and sets
            // articles_from to 4.
            if (data.contains(getString(R.string.article_deeplink))) {
                mArticleId = data.substring(data.indexOf("ql_article/") + 11);
                mPushTitle = intent.getStringExtra("push_title");
                mCategoryId = GraphQLCategories.PUSH_DEEP_LINK;
                mArticlesFrom = intent.getIntExtra("articles_from", 2);
                if (mArticleId.indexOf("?") > 0) {
                    mArticleId = mArticleId.substring(0, mArticleId.indexOf("?"));
                    mArticlesFrom = 4;
                }
            } else {
                // Any other view URL is shown by its URL alone, with no id.
                mArticleId = null;
                mCategoryId = GraphQLCategories.PUSH_DEEP_LINK;
                mArticlesFrom = 2;
                mArticleUrl = data;
            }
        } else if (intent.getExtras() != null) {
            // Launches with extras default to the push deep link category when none is given.
            mCategoryId = intent.getLongExtra("category_id", GraphQLCategories.PUSH_DEEP_LINK);
            mArticleId = intent.getStringExtra("article_id");
            mArticleUrl = intent.getStringExtra("article_url");
            mSlideTag = intent.getStringExtra("slide_tag");
            mArticlesFrom = intent.getIntExtra("articles_from", 2);
            mArticlesIds = intent.getStringArrayExtra("articles_ids");
        }

        if (intent.getData() != null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("intent_uri", intent.getData());
            StatsManager.handleStat(this, StatsConstants.TYPE_NEW_INTENT, properties);
        }

        // Only single articles from pushes, deep links or uncategorised sources have background
        // work scheduled to fetch them by id.
        if (((mCategoryId == GraphQLCategories.PUSH_DEEP_LINK) ||
                (mCategoryId == GraphQLCategories.UNCATEGORIZED)) && !TextUtils.isEmpty(mArticleId)) {
            GraphQLArticleWorker.Companion.scheduleWork(mArticleUrl, mArticleId, false);
        }
        UtilsBase.handlePushStat(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Reset the stopped activities counter
        CommonsBase.sStoppedActivitiesCounter = -1;

        // An overlay fragment is popped first; only with an empty back stack does back leave the
        // article screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (CommonsBase.isMainActivityInStack) {
                super.onBackPressed();
            } else {
                // When no main activity is below this one, the application is asked to open the
                // screen with code 2 before this one finishes, so back does not leave the app.
                if (getApplication() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) getApplication()).openActivity(
                            ArticleActivity.this, 2, null);
                }
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key press is routed through onBackPressed; held-key repeats fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Applies the removals postponed by handleFavourite.
        ArticleDatabaseService.removeFavouriteArticles(getApplicationContext(), mFavouritesToRemove);

        // Lists observing articles are notified only if a favourite was added, removed or fully
        // read while this screen was open.
        if (mWasAnyFavouriteAdded || (mFavouritesToRemove.size() > 0) || mWasFavouriteArticleFullyRead) {
            if (mWasAnyFavouriteAdded) {
                // Written with commit, which saves synchronously before the activity goes away.
                getApplicationContext().getSharedPreferences("com.fenbelix.figarogolf.data", MODE_PRIVATE)
                        .edit().putBoolean("com.fenbelix.figarogolf.data.favourites_visible", true).commit();
            }
            getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
        }

        // The section for the opening category is always notified, whatever happened to
        // favourites.
        getContentResolver().notifyChange(
                ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(mCategoryId), null);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Observers of the article content are notified on every configuration change so they
        // reload for the new configuration.
        getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mObserver = UtilsBase.defineOrientationAndSetListener(ArticleActivity.this);
        // After more than one stop, the network toast counter is reset and the stop count goes
        // back to 1.
        if (CommonsBase.sStoppedActivitiesCounter > 1) {
            CommonsBase.sNetworkToastCounter = 0;
            CommonsBase.sStoppedActivitiesCounter = 1;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenbelix.action.LOGIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFeedbackReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the listener set up in onStart, keeping registration paired with the visible
        // lifetime.
        UtilsBase.unRegisterListener(ArticleActivity.this, mObserver);
        CommonsBase.sStoppedActivitiesCounter++;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFeedbackReceiver);
    }

    @Override
    public void multiWindowHasChanged() {
        // The pager can be refreshed in place only when no standalone article overlay is showing;
        // otherwise the whole activity is recreated.
        if ((mArticlePagerAdapter != null) && (getSupportFragmentManager().findFragmentByTag("article") == null)) {
            mArticlePagerAdapter.notifyDataSetChanged();
            getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
        } else {
            recreate();
        }
    }

    private void initialization() {
        // A category of -1 is what getSavedValues returns when no category was saved, and then
        // nothing is loaded; a non-null array is never reloaded.
        if ((mCategoryId != -1) && (mArticles == null)) {
            if ((mArticlesIds != null) && (mArticlesIds.length > 0)) {
                mArticles = ArticleDirectDatabase
                        .getPartArticlesForCategory(ArticleActivity.this, mArticlesIds);
            } else if ((!TextUtils.isEmpty(mArticleId)) || (!TextUtils.isEmpty(mArticleUrl))) {
                // A placeholder holding only the id, URL and push title; the article fragment is
                // created from the id and URL.
                Article article = new Article();

                if (!TextUtils.isEmpty(mPushTitle)) {
                    article.setTitle(mPushTitle);
                }

                if (!TextUtils.isEmpty(mArticleId)) {
                    article.setId(mArticleId);
                }

                if (!TextUtils.isEmpty(mArticleUrl)) {
                    article.setUrl(mArticleUrl);
                }

                mArticles = new Article[1];
                mArticles[0] = article;
            }
        }
    }

    /**
     * Add the ads if needed in the fragments list
     */
    private void putAds() {
        // Default bloc id used for ads placed before the starting article and as fallback for the
        // ones after it.
        String blocId = AdsUtils.getAdsBlocId(AdsUtils.getDefaultAdsId(), 0);

        if ((mArticles != null) && (mArticles.length > 0)) {
            // Looks for the selected article by id or URL; if none matches, mPosition keeps the
            // value it already had.
            for (int i = 0; i < mArticles.length; i++) {
                Article article = mArticles[i];
                if (article.getId().equals(mCurrentArticleId) || article.getUrl().equals(mCurrentArticleUrl)) {
                    mPosition = i;
                    break;
                }
            }

            // Clamps an out-of-range start index to the first article.
            mPosition = (mPosition < 0) || (mPosition >= mArticles.length) ? 0 : mPosition;

            // Check if it is needed to add ads or nope
            boolean isAdvertAllowed = UtilsBase.isNetworkAvailable(this) &&
                    CommonsBase.sConfiguration.isNexusEnable() && UtilsBase.canShowAds() && !TextUtils.isEmpty(blocId);

            // Cleared so that a rebuild after login does not append a second copy of the pages.
            mFragmentsList.clear();

            // An ad is inserted wherever the step counter modulo nexusFreq equals initialNexus;
            // the modulus needs a nonzero nexusFreq when ads are allowed.
            int initialNexus = CommonsBase.sConfiguration.getInitialNexusCounter();
            int nexusFreq = CommonsBase.sConfiguration.getNexusAds();

            // Keep the id of the current article
            String tmpArtId = mArticles[mPosition].getId();

            mFragmentsList.add(mArticles[mPosition]);
            // Counter counts articles after the start. With mPosition 0, nexusFreq 3 and
            // initialNexus 1, ads go before articles 2 and 5, giving [a0, a1, ad, a2, a3, a4, ad,
            // a5].
            for (int i = mPosition + 1, counter = 0; i < mArticles.length; i++, counter++) {
                if (isAdvertAllowed) {
                    if (counter % nexusFreq == initialNexus) {
                        String blocIdTemp = blocId;

                        // When the next article carries its own ads id, that id replaces the
                        // default for this ad; a preprod build swaps in a fixed test id before it
                        // is resolved.
                        if ((i + 1) < mArticles.length) {
                            if ((mArticles[i + 1] != null) && (!TextUtils.isEmpty(mArticles[i + 1].getAdsId()))) {
                                blocIdTemp = mArticles[i + 1].getAdsId();
                                if (CommonsBase.IS_PREPROD) {
                                    blocIdTemp = "lefigaro_test-articles";
                                }
                                blocIdTemp = AdsUtils.getAdsBlocId(blocIdTemp, 0);
                            }
                        }

                        mFragmentsList.add(blocIdTemp);
                    }
                }
                mFragmentsList.add(mArticles[i]);
            }

            // Earlier articles are prepended one at a time, so an ad inserted at 0 just before
            // article i ends up after it. With initialNexus 0, nexusFreq 3 and mPosition 3, the
            // list starts [a2, ad, a3, ...]. These ad entries take the default bloc id.
            for (int i = (mPosition - 1), counter = 0; i >= 0; i--, counter++) {
                if (isAdvertAllowed && (counter % nexusFreq == initialNexus)) {
                    mFragmentsList.add(0, blocId);
                }
                mFragmentsList.add(0, mArticles[i]);
            }

            // The new position is 0
            mPosition = 0;

            // Locate the current article in the fragments list
            for (int i = 0; i < mFragmentsList.size(); i++) {
                if ((mFragmentsList.get(i) instanceof Article) && (((Article) mFragmentsList.get(i)).getId() == tmpArtId)) {
                    mPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Maps the shared mFragmentsList to pages: article entries become article fragments and String
     * entries become interstitials.
     */
    private class ArticlePagerAdapter extends FixedFragmentStatePagerAdapter {
        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // On Nougat and later every page is reported as changed, so notifyDataSetChanged
            // rebuilds all pages, which the rebuilt list after login depends on.
            if (UtilsBase.hasNougat()) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragmentsList.get(position) instanceof Article) {
                int itemType;

                // Position type passed to the fragment: 0 for a single page, 1 for the first of
                // several, 3 for the last and 2 for any page in between.
                if (position == 0) {
                    itemType = (getCount() == 1) ? 0 : 1;
                } else if (position == (getCount() - 1)) {
                    itemType = 3;
                } else {
                    itemType = 2;
                }

                return ArticleFragment.newInstance(
                        ((Article) mFragmentsList.get(position)).getId(),
                        ((Article) mFragmentsList.get(position)).getUrl(),
                        position, mArticlesFrom, mCategoryId, itemType);
            } else {
                // Ad entries are bloc id strings, so toString passes the id itself.
                return InterstitialFragment.newInstance(mFragmentsList.get(position).toString());
            }
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }

        @Override
        public String getTag(int position) {
            // Articles are keyed by id and ads by position, both prefixed with the tablet flag so
            // phone and tablet layouts use different tags.
            return mFragmentsList.get(position) instanceof Article ?
                    CommonsBase.sIsTabletVersion + "_" + ((Article) mFragmentsList.get(position)).getId() :
                    CommonsBase.sIsTabletVersion + "_ads_" + position;
        }
    }

    protected void getSavedValues(Bundle savedInstanceState) {
        // Missing keys fall back to category -1, which makes initialization skip loading and the
        // activity finish.
        mCategoryId = savedInstanceState.getLong("category_id", -1L);
        mPosition = savedInstanceState.getInt("position", 0);
        mArticleId = savedInstanceState.getString("article_id");
        mCurrentArticleId = savedInstanceState.getString("current_article_id");
        mArticleUrl = savedInstanceState.getString("article_url");
        mCurrentArticleUrl = savedInstanceState.getString("current_article_url");
        mArticlesFrom = savedInstanceState.getInt("articles_from", 0);
        mSlideTag = savedInstanceState.getString("slide_tag");
        mArticlesIds = savedInstanceState.getStringArray("articles_ids");
    }

    /**
     * Lets an article page show as unmarked while its removal is still pending.
     */
    public boolean isOnListToRemove(String id) {
        return ((!TextUtils.isEmpty(id)) && mFavouritesToRemove.contains(id));
    }

    /**
     * Marking again an article whose removal is pending just cancels the removal without a
     * database write; a new favourite is written at once.
     */
    public void handleFavourite(boolean isFavourite, String id) {
        if (isFavourite) {
            // If it was on list to remove just remove from the list
            if (mFavouritesToRemove.contains(id)) {
                mFavouritesToRemove.remove(id);
            } else {
                // Otherwise add to favourites
                ArticleDatabaseService.setFavouriteArticle(ArticleActivity.this, id, true);
                mWasAnyFavouriteAdded = true;
            }
        } else {
            // Add in the removing list for now
            mFavouritesToRemove.add(id);
        }
    }

    @Override
    public void openSingleArticleByUrl(String url) {
        // URLs containing "/fig-data/" go to a web view; any other URL opens as a standalone
        // article over the pager.
        if (url != null && url.contains("/fig-data/")) {
            openUrl(url, null, "externalLink");
        } else {
            // The "article" tag is what multiWindowHasChanged looks for; position -1 and type 0
            // mark a page outside the pager.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container,
                            ArticleFragment.newInstance(null,
                                    url, -1, mArticlesFrom,
                                    GraphQLCategories.UNCATEGORIZED, 0), "article")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void openReportMistake(Article article, String paragraph) {
        // Without network a toast is shown and nothing is opened; the same check starts every
        // overlay method below.
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        // Replaces whatever occupies the post container and uses commit, which throws if state was
        // already saved, unlike the overlays opened with commitAllowingStateLoss.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_fragment, 0, 0, R.anim.exit_fragment)
                .replace(R.id.fragment_post_container,
                        ReportMistakeFragment.newInstance(article, paragraph),
                        "report_mistake")
                .addToBackStack(null).commit();
    }

    @Override
    public void openPostComments(Comment comment, String title, String author, String text, String articleId) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_fragment, 0, 0, R.anim.exit_fragment)
                .replace(R.id.fragment_post_container,
                        PostCommentsFragment.newInstance(comment, title, author, text, articleId),
                        "post_comments")
                .addToBackStack(null).commit();
    }

    @Override
    public void openComments(int position, String code, Article article, String articleType) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        // Tagged "comments" so informComments can find it later.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, CommentsFragment.newInstance(position, article.getId(),
                        article.getTitle(), article.getUrl(), article.getDomain(), articleType),
                        "comments")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void openUrl(String url, Fragment fragmentToRemove, String title) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        // With no overlay on the back stack, the link is handed to the application as an activity
        // with code 3 and an external link stat, and this screen closes.
        if (fragmentToRemove != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (getApplication() instanceof LeFenbelixApplicationInterface) {
                    Map<String, Object> stat = new HashMap<>();
                    stat.put("url", url);
                    stat.put("type", "externalLink");
                    ((LeFenbelixApplicationInterface) getApplication()).openActivity(ArticleActivity.this, 3, stat);
                }
                finish();
            } else {
                // Otherwise the given fragment is dropped without a back stack entry before the
                // web view is added, so back skips it.
                getSupportFragmentManager().beginTransaction()
                        .remove(fragmentToRemove)
                        .commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container,
                                WebViewFragment.newInstance(url, title), "webview")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, WebViewFragment.newInstance(url, title), "webview")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void moveToNextArticle() {
        // Bounds checks keep the pager inside the list; page selection then goes through
        // onPageSelected.
        if (mCurrentPosition < mFragmentsList.size() - 1) {
            mViewPager.setCurrentItem(mCurrentPosition + 1);
        }
    }

    @Override
    public void moveToPreviousArticle() {
        if (mCurrentPosition > 0) {
            mViewPager.setCurrentItem(mCurrentPosition - 1);
        }
    }

    public void favouriteArticleWasFullyRead() {
        // Read in onDestroy to decide whether favourite lists must be reloaded.
        mWasFavouriteArticleFullyRead = true;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void informComments(String url, boolean isAMessage) {
        // Check if comments are shown and show a pop up
        if (getSupportFragmentManager().findFragmentByTag("comments") != null) {
            if (isAMessage) {
                ((CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments")).showPostMessage();
            } else {
                ((CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments")).showSnackMessage(url);
            }
        } else {
            try {
                // Ad pages show nothing; a failed lookup or cast is sent to the application
                // handler.
                if (mFragmentsList.get(mCurrentPosition) instanceof Article) {
                    ((ArticleFragment) mArticlePagerAdapter.instantiateItem(null, mCurrentPosition))
                            .showSnackMessage(url);
                }
            } catch (Exception e) {
                if (getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
                }
            }
        }
    }

    public String getArticleId() {
        // Returns the id the activity was opened with, not the one currently shown.
        return mArticleId;
    }

    /**
     * Set once and never cleared while the activity lives.
     */
    public boolean wasDirectArticleOpened() {
        return mWasDirectArticleOpened;
    }

    public void setDirectArticleOpened() {
        mWasDirectArticleOpened = true;
    }


}
