/*
 * Runs CommentsFragment inside ArticleHostTestActivity against the backend started by
 * StandInBackendTest, polling with waitFor until answers reach the screen. One test lists a page
 * of comments and reports one row through the signal panel. Another removes the fragment's view
 * before its first answer and checks the list once the view returns. The last shows that writing
 * goes to LoginWebViewActivity without sAgoraToken and to the host's post-comments hook with it.
 */
package fr.fentefen.lefigarov3.screens;

import static fr.fentefen.lefigarov3.screens.ArticleHostTestActivity.showsText;
import static fr.fentefen.lefigarov3.screens.ArticleHostTestActivity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.fentefen.comments.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.activities.LoginWebViewActivity;
import fr.fentefen.lefigarov3.ui.fragments.CommentsFragment;

/**
 * The comments of an article, listed from the stand-in backend; reporting one of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class CommentsScreenTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        // Runs once before every test, because each fragment asks the backend for comments as soon
        // as it is shown.
        StandInBackendTest.serverUp();
        // Answer callbacks then run on the main looper, which waitFor idles, so a test thread can
        // see their effect.
        AppLauncher.answersOnMainThread();
    }

    @Test
    public void listsCommentsAndReportsOne() throws Exception {
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        View view = host.show(CommentsFragment.newInstance(0, "a-100", "Le final", "https://www.news.example/golf/a-100", "golf", "article")).getView();
        RecyclerView list = view.findViewById(R.id.comments_layout);
        // Both conditions are polled because the rows are bound only after the answer arrives;
        // checking straight after show would find an empty list.
        waitFor(() -> list.getVisibility() == View.VISIBLE && showsText(list, "Quel final incroyable !"));

        assertEquals(View.GONE, view.findViewById(R.id.comments_placeholder).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.comments_header)).getText().toString().endsWith("commentaires"));
        assertTrue(showsText(list, "swingfan"));
        assertTrue(showsText(list, "1 réponse"));

        // Only laid-out rows are children of the RecyclerView, so the reported comment is searched
        // among them; if none matches, row stays null and the click below fails the test.
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (showsText(list.getChildAt(i), "Quel final incroyable !")) row = list.getChildAt(i);
        }
        row.findViewById(R.id.comment_report).performClick();
        // Reporting shows the signal overlay first; sending hides it at once, while the success
        // alert comes only with the answer and is waited for.
        assertEquals(View.VISIBLE, view.findViewById(R.id.comment_signal_background).getVisibility());
        view.findViewById(R.id.comment_signal_send).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.comment_signal_background).getVisibility());
        waitFor(() -> showsText(host.getWindow().getDecorView(), host.getString(R.string.article_comments_alert_successful)));
    }

    @Test
    public void commentsAnsweredWhileTheScreenIsCoveredShowWhenItComesBack() throws Exception {
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        CommentsFragment comments = CommentsFragment.newInstance(0, "a-100", "Le final", "https://www.news.example/golf/a-100", "golf", "article");
        // Another screen covers the comments (their view goes) before the first page is answered
        host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), comments).commitNow();
        host.getSupportFragmentManager().beginTransaction().replace(host.container.getId(), new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The condition never holds, so this runs all 200 rounds of idling and 10 ms sleeps, about
        // two seconds, letting the answer arrive while the comments have no view.
        ArticleScreens.waitFor(() -> false);

        // Popping the back stack gives the comments a new view, which must still show what was
        // answered meanwhile.
        host.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView list = comments.getView().findViewById(R.id.comments_layout);
        waitFor(() -> list.getVisibility() == View.VISIBLE && showsText(list, "Quel final incroyable !"));
    }

    @Test
    public void writingNeedsASignedInReader() {
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        View view = host.show(CommentsFragment.newInstance(0, "a-100", "Le final", "https://www.news.example/golf/a-100", "golf", "article")).getView();

        // A null token stands for a reader who is not signed in.
        CommonsBase.sAgoraToken = null;
        view.findViewById(R.id.comment_write).performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginWebViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("type", -1));
        assertFalse(host.postCommentsOpened);

        CommonsBase.sAgoraToken = "token";
        // The finally block resets the static token, so later tests start signed out even if the
        // click throws.
        try {
            view.findViewById(R.id.comment_write).performClick();
        } finally {
            CommonsBase.sAgoraToken = null;
        }
        assertTrue(host.postCommentsOpened);
        assertNull(host.postCommentsReplyTo);
    }
}
