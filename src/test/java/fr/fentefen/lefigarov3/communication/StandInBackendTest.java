/*
 * Calls the app's GraphQL, comments and account clients against the stubs/server backend and
 * checks the parsed results. serverUp() runs once before any test: it makes sure the server is
 * listening with the certificate from this tree's trust store, and restarts it through start.sh
 * otherwise. The comment test reads the count, logs in for a token, posts, then reads again, so it
 * depends on that order and on state the server keeps between calls.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.AgoraCommons;
import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.PostCommentResponse;
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse;
import fr.fentefen.lefigarov3.data.model.agora.helper.UserMeResponse;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse;
import fr.fentefen.lefigarov3.data.model.helper.CommentsResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's own REST/GraphQL clients, under Robolectric, against the stand-in backend (stubs/server):
 * host names resolve through stubs/hosts and the server's certificate is trusted through the trust
 * store that stubs/server/start.sh makes (both given in surefire's argLine).
 */
@RunWith(RobolectricTestRunner.class)
public class StandInBackendTest {

    /**
     * Starts the stand-in (stubs/server/start.sh) unless it runs with this tree's certificate; the
     * trust store must be in place before the first TLS connection, which loads it once.
     */
    @BeforeClass
    public static void serverUp() throws Exception {
        // start.sh writes the trust store here; its modification time is compared with stubs/hosts
        // below.
        File trustStore = new File("stubs/server/target/truststore.jks");
        boolean running;
        // A plain TCP connect on port 443 only shows that something listens, not that it serves
        // this tree's certificate.
        try (Socket s = new Socket("127.0.0.1", 443)) {
            running = true;
        } catch (IOException notRunning) {
            running = false;
        }
        // Restart when nothing listens, when the trust store is missing, or when it is older than
        // the hosts file.
        if (!running || !trustStore.exists() || new File("stubs/hosts").lastModified() > trustStore.lastModified()) {
            start();
        }
        // A TLS failure here means the running server's certificate does not match this tree's
        // trust store, so the server is started once more.
        try {
            ((HttpURLConnection) new URL("https://static.example/img/up.png").openConnection()).getResponseCode();
        } catch (SSLException startedFromAnotherTree) {
            start();
        }
    }

    private static void start() throws Exception {
        // inheritIO shows the script's output in the build log, and a non-zero exit fails the
        // whole class.
        assertEquals(0, new ProcessBuilder("stubs/server/start.sh").inheritIO().start().waitFor());
    }

    @Test
    public void sectionGivesItsArticlesLatestFirst() throws Exception {
        // The variables are hand-built JSON; the section url and the MOST_RECENT ranking select
        // the list.
        MainResponse page = GraphQLRestClient.getRestGraphQL().getGraphQLPage(String.format("{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}",
                "https://www.news.example/golf/circuits/", "MOST_RECENT")).execute().body();
        assertEquals("Circuits", page.getName());
        List<String> ids = new ArrayList<>();
        for (Article a : page.getArticles()) ids.add(a.getId());
        // The exact list is checked: latest first means a-106 before a-100, and no other article
        // belongs to the section.
        assertEquals(List.of("a-106", "a-100"), ids);
    }

    @Test
    public void articleById() throws Exception {
        Article article = GraphQLRestClient.getRestGraphQL().getGraphQLArticleId(String.format("{\n\"id\": \"%s\"}", "a-104"))
                .execute().body().getData().getResource().getArticle();
        // a-104 is typed as a recipe, so its recipe block must parse, including the servings.
        assertEquals(ArticleType.RECIPE, article.getType());
        assertEquals("Le club sandwich du club-house", article.getTitle());
        assertEquals("4 personnes", article.getRecipe().getServings());
    }

    @Test
    public void searchMatchesTextOnly() throws Exception {
        String vars = "{\"query\": \"%s\",\"domains\": [\"GOLF\"],\"filter\": \"ALL\",\"limit\": 30,\"offset\": 0}";
        // The search matches on text: three articles for a term present in the data, none for one
        // absent from it.
        assertEquals(3, GraphQLRestClient.getRestGraphQL().getGraphQLSearch(String.format(vars, "ryder cup")).execute().body()
                .getData().getSearch().getArticles().size());
        assertEquals(0, GraphQLRestClient.getRestGraphQL().getGraphQLSearch(String.format(vars, "tennis")).execute().body()
                .getData().getSearch().getArticles().size());
    }

    @Test
    public void postedCommentIsListedFirst() throws Exception {
        String vars = String.format("{\n\"id\": \"%s\",\n\"limit\": %d\n,\"page\": %d\n}", "a-102", 10, 1);
        // The count is read first so the later check holds however many comments earlier runs
        // left.
        int before = CommentsGraphQLRestClient.getRestGraphQL().getComments(vars).execute().body().getCommentsCount();
        TokenResponse token = AgoraRestClient.INSTANCE.getREST_CONNECT().getLoginToken("reader@mail.example", "green-fairway",
                AgoraCommons.INSTANCE.getClientId(), AgoraCommons.INSTANCE.getSecretId(), "password").execute().body();

        // The mutation body is built by hand: the text argument is already a quoted JSON string,
        // and the login token goes into the variables.
        PostCommentResponse posted = CommentsGraphQLRestClient.getPostRestGraphQL().postComment(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                String.format("{\"variables\":{\"addCommentInput\":{\"text\":%s,\"id\":\"%s\"},\"token\":\"%s\"},\"query\":\"mutation AddComment($token: String!, $addCommentInput: AddCommentInput!) {addComment(token: $token, input: $addCommentInput)}\"}",
                        "\"Superbe final\"", "a-102", token.getToken()))).execute().body();
        assertTrue(posted.isValid());

        CommentsResponse comments = CommentsGraphQLRestClient.getRestGraphQL().getComments(vars).execute().body();
        // There is exactly one more comment, and the newest comes first, under the signed-in
        // account's name.
        assertEquals(before + 1, comments.getCommentsCount());
        Comment first = comments.getComments().get(0);
        assertEquals("Superbe final", first.getComment());
        assertEquals("swingfan", first.getName());
    }

    @Test
    public void signedInUserIsNotPremium() throws Exception {
        TokenResponse token = AgoraRestClient.INSTANCE.getREST_CONNECT().getLoginToken("golfer@mail.example", "bunker-shot",
                AgoraCommons.INSTANCE.getClientId(), AgoraCommons.INSTANCE.getSecretId(), "password").execute().body();
        // The account call takes the login token as a Bearer header.
        UserMeResponse me = AgoraRestClient.INSTANCE.getREST_USER().getAccountInfo("Bearer " + token.getToken()).execute().body();
        assertEquals("birdie", me.getUser_2().getUsername());
        // A premium level of 0 marks this account as not premium.
        assertEquals(0, me.getUser_2().getPremiumLevel());
    }
}
