/*
 * Exercises MainActivity and the screens it opens: the app is launched through an AppLauncher,
 * views are clicked or touched, and runUntil waits for a condition on the current activity.
 * Expected texts come from the JSON files under stubs/data, parsed with the app's own Gson, and
 * are matched by prefix against the texts of a view tree. Recursive helpers find a visible view by
 * text or id, tap it with synthetic touches, scroll every list to its end or swipe a row away.
 * Tests share the app database and process-wide statics, so some reset or restore that state
 * themselves.
 */
package fr.fentefen.lefigarov3.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fenbelix.pleiads.utils.PleiadsActivityHelper;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.ui.activities.GazetteActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity;
import fr.fentefen.lefigarov3.utils.ArticleActivityHelper;
import fr.fentefen.lefigarov3.utils.ArticleHPActivityHelper;

/**
 * The main screen's other jobs, from the running app and the stand-in backend: flashes, the menu's
 * entries, section and topic pages, search, the single-section screen and favourites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreensTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh launcher.
     */
    private final AppLauncher mHost = new AppLauncher();

    /**
     * Runs once for the class, before any test instance exists.
     */
    @BeforeClass
    public static void answersOnMainThread() {
        AppLauncher.answersOnMainThread();
    }

    /** The stand-in's data file of this name (stubs/data). */
    private static List<Map<String, Object>> served(String file) throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // folder that holds stubs/data.
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/" + file + ".json")), StandardCharsets.UTF_8);
        return CommonsLowerBase.sGson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    /** Headlines the backend serves for the given kind of resource in the section whose url ends so. */
    static List<String> headlines(boolean flashes, String section) throws Exception {
        // With flashes true, only entries typed NewsFlash are kept; with false, every other type
        // is kept. A null section skips the second filter. Otherwise any entry whose mainSection,
        // as a string, contains the word is kept. Example: headlines(true, null) gives every flash
        // headline in file order. A missing headline comes out as the text "null".
        return served("resources").stream()
                .filter(r -> "NewsFlash".equals(r.get("__typename")) == flashes)
                .filter(r -> section == null || String.valueOf(r.get("mainSection")).contains(section))
                .map(r -> String.valueOf(r.get("headline"))).collect(Collectors.toList());
    }

    private static List<String> texts(Activity activity) {
        return AppLauncher.texts(activity.getWindow().getDecorView());
    }

    /** A title may carry a mark after the headline (premium, live). */
    private static boolean shows(List<String> texts, String headline) {
        return texts.stream().anyMatch(t -> t.startsWith(headline));
    }

    private static Predicate<Activity> showsAny(List<String> wanted) {
        // Texts are read again on every call, so runUntil sees the screen as it is at each poll.
        return activity -> wanted.stream().anyMatch(h -> shows(texts(activity), h));
    }

    private static View withText(View view, String text) {
        // isShown also needs every ancestor to be visible, so a match under a hidden parent is
        // visited but never returned. contentEquals compares against the CharSequence itself, so
        // styled text matches too, but only when the whole text is equal.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No visible match gives null; callers such as tap, which pass it on unchecked, then fail
        // with a NullPointerException.
        return null;
    }

    /** A view of this id is on screen (each feed has its own). */
    private static boolean shown(View view, int id) {
        // findViewById would stop at the first view with the id even when it is hidden; this walk
        // goes on until it finds a visible one.
        if (view.getId() == id && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Activity main() throws Exception {
        // Waits past the consent notice until the feed shows, and fails the test if that screen is
        // not MainActivity.
        Activity main = mHost.launchPastNotice(AppLauncher::showsFeed, 60000);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    @Test
    public void flashTabListsTheServedFlashes() throws Exception {
        Activity main = main();

        main.findViewById(R.id.main_tab_flash).performClick();
        Activity screen = mHost.runUntil(showsAny(headlines(true, null)), 30000);

        assertTrue(texts(screen).toString(), showsAny(headlines(true, null)).test(screen));
    }

    /** Scrolls every list on screen to its last row (a flash list asks for its next page there). */
    private static void scrollToEnd(View view) {
        // A list that is visible and has an adapter is scrolled and not searched further, so a
        // list nested in it is left alone. A hidden list, or one without an adapter, is searched
        // like any other group.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void flashListLoadsItsSecondPageAtTheEnd() throws Exception {
        // Only the last flash in the file is awaited; the final check also demands more than 20
        // served flashes.
        List<String> flashes = headlines(true, null);
        String last = flashes.get(flashes.size() - 1);
        Activity main = main();

        main.findViewById(R.id.main_tab_flash).performClick();
        Activity screen = mHost.runUntil(showsAny(flashes), 30000);
        // Each poll scrolls again before checking, so as new rows arrive the list is pushed to its
        // new end until the last headline shows.
        screen = mHost.runUntil(activity -> {
            scrollToEnd(activity.getWindow().getDecorView());
            return shows(texts(activity), last);
        }, 30000);

        assertTrue(flashes.size() > 20 && shows(texts(screen), last));
    }

    /** Taps the middle of the view as a finger would, after scrolling it into sight. */
    private static void tap(View view) {
        // With immediate set to true, scrolling parents bring the view into sight before its place
        // is read, so the touch lands inside the window.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches the centre in window coordinates. Example: a view at (100, 400) sized 200×80 is
        // touched at (200, 440).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the root so the hierarchy hit-tests the point as it would for a finger, unlike
        // performClick on the view.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press at the same point, which reads as a short tap
        // rather than a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View menuCategory(Activity activity, String name) {
        View categories = activity.findViewById(R.id.menu_categories_layout);
        // Returns null while the menu layout is absent, so a runUntil condition can keep polling
        // on it.
        return categories == null ? null : withText(categories, name);
    }

    @Test
    public void menuShowsItsEntriesAndItsNamesOpenTheSectionAndTheTopic() throws Exception {
        Activity main = main();
        main.findViewById(R.id.main_tab_menu).performClick();
        mHost.runUntil(activity -> menuCategory(activity, "Voyages") != null, 10000);
        // Each fixed menu label must be visible with its exact string; the label's text is the
        // failure message.
        for (int label : new int[] {R.string.menu_login, R.string.menu_search, R.string.menu_favourites, R.string.menu_alerts, R.string.menu_settings, R.string.menu_help, R.string.menu_kiosk}) {
            assertTrue(main.getString(label), withText(main.getWindow().getDecorView(), main.getString(label)) != null);
        }

        tap(menuCategory(main, "Voyages"));
        Activity screen = mHost.runUntil(showsAny(headlines(false, "voyages")), 30000);
        assertTrue(texts(screen).toString(), showsAny(headlines(false, "voyages")).test(screen));
        // Its labelled add-to-Ma-Une button adds the section to Ma Une and shows it chosen
        TextView add = main.findViewById(R.id.fragment_container).findViewById(R.id.hp_ma_une_add);
        // The button starts labelled, visible and not selected.
        assertTrue(add.isShown() && add.getText().length() > 0 && !add.isSelected());
        // getCurrent gives the layer for the present state, and the cast expects a ColorDrawable.
        // The colour is kept to compare after the tap.
        int plain = ((ColorDrawable) add.getBackground().getCurrent()).getColor();
        tap(add);
        // The condition reads the database through main and ignores the polled activity.
        mHost.runUntil(activity -> ArticleDirectDatabase.isThereAnyMauUneCategory(main), 10000);
        assertTrue(ArticleDirectDatabase.isThereAnyMauUneCategory(main) && add.isSelected());
        assertTrue(((ColorDrawable) add.getBackground().getCurrent()).getColor() != plain);
        // tapped again, it leaves Ma Une (the next test class shares this database)
        tap(add);
        // Waits until the category is gone again, so the later test class starts with no Ma Une
        // category.
        mHost.runUntil(activity -> !ArticleDirectDatabase.isThereAnyMauUneCategory(main), 10000);
        assertFalse(add.isSelected());

        // Back to the menu, then the topic: its page opens on the topic's header
        main.onBackPressed();
        // After going back, the menu must list its topic entries again before one is tapped.
        mHost.runUntil(activity -> menuCategory(activity, "Ryder Cup") != null, 10000);
        tap(menuCategory(main, "Ryder Cup"));
        // The first topic's standfirst is wrapped in a one-element list so showsAny can wait on
        // it.
        List<String> standfirst = List.of(String.valueOf(served("topics").get(0).get("standfirst")));
        screen = mHost.runUntil(showsAny(standfirst), 30000);
        assertTrue(texts(screen).toString(), showsAny(standfirst).test(screen));
    }

    @Test
    public void searchFromTheMainScreenFindsOrSaysNothingMatches() throws Exception {
        Activity main = main();
        main.findViewById(R.id.main_tab_menu).performClick();
        mHost.runUntil(activity -> activity.findViewById(R.id.menu_search) != null, 10000);
        tap(withText(main.getWindow().getDecorView(), main.getString(R.string.menu_search)));
        // The field must exist and also have a visible rectangle in the window before text is
        // entered.
        mHost.runUntil(activity -> activity.findViewById(R.id.search_edit_text) != null
                && activity.findViewById(R.id.search_edit_text).getGlobalVisibleRect(new Rect()), 10000);
        EditText field = main.findViewById(R.id.search_edit_text);
        // The field is on screen, above the results
        assertTrue(field.getGlobalVisibleRect(new Rect()));
        // Expected results are the non-flash headlines that contain "Ryder".
        List<String> ryder = headlines(false, null).stream().filter(h -> h.contains("Ryder")).collect(Collectors.toList());

        // No submit key is sent: results are expected from the text change alone.
        field.setText("Ryder");
        Activity screen = mHost.runUntil(showsAny(ryder), 30000);
        assertTrue(texts(screen).toString(), showsAny(ryder).test(screen));

        // every served resource is of the golf domain: 31 results, the first page of 30 ends near
        // the third oldest (Flash golf 21); the 31st (the oldest, a Ryder Cup result too) comes after it
        field.setText("golf");
        // Every poll scrolls to the end, which makes the list ask for its next page. The first
        // wait reaches the end of the first page; the second waits for the following page.
        mHost.runUntil(activity -> {
            scrollToEnd(activity.getWindow().getDecorView());
            return shows(texts(activity), "Flash golf 21");
        }, 30000);
        screen = mHost.runUntil(activity -> {
            scrollToEnd(activity.getWindow().getDecorView());
            return shows(texts(activity), "Un resort avec vue sur le 18");
        }, 30000);
        assertTrue(texts(screen).toString(), shows(texts(screen), "Un resort avec vue sur le 18"));

        // A word that matches nothing must show the no-result layout and leave no Ryder headline
        // on screen.
        field.setText("xylophone");
        screen = mHost.runUntil(activity -> shown(activity.getWindow().getDecorView(), R.id.search_no_result_layout), 30000);
        assertTrue(shown(screen.getWindow().getDecorView(), R.id.search_no_result_layout));
        assertFalse(showsAny(ryder).test(screen));
    }

    @Test
    public void tagLinkInAnArticleBodyOpensTheTagPageWithItsArticles() throws Exception {
        Activity main = main();
        // the served article whose body links to the tag Voyage (stubs/data/resources.json)
        ArticleActivityHelper.openSingleArticleUrlActivity(main, 103L, "https://www.news.example/golf/plus-beaux-parcours-en-images.html", 0);
        // withText needs the paragraph's whole text to be equal, so this string must match the
        // served body exactly.
        String paragraph = "Certains trous longent la falaise, d'autres grimpent vers les sommets. Plus d'idées de voyage.";
        Activity article = mHost.runUntil(activity -> withText(activity.getWindow().getDecorView(), paragraph) != null, 30000);
        // The first ClickableSpan in the text is fired directly with onClick, so the paragraph
        // must carry at least one link.
        TextView link = (TextView) withText(article.getWindow().getDecorView(), paragraph);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        // Expected headlines are those whose mainTags, as a string, contain "Voyage".
        List<String> voyage = served("resources").stream().filter(r -> String.valueOf(r.get("mainTags")).contains("Voyage"))
                .map(r -> String.valueOf(r.get("headline"))).collect(Collectors.toList());
        // Both the screen type and a Voyage headline are needed, so the article screen itself
        // cannot satisfy the wait.
        Activity screen = mHost.runUntil(activity -> activity instanceof SingleSectionCategoryActivity && showsAny(voyage).test(activity), 30000);
        assertTrue(texts(screen).toString(), screen instanceof SingleSectionCategoryActivity && showsAny(voyage).test(screen));
    }

    @Test
    public void singleSectionScreenShowsTheSection() throws Exception {
        Activity main = main();
        List<String> circuits = headlines(false, "circuits");

        // Opens the section screen through the helper, not through the menu; the url ends in the
        // section that the expected headlines are filtered on.
        ArticleHPActivityHelper.INSTANCE.openSingleSectionCategoryActivity(main, 102L, "Circuits", "MOST_RECENT",
                "https://www.news.example/golf/circuits/");
        Activity screen = mHost.runUntil(activity -> activity instanceof SingleSectionCategoryActivity
                && showsAny(circuits).test(activity), 30000);

        assertTrue(screen instanceof SingleSectionCategoryActivity);
        assertTrue(texts(screen).toString(), showsAny(circuits).test(screen));
    }

    @Test
    public void homeFeedShowsTheHomePageBlocks() throws Exception {
        Activity main = main();
        // The feed list is taken once from main; the later condition scrolls and reads that same
        // view.
        RecyclerView feed = main.findViewById(R.id.recycler);
        // The flashes that the home's flash card lists are those the flash tab has fetched
        main.findViewById(R.id.main_tab_flash).performClick();
        mHost.runUntil(showsAny(headlines(true, null)), 30000);
        main.findViewById(R.id.main_tab_hp).performClick();
        // HPFragment.HPAdapter's card type of each block (stubs/data/home.json) and texts it shows
        Map<Integer, List<String>> cards = Map.of(4, List.of("Zoom sur les circuits", "EN DIRECT - Masters"),
                44, List.of("Voyages golf", "Les plus beaux parcours d'Europe", "Un resort avec vue sur le 18"),
                37, List.of("Spécial Ryder Cup", "Ryder Cup : les capitaines"), 38, List.of("Vidéo : le swing au ralenti"),
                9, List.of("Les flashs du golf", headlines(true, null).get(0)), 34, List.of("EN DIRECT - Masters"),
                35, List.of("Vidéo : le swing au ralenti"), 31, List.of("Tous nos voyages golf"));
        // Texts are collected per view type across polls. A card seen once stays counted after it
        // scrolls off.
        Map<Integer, List<String>> shown = new HashMap<>();
        // A one-element array lets the lambda move the row forward on each poll: 0, 1, 2 and on.
        int[] row = {0};
        Predicate<Activity> bound = activity -> {
            feed.scrollToPosition(row[0]++);
            for (int i = 0; i < feed.getChildCount(); i++) {
                shown.computeIfAbsent(feed.getChildViewHolder(feed.getChildAt(i)).getItemViewType(), type -> new ArrayList<>())
                        .addAll(AppLauncher.texts(feed.getChildAt(i)));
            }
            // Every expected text of a card type must prefix-match a text collected under that
            // type. Example: type 9 needs "Les flashs du golf" and the first served flash
            // headline.
            return cards.entrySet().stream().allMatch(card -> card.getValue().stream().allMatch(text -> shows(shown.getOrDefault(card.getKey(), List.of()), text)));
        };
        mHost.runUntil(bound, 30000);

        // Testing again scrolls one more row. Since the collected texts only grow, a condition
        // that held once holds again.
        assertTrue(shown.toString(), bound.test(main));
    }

    /** The view of this id in the row (the nearest parent that holds one) of the view. */
    private static View inRow(View view, int id) {
        // findViewById includes the view itself, so the climb stops at the first ancestor that
        // holds the id. The view passed in must have such an ancestor; otherwise the loop climbs
        // past the root and fails.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** Taps the card (its clickable area) that shows this text. */
    private static void tapCard(Activity activity, String text) {
        // The click goes to the row's clickable area with performClick, not a touch, and the text
        // must be visible.
        inRow(withText(activity.getWindow().getDecorView(), text), R.id.clickable).performClick();
    }

    @Test
    public void gazetteCardOpensWithItsSlides() throws Exception {
        Activity main = main();
        RecyclerView feed = main.findViewById(R.id.recycler);
        String story = "Une journée au Masters"; // the served story and its first slide (stubs/data/gazette.json)
        // The feed is scrolled one row further on each poll until the story's text is on screen.
        int[] row = {0};
        mHost.runUntil(activity -> {
            feed.scrollToPosition(row[0]++);
            return withText(activity.getWindow().getDecorView(), story) != null;
        }, 20000);
        tapCard(main, story);
        Activity screen = mHost.runUntil(activity -> activity instanceof GazetteActivity && shows(texts(activity), "Les premiers départs"), 20000);

        assertTrue(texts(screen).toString(), screen instanceof GazetteActivity && shows(texts(screen), "Les premiers départs"));
    }

    @Test
    public void articleShowsItsRelatedArticles() throws Exception {
        Activity main = main();
        // The first non-flash headline must already be visible on the home feed; no scrolling is
        // done before the tap.
        tapCard(main, headlines(false, null).get(0));
        Activity screen = mHost.runUntil(activity -> activity.findViewById(R.id.article_cross_link_title) != null, 20000);

        TextView related = screen.findViewById(R.id.article_cross_link_title);
        // The cross-link title must equal a served headline exactly, not by prefix.
        assertTrue(texts(screen).toString(), served("resources").stream().anyMatch(r -> related.getText().toString().equals(r.get("headline"))));
    }

    @Test
    public void pleiadsPageOfAnAdShowsItsBricks() throws Exception {
        Activity main = main();
        // as a Pleiads ad's click opens it (AdsManager); its first brick (stubs/data/pleiads.json),
        // then the arrow that the page sets up once laid out
        PleiadsActivityHelper.openPleiadsActivity(main, "8801");
        // Both the first brick's text and the visible arrow are required, since the arrow is only
        // set up after layout.
        Predicate<Activity> bricks = activity -> activity instanceof PleiadsActivity && shows(texts(activity), "Trois questions pour trouver votre parcours idéal.")
                && activity.findViewById(fr.fenbelix.pleiads.R.id.pleiads_arrow_animation).isShown();
        Activity screen = mHost.runUntil(bricks, 20000);

        assertTrue(texts(screen).toString(), bricks.test(screen));
    }

    @Test
    public void alertsListTheHotTagsAtFirstStartAndATickedOneIsSubscribed() throws Exception {
        // Cleared so the wait below only passes once this start's job has filled it.
        ArticleCommons.sTagsFamily = new ArrayList<>(); // none from an earlier start in this process
        List<Tag> tags = new ArrayList<>();
        // Flattens the tags of every family in file order; tags.get(0) is the first tag of the
        // first family.
        for (TagFamily family : CommonsLowerBase.sGson.<List<TagFamily>>fromJson(Files.readString(Paths.get("stubs/data/hottags.json")),
                new TypeToken<List<TagFamily>>() {}.getType())) {
            tags.addAll(family.getTags());
        }
        Activity main = main();
        // the hot tags job that the application scheduled runs
        mHost.runUntil(activity -> !ArticleCommons.sTagsFamily.isEmpty(), 20000);

        main.findViewById(R.id.main_tab_menu).performClick();
        mHost.runUntil(activity -> activity.findViewById(R.id.menu_alerts) != null, 10000);
        main.findViewById(R.id.menu_alerts).performClick();
        mHost.runUntil(activity -> activity.findViewById(R.id.tags_items) != null, 10000);
        // Each tag name must appear as a whole row text; this is an exact match, not a prefix.
        List<String> rows = AppLauncher.texts(main.findViewById(R.id.tags_items));
        assertTrue(rows.toString(), tags.stream().allMatch(tag -> rows.contains(tag.getName())));

        // one ticked, then the screen left: its topic is handed to Firebase Messaging
        inRow(withText(main.findViewById(R.id.tags_items), tags.get(0).getName()), R.id.layout).performClick();
        // Leaving the screen comes right after the tick, with no wait between them.
        main.onBackPressed();
        // Firebase keeps its store in the context it was started with (the first application of
        // this process): read back from its file
        Supplier<String> queue = () -> FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_MULTI_PROCESS).getString("topic_operation_queue", "");
        // The queued entry expected is the literal "S!" followed by GCM_PREFIX_HOT_TAGS and the
        // first tag's topic name.
        mHost.runUntil(activity -> queue.get().contains("S!" + CommonsBase.GCM_PREFIX_HOT_TAGS + tags.get(0).getTopicName()), 20000);
        assertTrue(queue.get(), queue.get().contains("S!" + CommonsBase.GCM_PREFIX_HOT_TAGS + tags.get(0).getTopicName()));
    }

    /**
     * The stand-in's articles, once the home feed shows the first two (from then on they are in the
     * database).
     */
    private List<Map<String, Object>> articlesOnTheFeed() throws Exception {
        // Keeps only entries typed Article, in file order. Callers use the first two, so the file
        // must hold at least two.
        List<Map<String, Object>> articles = served("resources").stream()
                .filter(r -> "Article".equals(r.get("__typename"))).collect(Collectors.toList());
        Predicate<Activity> showsBoth = activity -> shows(texts(activity), String.valueOf(articles.get(0).get("headline")))
                && shows(texts(activity), String.valueOf(articles.get(1).get("headline")));
        mHost.runUntil(showsBoth, 10000);
        return articles;
    }

    /** Whether the favourites screen lists both headlines. */
    private static Predicate<Activity> listsBoth(String first, String second) {
        // Only texts inside fragment_container count, so headlines on the feed behind the list do
        // not satisfy it.
        return activity -> shows(AppLauncher.texts(activity.findViewById(R.id.fragment_container)), first)
                && shows(AppLauncher.texts(activity.findViewById(R.id.fragment_container)), second);
    }

    /** Marks the article a favourite and waits until it is stored. */
    private void favourite(Context context, String id) throws Exception {
        ArticleDatabaseService.setFavouriteArticle(context, id, true);
        // setFavouriteArticle is followed by a wait on the database, so later steps never race the
        // write.
        mHost.runUntil(activity -> ArticleDirectDatabase.isArticleFavourite(context, id), 10000);
    }

    @Test
    public void favouritesListTheArticlesAddedAndDropOneRemoved() throws Exception {
        Activity main = main();
        Context context = RuntimeEnvironment.getApplication();
        List<Map<String, Object>> articles = articlesOnTheFeed();
        String first = String.valueOf(articles.get(0).get("headline"));
        String second = String.valueOf(articles.get(1).get("headline"));

        // Ids go through String.valueOf, so they are passed on in the text form the parsed JSON
        // gives them.
        String firstId = String.valueOf(articles.get(0).get("id"));
        String secondId = String.valueOf(articles.get(1).get("id"));
        // Only the first is stored before the list opens; the second is added with no wait, so the
        // open list must update itself.
        favourite(context, firstId);
        ((MainActivity) main).openFavourites();
        Activity one = mHost.runUntil(activity -> shows(AppLauncher.texts(activity.findViewById(R.id.fragment_container)), first), 20000);
        // One favourite listed: the no-match message stays hidden
        assertFalse(AppLauncher.texts(one.findViewById(R.id.fragment_container)).contains(one.getString(R.string.favourites_no_articles_search_header)));
        // The second is added while the list is open: the list follows
        ArticleDatabaseService.setFavouriteArticle(context, secondId, true);
        Predicate<Activity> listsBoth = listsBoth(first, second);
        Activity screen = mHost.runUntil(listsBoth, 20000);
        assertTrue(AppLauncher.texts(screen.findViewById(R.id.fragment_container)).toString(), listsBoth.test(screen));

        // Edit mode: the first ticked, then removed with the remove button
        TextView modify = screen.findViewById(R.id.modify);
        // The modify button must be visible and labelled before edit mode is entered.
        assertTrue(modify.isShown() && modify.getText().length() > 0);
        tap(modify);
        // The row is found by its visible headline, then the climb reaches the row's checkbox,
        // which may still be hidden until edit mode shows it.
        View checkbox = inRow(withText(screen.findViewById(R.id.fragment_container), first), R.id.checkbox);
        mHost.runUntil(activity -> checkbox.isShown(), 10000);
        tap(checkbox);
        mHost.runUntil(activity -> checkbox.isSelected(), 10000);
        TextView remove = screen.findViewById(R.id.remove);
        assertTrue(checkbox.isSelected() && remove.isShown() && remove.getText().length() > 0);
        tap(remove);
        // Waits until the first headline is gone from the list; the database check after it
        // confirms the removal was stored.
        screen = mHost.runUntil(activity -> !shows(AppLauncher.texts(activity.findViewById(R.id.fragment_container)), first), 20000);
        List<String> shown = AppLauncher.texts(screen.findViewById(R.id.fragment_container));
        assertFalse(shown.toString(), shows(shown, first));
        assertTrue(shown.toString(), shows(shown, second));
        assertFalse(ArticleDirectDatabase.isArticleFavourite(context, firstId));
    }

    /** Drags the row to the left across most of its width, as a finger swipes it away. */
    private static void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        // The press starts at 90% of the row's width. Ten moves then go 8% of the width further
        // left each, 10 ms apart. Example: width 1000 at x 0 starts at 900, moves to 820, 740 …
        // 100, and is released at 100 after 110 ms.
        float from = at[0] + view.getWidth() * 0.9f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.08f, y, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, from - view.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void favouriteSwipedAwayThenUndoneAfterASearchComesBack() throws Exception {
        Activity main = main();
        Context context = RuntimeEnvironment.getApplication();
        List<Map<String, Object>> articles = articlesOnTheFeed();
        String first = String.valueOf(articles.get(0).get("headline"));
        String second = String.valueOf(articles.get(1).get("headline"));
        String firstId = String.valueOf(articles.get(0).get("id"));
        String secondId = String.valueOf(articles.get(1).get("id"));
        favourite(context, firstId);
        favourite(context, secondId);
        ((MainActivity) main).openFavourites();
        Predicate<Activity> listsBoth = listsBoth(first, second);
        Activity screen = mHost.runUntil(listsBoth, 20000);
        assertTrue(AppLauncher.texts(screen.findViewById(R.id.fragment_container)).toString(), listsBoth.test(screen));

        // The older one (last row) swiped away, then a search that matches nothing, then undo
        swipeLeft(inRow(withText(screen.findViewById(R.id.fragment_container), first), R.id.card_view));
        // Waits until the undo action exists and the swiped row has left the list, then keeps the
        // undo view.
        View undo = mHost.runUntil(activity -> activity.findViewById(R.id.snackbar_action) != null
                && !shows(AppLauncher.texts(activity.findViewById(R.id.fragment_container)), first), 10000).findViewById(R.id.snackbar_action);
        EditText search = screen.findViewById(R.id.fragment_container).findViewById(R.id.search_edit_text);
        // The filter hides both rows before undo is pressed, so undo is tested while the restored
        // row is filtered out.
        search.setText("zzz");
        undo.performClick();

        // Cleared, the search lists both again
        search.setText("");
        // Once the filter is cleared, both rows must be listed again, the undone one included.
        screen = mHost.runUntil(listsBoth, 20000);
        assertTrue(AppLauncher.texts(screen.findViewById(R.id.fragment_container)).toString(), listsBoth.test(screen));
    }
}
