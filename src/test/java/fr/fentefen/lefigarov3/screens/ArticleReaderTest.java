/*
 * Drives ArticleActivity through ArticleScreens helpers: storeArticle puts articles into the local
 * store, openFromSection opens the reader over a section's ids, and shownTitle and pageView read
 * one article's page. Before each test the user is cleared and five articles are stored, one of
 * them premium with a long body. After each test, the exceptions ArticleTestApplication collected
 * must be none. Most checks read what the pages show, or the service intents that Robolectric
 * records instead of starting them.
 */
package fr.fentefen.lefigarov3.screens;

import static fr.fentefen.lefigarov3.screens.ArticleScreens.openFromSection;
import static fr.fentefen.lefigarov3.screens.ArticleScreens.page;
import static fr.fentefen.lefigarov3.screens.ArticleScreens.pageView;
import static fr.fentefen.lefigarov3.screens.ArticleScreens.shownTitle;
import static fr.fentefen.lefigarov3.screens.ArticleScreens.storeArticle;
import static fr.fentefen.lefigarov3.screens.ArticleScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.fragments.InterstitialFragment;
import fr.fentefen.lefigarov3.ui.fragments.WebViewFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FixedFragmentStatePagerAdapter;
import fr.fentefen.lefigarov3.ui.fragments.settings.FontSizeFragment;
import fr.fentefen.lefigarov3.ui.fragments.settings.NightModeFragment;
import fr.fentefen.lefigarov3.utils.AdsUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reading articles of a section: open one from the list or a deep link, swipe to the next, pass
 * the ad page between them, the paywall of a premium article, favourites; the text size and night
 * mode of the settings, following the author and a hot tag, links in the body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleTestApplication.class)
public class ArticleReaderTest {

    /**
     * Forty copies of one sentence, then a distinct closing sentence: the tests look for that
     * closing sentence to tell a whole body from a cut one.
     */
    private static final String LONG_TEXT = "Le parcours a souffert du vent toute la semaine. ".repeat(40) + "Fin du récit.";

    @Before
    public void reader() {
        // sUser is static and outlives a test; clearing it makes each test start with a reader who
        // is not logged in, unless the test sets one.
        CommonsBase.sUser = null;
        storeArticle("a1", "Victoire à l'Open", false, "Un play-off a départagé les leaders.");
        storeArticle("a2", "Le Masters en vue", false, "Les favoris se préparent.");
        storeArticle("a3", "Le putt décisif", false, "Au trou 18.");
        storeArticle("a4", "Ryder Cup : la sélection", false, "Les capitaines ont choisi.");
        storeArticle("p1", "Les secrets du swing", true, LONG_TEXT);
    }

    /**
     * The page binds its article inside a try block that hands any fault to the application.
     */
    /**
     * A WorkManager that runs work at once on the calling thread (the deep link asks for a refresh
     * of the article).
     */
    private void synchronousWorkManager() {
        // Runnable::run as both executors makes enqueued work run at once on the thread that
        // enqueues it.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // From here on, WorkManager.getInstance returns this instance for the rest of the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void nothingFailedOnTheWay() {
        // An empty list is the expectation so that a failure prints every exception the
        // application caught during the test.
        assertEquals(new ArrayList<Exception>(), ((ArticleTestApplication) RuntimeEnvironment.getApplication()).mExceptions);
    }

