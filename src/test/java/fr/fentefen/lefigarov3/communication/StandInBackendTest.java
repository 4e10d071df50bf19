package fr.fentefen.lefigarov3.communication;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Talks to the stand-in backend (stubs/server) over the app's host names, resolved through stubs/hosts
 * and trusted through the stand-in's trust store (both given in surefire's argLine).
 */
public class StandInBackendTest {

    private static final String GRAPHQL = "https://api-graphql.news.example/graphql?id=";
    private static final String MUTATIONS = "https://api-graphql-mutations.news.example/graphql";

    @BeforeClass
    public static void serverUp() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return;
        } catch (IOException notRunning) {
            Process p = new ProcessBuilder("stubs/server/start.sh").inheritIO().start();
            assertEquals(0, p.waitFor());
        }
    }

    @Test
    public void sectionListsItsArticlesLatestFirstWithoutFlashes() throws Exception {
        JsonObject section = query("FigaroCoreMobile_section_persistent_48987d52d78186aa899750f8ec9e2185b575dc8070f0fb91de22112644c0aa1c",
                "{\n\"url\": \"https://www.news.example/golf/circuits/\",\n\"rankingType\": \"MOST_RECENT\"\n}")
                .getAsJsonObject("section");
        assertEquals("Circuits", section.get("name").getAsString());
        List<String> ids = new ArrayList<>();
        for (JsonElement e : section.getAsJsonObject("ranking").getAsJsonArray("elements")) {
            ids.add(e.getAsJsonObject().getAsJsonObject("resource").get("id").getAsString());
        }
        assertEquals(List.of("a-106", "a-100"), ids);
    }

    @Test
    public void articleById() throws Exception {
        JsonObject resource = query("FigaroCoreMobile_resourceById_persistent_f75fb00e0b47dcb12e42cca99dd550dcc280b93d0f4c03f5cc77231196c0a06c",
                "{\n\"id\": \"a-104\"}").getAsJsonObject("resource");
        assertEquals("Recipe", resource.get("__typename").getAsString());
        assertEquals("Le club sandwich du club-house", resource.get("recipeName").getAsString());
    }

    @Test
    public void searchMatchesTextAndDomain() throws Exception {
        String id = "FigaroCoreMobile_search_persistent_af1138fed405f97bdbfe313bc5a42ade508857d263703331a3898902a5a7c804";
        JsonArray found = query(id, "{\"query\": \"ryder cup\",\"domains\": [\"GOLF\"],\"filter\": \"ALL\",\"limit\": 30,\"offset\": 0}")
                .getAsJsonObject("search").getAsJsonArray("elements");
        assertEquals(3, found.size());
        JsonArray none = query(id, "{\"query\": \"tennis\",\"domains\": [\"GOLF\"],\"filter\": \"ALL\",\"limit\": 30,\"offset\": 0}")
                .getAsJsonObject("search").getAsJsonArray("elements");
        assertEquals(0, none.size());
    }

    @Test
    public void postedCommentIsListedFirst() throws Exception {
        String comments = "FigaroCoreMobile_commentsWithCommentCount_persistent_7c4d9abf59e5a59582b0b561b5f1ed2b8f0a7f1b0309957fa0be824f4e8e8b7f";
        String variables = "{\n\"id\": \"a-102\",\n\"limit\": 10\n,\"page\": 1\n}";
        int before = query(comments, variables).get("commentCount").getAsInt();
        JsonObject token = JsonParser.parseString(send("https://connect.account.news.example/oauth/v2/token", "POST",
                "application/x-www-form-urlencoded", "username=reader%40mail.example&password=green-fairway&client_id=app&client_secret=s&grant_type=password", null))
                .getAsJsonObject();
        String body = "{\"variables\":{\"addCommentInput\":{\"text\":\"Superbe final\",\"id\":\"a-102\"},\"token\":\""
                + token.get("access_token").getAsString() + "\"},\"query\":\"mutation AddComment($token: String!, $addCommentInput: AddCommentInput!) {addComment(token: $token, input: $addCommentInput)}\"}";
        JsonObject posted = JsonParser.parseString(send(MUTATIONS, "POST", "application/json", body, null)).getAsJsonObject();
        assertFalse(posted.getAsJsonObject("data").get("addComment").isJsonNull());

        JsonObject data = query(comments, variables);
        assertEquals(before + 1, data.get("commentCount").getAsInt());
        JsonObject first = data.getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("Superbe final", first.get("text").getAsString());
        assertEquals("swingfan", first.getAsJsonObject("author").get("username").getAsString());
    }

    @Test
    public void signedInUserIsNeverPremium() throws Exception {
        JsonObject token = JsonParser.parseString(send("https://connect.account.news.example/oauth/v2/token", "POST",
                "application/x-www-form-urlencoded", "username=golfer%40mail.example&password=bunker-shot&client_id=app&client_secret=s&grant_type=password", null))
                .getAsJsonObject();
        JsonObject me = JsonParser.parseString(send("https://user.account.news.example/v2/users/me", "GET", null, null,
                "Bearer " + token.get("access_token").getAsString())).getAsJsonObject();
        assertFalse(me.getAsJsonObject("user").get("is_premium").getAsBoolean());
        assertEquals(0, me.getAsJsonArray("offers").size());
    }

    private static JsonObject query(String id, String variables) throws IOException {
        String url = GRAPHQL + id + "&variables=" + URLEncoder.encode(variables, StandardCharsets.UTF_8.name());
        return JsonParser.parseString(send(url, "GET", null, null, null)).getAsJsonObject().getAsJsonObject("data");
    }

    private static String send(String url, String method, String type, String body, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
