/*
 * Runs the comment compose fragment, hosted in ArticleHostTestActivity, against the backend
 * started by StandInBackendTest. signIn puts a token in the static CommonsBase.sAgoraToken. post
 * fills and sends the form, then waits until the host is informed. listed reads comments or
 * replies back through the GraphQL client. Because the token is static, signOut clears it after
 * each test so one test's sign-in cannot leak into the next.
 */
package fr.fentefen.lefigarov3.screens;

import static fr.fentefen.lefigarov3.screens.ArticleHostTestActivity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import fr.fentefen.comments.R;
import fr.fentefen.lefigarov3.AgoraCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.AgoraRestClient;
import fr.fentefen.lefigarov3.communication.CommentsGraphQLRestClient;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.fragments.PostCommentsFragment;

/**
 * A signed-in reader posts a comment, then a reply to it, through the compose screen; the stand-in
 * backend stores both and lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PostCommentTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        // Started once per class, so comments posted by one test remain on the backend for the
        // others.
        StandInBackendTest.serverUp();
        AppLauncher.answersOnMainThread();
    }

    @After
    public void signOut() {
        // Runs even when a test fails, so the token is always cleared.
        CommonsBase.sAgoraToken = null;
    }

    /**
     * Gets a token from the login endpoint with the password grant and the app's client id and
     * secret.
     */
    private static void signIn() throws Exception {
        CommonsBase.sAgoraToken = AgoraRestClient.INSTANCE.getREST_CONNECT().getLoginToken("golfer@mail.example", "bunker-shot",
                AgoraCommons.INSTANCE.getClientId(), AgoraCommons.INSTANCE.getSecretId(), "password").execute().body().getToken();
    }

    /**
     * Shows the compose fragment for article a-101, as a reply when replyTo is not null, then
     * sends text. The first message the host receives must start with "true:", and the host must
     * be finishing, for the post to count as successful.
     */
    private static ArticleHostTestActivity post(Comment replyTo, String text) throws Exception {
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        View view = host.show(PostCommentsFragment.newInstance(replyTo, "a-101", "Le parcours", "golf", "https://www.news.example/golf/a-101")).getView();
        ((EditText) view.findViewById(R.id.user_text)).setText(text);
        // With text present the send area is enabled. The empty-text test expects it disabled.
        assertTrue(view.findViewById(R.id.comments_send_layout).isEnabled());
        view.findViewById(R.id.comments_send).performClick();
        waitFor(() -> !host.informed.isEmpty());
        assertTrue(host.informed.get(0).startsWith("true:"));
        assertTrue(host.isFinishing());
        return host;
    }

    private static List<Comment> listed(String query, String id) throws Exception {
        // The variables JSON is built by hand with limit 50 and page 1, so a comment beyond the
        // first 50 would not be found.
        String vars = String.format("{\n\"id\": \"%s\",\n\"limit\": %d\n,\"page\": %d\n}", id, 50, 1);
        // Any query name other than "comments" lists the replies to the comment whose id is given.
        return (query.equals("comments") ? CommentsGraphQLRestClient.getRestGraphQL().getComments(vars)
                : CommentsGraphQLRestClient.getRestGraphQL().getCommentsReplies(vars)).execute().body().getComments();
    }

    @Test
    public void postsACommentThenAReplyToIt() throws Exception {
        signIn();
        // nanoTime makes the text unique, since earlier posts may remain on the same article.
        String text = "Trou en un au 7 " + System.nanoTime();
        post(null, text);
        Comment posted = null;
        // The last match wins. If none matches, posted stays null and the next line fails with a
        // NullPointerException.
        for (Comment c : listed("comments", "a-101")) if (text.equals(c.getComment())) posted = c;
        assertEquals("birdie", posted.getName());

        // The reply uses the posted comment object, whose id then keys the replies query. Exactly
        // one reply is expected under it.
        post(posted, "Bravo !");
        List<Comment> replies = listed("replies", posted.getId());
        assertEquals(1, replies.size());
        assertEquals("Bravo !", replies.get(0).getComment());
    }

    @Test
    public void emptyCommentIsNotSentAndALongOneIsCutToTheLimit() throws Exception {
        ArticleHostTestActivity host = Robolectric.setupActivity(ArticleHostTestActivity.class);
        View view = host.show(PostCommentsFragment.newInstance(null, "a-101", "Le parcours", "golf", "https://www.news.example/golf/a-101")).getView();
        EditText userText = view.findViewById(R.id.user_text);

        // With no text the send area is disabled, and a click on the send button must still post
        // nothing. After a short wait and an idle, the host has been neither informed nor closed.
        assertFalse(view.findViewById(R.id.comments_send_layout).isEnabled());
        view.findViewById(R.id.comments_send).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.informed.isEmpty());
        assertFalse(host.isFinishing());

        // Setting max + 5 characters keeps only max. If the limit were 500, the field would hold
        // 500 characters and the counter would read "500 / 500". Reaching the limit also shows a
        // dialog.
        int max = host.getResources().getInteger(R.integer.max_characters_comment);
        userText.setText("a".repeat(max + 5));
        assertEquals(max, userText.getText().length());
        assertEquals(max + " / " + max, ((TextView) view.findViewById(R.id.text_limit)).getText().toString());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
