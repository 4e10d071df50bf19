/*
 * Drives the app from launch into the Ma Une tab and checks the first choice of a category. With
 * nothing stored, the empty prompt shows; the add button opens the chooser, the row tagged "102"
 * is picked and validated. The tab should then list headlines whose served mainSection contains
 * "circuits". Every wait goes through the shared launcher's runUntil, with a condition on the
 * current activity and a limit.
 */
package fr.fentefen.lefigarov3.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.Predicate;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;

/**
 * Ma Une from the running app: a new reader has chosen no category, picks one on the choose
 * screen, validates, and Ma Une then shows that section's articles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseCategoriesTest {

    @BeforeClass
    public static void answersOnMainThread() {
        AppLauncher.answersOnMainThread();
    }

    /**
     * JUnit makes a new instance for each test method, so each test drives its own launcher.
     */
    private final AppLauncher mHost = new AppLauncher();

    @Test
    public void aChosenCategoryFeedsMaUne() throws Exception {
        Activity main = mHost.launchPastNotice(AppLauncher::showsFeed, 60000);
        Context context = RuntimeEnvironment.getApplication();
        // A screen text only has to start with a served headline, so a title with a mark after it
        // still matches.
        List<String> circuits = MainScreensTest.headlines(false, "circuits");
        Predicate<Activity> showsCircuits = activity -> AppLauncher.texts(activity.getWindow().getDecorView()).stream()
                .anyMatch(t -> circuits.stream().anyMatch(t::startsWith));

        main.findViewById(R.id.main_tab_ma_une).performClick();
        mHost.runUntil(activity -> activity.findViewById(R.id.hp_ma_une_add) != null, 10000);
        // Precondition: no category is stored yet, and the empty-state text is on screen.
        assertFalse(ArticleDirectDatabase.isThereAnyMauUneCategory(context));
        assertTrue(main.findViewById(R.id.pop_up_text).isShown());

        main.findViewById(R.id.hp_ma_une_add).performClick();
        // findViewWithTag compares with equals, so the tag must be looked up as the string "102",
        // not as a number.
        mHost.runUntil(activity -> activity.getWindow().getDecorView().findViewWithTag("102") != null, 10000);
        View row = main.getWindow().getDecorView().findViewWithTag("102");
        row.performClick();
        // The selection is read from the row's image, right after the click and before validating.
        assertTrue(row.findViewById(R.id.image).isSelected());
        main.findViewById(R.id.valider).performClick();

        // runUntil hands back the activity that met the condition, and the checks below run
        // against that activity.
        Activity screen = mHost.runUntil(showsCircuits, 30000);
        assertTrue(ArticleDirectDatabase.isThereAnyMauUneCategory(context));
        assertTrue(AppLauncher.texts(screen.getWindow().getDecorView()).toString(), showsCircuits.test(screen));
        assertFalse(screen.findViewById(R.id.pop_up_text).isShown());
    }
}