    @Test
    public void opensTheArticleChosenInTheSection() {
        // The first argument is the article to open and the rest are the section's ids; a2 is the
        // second id, so the pager must sit at index 1.
        ArticleActivity activity = openFromSection("a2", "a1", "a2", "a3").get();
        waitFor(() -> shownTitle(activity, "a2") != null);

        assertEquals("Le Masters en vue", shownTitle(activity, "a2"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Marked as read through the database service.
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("a2", read.getStringExtra("article_id"));
        assertEquals(1, read.getIntExtra(Intent.EXTRA_TEXT, 0));
    }

    @Test
    public void deepLinkOpensTheArticleOfItsId() {
        synchronousWorkManager();
        // The link carries a query string after the id; the page expected is still the one for a3.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("figarogolf://ql_article/a3?origin=mail"));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, link).setup().get();
        waitFor(() -> shownTitle(activity, "a3") != null);

        assertEquals("Le putt décisif", shownTitle(activity, "a3"));
        // A deep link gives a pager of exactly one page, so there are no neighbours to swipe to.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void recreatedReaderKeepsItsArticleAndPages() {
        ActivityController<ArticleActivity> controller = openFromSection("a1", "a1", "a2", "a3");
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> shownTitle(controller.get(), "a2") != null);

        // recreate runs a full destroy and create with the saved state, so the activity is taken
        // again from the controller afterwards.
        controller.recreate();
        ArticleActivity activity = controller.get();
        waitFor(() -> shownTitle(activity, "a2") != null);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Le Masters en vue", shownTitle(activity, "a2"));
        // Exactly one fragment with this page's tag after recreation shows that restoring did not
        // add the page a second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> "false_a2".equals(f.getTag())).count());
    }

    @Test
    public void sectionWithNothingStoredClosesTheReader() {
        // Neither id was stored, so with nothing to show the reader finishes at once.
        ArticleActivity activity = openFromSection("x1", "x1", "x2").get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumReaderGetsNoAdPagesAndTheWholeArticle() {
        // Test code only: a premium reader.
        CommonsBase.sUser = new User("u1", 1, "lecteur@news.example", null, null, "lecteur", 2, null);
        ArticleActivity activity = openFromSection("p1", "a1", "a2", "a3", "p1").get();
        waitFor(() -> shownTitle(activity, "p1") != null);

        // Four articles give four pages: no ad page is placed for a premium reader, whereas the
        // same count of articles gives five pages in anAdPageStandsBetweenArticlesAndLeadsOn.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, pageView(activity, "p1", R.id.restriction_block).getVisibility());
        // The closing sentence is present, so the whole body was built rather than the cut one.
        assertTrue(ArticleScreens.shownText(pageView(activity, "p1", R.id.container_dynamic_content)).contains("Fin du récit."));
    }

    @Test
    public void swipesToTheNextArticleOfTheSection() {
        ArticleActivity activity = openFromSection("a1", "a1", "a2").get();
        waitFor(() -> shownTitle(activity, "a1") != null);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> shownTitle(activity, "a2") != null);

        assertEquals(1, activity.getCurrentPosition());
        assertEquals("Le Masters en vue", shownTitle(activity, "a2"));
    }

    @Test
    public void anAdPageStandsBetweenArticlesAndLeadsOn() {
        // Default configuration: an ad page after the second article that follows the opened one.
        ArticleActivity activity = openFromSection("a1", "a1", "a2", "a3", "a4").get();
        // Worked out for a1 opened among a1 to a4: a1 at 0, a2 at 1, a3 at 2, the ad page at 3 and
        // a4 at 4.
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(3);
        waitFor(() -> false);
        // The ad page's fragment tag is sIsTabletVersion, then "_ads_", then its pager index 3.
        InterstitialFragment ad = (InterstitialFragment) activity.getSupportFragmentManager().findFragmentByTag(CommonsBase.sIsTabletVersion + "_ads_3");
        // The ads stand-in has no fill: the ad page stays empty.
        assertEquals(0, ((ViewGroup) ad.getView().findViewById(R.id.banner_container)).getChildCount());

        // The ad page's next button moves the pager past the ad to index 4, where a4 is shown.
        ad.getView().findViewById(R.id.ads_next).performClick();
        waitFor(() -> shownTitle(activity, "a4") != null);
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Ryder Cup : la sélection", shownTitle(activity, "a4"));
    }

    @Test
    public void theAdPageNextButtonMarksTheNextArticleRead() {
        ArticleActivity activity = openFromSection("a1", "a1", "a2", "a3", "a4").get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> false);
        // Cleared so that the next recorded service is the one caused by the next-button tap, not
        // the earlier mark-read of a1.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        activity.getSupportFragmentManager().findFragmentByTag(CommonsBase.sIsTabletVersion + "_ads_3").getView().findViewById(R.id.ads_next).performClick();
        waitFor(() -> shownTitle(activity, "a4") != null);

        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("a4", read.getStringExtra("article_id"));
        assertEquals(1, read.getIntExtra(Intent.EXTRA_TEXT, 0));
    }

