/*
 * A test host that puts one article overlay fragment into a single FrameLayout and implements
 * ArticleFragmentHostActivity, so tests can see what the fragment asked of its host. show adds a
 * fragment and drains the main looper; waitFor and showsText are static helpers for tests of the
 * same package. Only openPostComments and informComments record anything, in postCommentsOpened,
 * postCommentsReplyTo and informed; the other host calls do nothing.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;

/**
 * Test host for the article's overlay screens (comments, post comment, report mistake): one container,
 * and a record of what the screens ask of their host.
 */
public class ArticleHostTestActivity extends AppCompatActivity implements ArticleFragmentHostActivity {

    /**
     * Each informComments call adds its flag and message joined by a colon: true with "Envoyé"
     * gives "true:Envoyé".
     */
    final List<String> informed = new ArrayList<>();
    Comment postCommentsReplyTo;
    boolean postCommentsOpened;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity, and everything inflated in it, uses the app
        // theme rather than the default one.
        setTheme(fr.fentefen.lefigarov3.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // A fragment transaction adds into a container by id, so the container needs one;
        // generateViewId gives an id that clashes with no resource id.
        container.setId(View.generateViewId());
        setContentView(container);
    }

    Fragment show(Fragment fragment) {
        // commitNow attaches the fragment synchronously; idling the main looper then runs whatever
        // the fragment posted while starting.
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Runs the main looper until the condition holds (answers from the stand-in backend come on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline of 15 seconds. Each round tests the condition first, fails once past
        // the deadline, idles the main looper, then sleeps 20 ms so background threads can post
        // their answers.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether a view under root shows exactly this text (a snackbar's, for one). */
    static boolean showsText(View root, String text) {
        // Exact match on the whole text, not a substring; the search goes depth first and stops at
        // the first hit.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Override public void openSingleArticleByUrl(String url) {}
    @Override public void openReportMistake(Article article, String paragraph) {}
    /**
     * Records that the compose screen was asked for and the comment being answered, which stays
     * null for a new comment.
     */
    @Override public void openPostComments(Comment comment, String title, String author, String text, String articleId) {
        postCommentsOpened = true;
        postCommentsReplyTo = comment;
    }
    @Override public void openComments(int position, String code, Article article, String articleType) {}
    @Override public void openUrl(String url, Fragment fragmentToRemove, String title) {}
    @Override public void moveToNextArticle() {}
    @Override public void moveToPreviousArticle() {}
    @Override public void informComments(String message, boolean isAMessage) { informed.add(isAMessage + ":" + message); }
}