    @Test
    public void anAdPageBeforeTheOpenedArticleAsksForTheDefaultAdUnit() {
        // Default configuration: an ad page after the first of the three articles before the opened one
        ArticleActivity activity = openFromSection("a4", "a1", "a2", "a3", "a4").get();
        // With a4 opened at index 4, the pages are a1 at 0, the ad at 1, a2 at 2, a3 at 3, so
        // adapter index 1 is the ad page.
        Fragment ad = ((FixedFragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(1);

        // The expected placement is the block id AdsUtils builds from the default ad unit with 0
        // as its second argument.
        assertEquals(AdsUtils.getAdsBlocId(AdsUtils.getDefaultAdsId(), 0), ad.getArguments().getString("placement_id"));
    }

    @Test
    public void anArticleOfTodayAfterMidnightShowsItsHourFrom00() {
        // 00:03 today in the device's zone; a 12-hour clock would show 12:03 and fail the check
        // below.
        Calendar at = Calendar.getInstance(); // the device's zone
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 3);
        // The extra argument is a JSON fragment, ending in a comma, that sets publishedAt,
        // formatted with the app's own ARTICLE_WS_DATA_NEW_FORMAT.
        storeArticle("m1", "Au petit matin", false, "Un départ matinal.", "\"publishedAt\":\"" + CommonsBase.ARTICLE_WS_DATA_NEW_FORMAT.format(at) + "\",");
        ArticleActivity activity = openFromSection("m1", "m1").get();
        waitFor(() -> shownTitle(activity, "m1") != null);

        String date = ((TextView) pageView(activity, "m1", R.id.article_date)).getText().toString();
        assertTrue(date, date.contains("à 00:03"));
    }

    @Test
    public void premiumArticleIsCutForAReaderWhoIsNotPremium() {
        ArticleActivity activity = openFromSection("p1", "p1").get();
        waitFor(() -> shownTitle(activity, "p1") != null);

        // No user is set, so the restriction block and the fading bottom show, and the body holds
        // the start of LONG_TEXT but not its end.
        assertEquals(View.VISIBLE, pageView(activity, "p1", R.id.restriction_block).getVisibility());
        assertEquals(View.VISIBLE, pageView(activity, "p1", R.id.fading_bottom).getVisibility());
        String body = ArticleScreens.shownText(pageView(activity, "p1", R.id.container_dynamic_content));
        assertTrue(body.contains("Le parcours a souffert du vent"));
        assertFalse(body.contains("Fin du récit."));

        // The create-account button reports to the application, which records the opened type and
        // its parameters; the first recorded opening must be type 15 with location 1.
        pageView(activity, "p1", R.id.premium_create_account).performClick();
        ArticleTestApplication application = (ArticleTestApplication) RuntimeEnvironment.getApplication();
        assertEquals(Integer.valueOf(15), application.mOpenedTypes.get(0));
        assertEquals(1, application.mOpenedParams.get(0).get("location"));
    }

    @Test
    public void favouriteIsAddedAtOnceAndRemovedWhenTheReaderCloses() {
        ActivityController<ArticleActivity> controller = openFromSection("a1", "a1");
        ArticleActivity activity = controller.get();
        waitFor(() -> shownTitle(activity, "a1") != null);
        // Cleared so that the first recorded service is the favourite request.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        View favourite = pageView(activity, "a1", R.id.article_new_favourite);
        // The first tap selects the button and starts the database service at once, with the id
        // and article_favourite set to true.
        favourite.performClick();
        assertTrue(favourite.isSelected());
        Intent added = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("a1", added.getStringExtra("article_id"));
        assertTrue(added.getBooleanExtra("article_favourite", false));

        // The second tap only unselects and puts a1 on the list to remove; the removal goes out
        // when the activity is destroyed, as one articles_ids array.
        favourite.performClick();
        assertFalse(favourite.isSelected());
        assertTrue(activity.isOnListToRemove("a1"));

        // The lifecycle runs pause, stop and destroy in order, and the destroy sends the pending
        // removals.
        controller.pause().stop().destroy();
        Intent removed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertArrayEquals(new String[]{"a1"}, removed.getStringArrayExtra("articles_ids"));
    }

    /** The body paragraph of a page that shows this text. */
    private static TextView paragraph(ArticleActivity activity, String articleId, String text) {
        // Scans only the direct children of the body container and returns the first TextView
        // whose text contains the given substring, or null.
        ViewGroup body = (ViewGroup) pageView(activity, articleId, R.id.container_dynamic_content);
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof TextView && ((TextView) body.getChildAt(i)).getText().toString().contains(text)) {
                return (TextView) body.getChildAt(i);
            }
        }
        return null;
    }

    private static float sp(float size) {
        // getTextSize reports pixels, so the expected size in sp is converted with the app's
        // display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /** The topic request the last tap sent to the download service. */
    private static Intent topicRequest() {
        // Drains every recorded service start and keeps the last one with a subscribe extra, so a
        // later call sees only starts from later taps.
        Intent request = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.hasExtra("subscribe")) request = next;
        }
        return request;
    }

    @Test
    public void textSizeAndNightModeFromTheSettingsApplyToTheArticle() {
        // The settings fragments run in a bare FragmentActivity before the reader opens; the
        // choices tapped there must reach the article opened afterwards.
        FragmentActivity settings = Robolectric.setupActivity(FragmentActivity.class);
        settings.setContentView(R.layout.activity_fragment_host);
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FontSizeFragment.newInstance()).commitNow();
        settings.findViewById(R.id.font_size_big).performClick();
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, NightModeFragment.newInstance()).commitNow();
        settings.findViewById(R.id.night_mode_always).performClick();
        try {
            ArticleActivity activity = openFromSection("a1", "a1").get();
            waitFor(() -> shownTitle(activity, "a1") != null);
            TextView text = paragraph(activity, "a1", "Un play-off");
            // FONT_SIZES[2][0] is the size expected after choosing big, within 0.01 px.
            assertEquals(sp(CommonsBase.FONT_SIZES[2][0]), text.getTextSize(), 0.01f);
            assertTrue(((Switch) pageView(activity, "a1", R.id.article_more_nigh_switch)).isChecked());
            assertEquals(activity.getColor(R.color.body_text), text.getCurrentTextColor());
            android.content.res.Configuration day = new android.content.res.Configuration(activity.getResources().getConfiguration());
            day.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO;
            // body_text is resolved again under a day configuration and must differ, which shows
            // the text took the night variant rather than a colour that is the same in both modes.
            assertFalse(activity.createConfigurationContext(day).getColor(R.color.body_text) == text.getCurrentTextColor());

            // The article's own menu takes the next size, from the biggest back to the smallest.
            pageView(activity, "a1", R.id.article_more_font_layout).performClick();
            // On a device a change of the articles' uri reaches every article row's observer; Robolectric's
            // resolver stops at the uri itself, so the test hands it on to the page's row.
            List<ShadowContentResolver.NotifiedUri> notified = shadowOf(activity.getContentResolver()).getNotifiedUris();
            // The last notified uri must be the uri of the whole articles table.
            assertEquals(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), notified.get(notified.size() - 1).uri);
            // The same change is sent again on a1's own uri, so the page's row observer sees it.
            activity.getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri("a1"), null);
            // One tap from the biggest size wraps around to the smallest, FONT_SIZES[0][0].
            waitFor(() -> paragraph(activity, "a1", "Un play-off").getTextSize() == sp(CommonsBase.FONT_SIZES[0][0]));
            assertEquals(sp(CommonsBase.FONT_SIZES[0][0]), paragraph(activity, "a1", "Un play-off").getTextSize(), 0.01f);
        } finally {
            // The default night mode is process-wide and static, so it is reset even on failure to
            // keep it out of later tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void followingTheAuthorAndAHotTagSubscribesTheirTopics() {
        // One tag family whose tag value Masters maps to the topic masters; the article stored
        // below has Masters as its main tag. The static is set back to null in finally.
        ArticleCommons.sTagsFamily = CommonsLowerBase.sGson.fromJson("[{\"tags\":[{\"tagvalue\":\"Masters\",\"tagtopic\":\"masters\"}]}]",
                new TypeToken<List<TagFamily>>() {}.getType());
        storeArticle("f1", "Le Masters commence", false, "Premier tour.",
                "\"authors\":[{\"__typename\":\"Journalist\",\"id\":\"j-2\",\"signature\":\"Paul Lefort\"}],\"mainTags\":[{\"name\":\"Masters\"}],");
        try {
            ArticleActivity activity = openFromSection("f1", "f1").get();
            waitFor(() -> shownTitle(activity, "f1") != null);

            View author = pageView(activity, "f1", R.id.author_subscribe_clickable);
            author.performClick();
            Intent follow = topicRequest();
            // The author's topic is "graphql_golf_authors_" followed by the journalist id j-2; the
            // second tap sends subscribe false for it.
            assertEquals("graphql_golf_authors_j-2", follow.getStringExtra("category_id"));
            assertTrue(follow.getBooleanExtra("subscribe", false));
            author.performClick();
            assertFalse(topicRequest().getBooleanExtra("subscribe", true));

            // The first tag row's clickable box; its topic is "graphql_golf_tags_" followed by the
            // tagtopic masters.
            View tag = ((ViewGroup) pageView(activity, "f1", R.id.family_tag_layout)).getChildAt(0).findViewById(R.id.checkbox_clickable);
            tag.performClick();
            follow = topicRequest();
            assertEquals("graphql_golf_tags_masters", follow.getStringExtra("category_id"));
            assertTrue(follow.getBooleanExtra("subscribe", false));
            tag.performClick();
            assertFalse(topicRequest().getBooleanExtra("subscribe", true));
        } finally {
            ArticleCommons.sTagsFamily = null;
        }
    }

    @Test
    public void linksInTheBodyOpenTheLinkedArticleOrAWebPage() {
        synchronousWorkManager();
        storeArticle("l1", "Les liens du jour", false,
                "Lire <a href='https://www.news.example/golf/a3.html'>le putt</a> et <a href='https://www.golfclub.example/'>le club</a>.");
        ArticleActivity activity = openFromSection("l1", "l1").get();
        waitFor(() -> shownTitle(activity, "l1") != null);
        TextView text = paragraph(activity, "l1", "Lire");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);

        // Calling the span's onClick directly stands for a tap on the text. The wait needs the
        // fragment tagged "article", its view and a non-empty title, since the linked article is
        // shown only after its content arrives.
        links[0].onClick(text);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("article") != null
                && activity.getSupportFragmentManager().findFragmentByTag("article").getView() != null
                && ((TextView) activity.getSupportFragmentManager().findFragmentByTag("article").getView().findViewById(R.id.article_title)).length() > 0);
        assertEquals("Le putt décisif", ((TextView) activity.getSupportFragmentManager().findFragmentByTag("article").getView().findViewById(R.id.article_title)).getText().toString());

        links[1].onClick(text);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("webview") != null);
        WebViewFragment web = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("webview");
        // The web page opens in a WebViewFragment tagged "webview", whose url argument is the link
        // with a noheader query added.
        assertTrue(web.getArguments().getString("url").startsWith("https://www.golfclub.example/?noheader"));
    }
}
