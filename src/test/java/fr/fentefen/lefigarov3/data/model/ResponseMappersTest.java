/*
 * Parses made-up JSON responses with the app's shared Gson and checks what the GraphQL mappers
 * build from them. The cases are comments with an author rank, a story's slides filtered and
 * typed, and an article's sponsored-widget flag.
 */
package fr.fentefen.lefigarov3.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.Gazette;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlideType;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.helper.GazetteResponse;
import fr.fentefen.lefigarov3.data.model.graphql.helper.SingleArticleResponse;
import fr.fentefen.lefigarov3.data.model.helper.CommentsResponse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Made-up comment, story and article responses through their GraphQL mappers.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseMappersTest {

    @Test
    public void commentsGetTheirAuthorRank() {
        // Three comments: one with a journalist author, one with a user author, and one with no
        // author at all.
        CommentsResponse response = CommonsLowerBase.sGson.fromJson("{\"data\":{\"commentCount\":12,\"comments\":["
                + "{\"id\":\"c1\",\"text\":\"A\",\"createdAt\":\"\",\"repliesCount\":2,\"author\":{\"__typename\":\"Journalist\",\"signature\":\"Anne\",\"isPremium\":true}},"
                + "{\"id\":\"c2\",\"text\":\"B\",\"createdAt\":\"\",\"author\":{\"__typename\":\"User\",\"username\":\"bob\",\"isPremium\":true}},"
                + "{\"id\":\"c3\",\"text\":\"C\",\"createdAt\":\"\"}]}}", CommentsResponse.class);

        // The count comes from commentCount, 12, not from the three comments listed.
        assertEquals(12, response.getCommentsCount());
        List<Comment> comments = response.getComments();
        // Rank by author type: Journalist gives 2, User gives 1, and no author gives 0.
        assertEquals(2, comments.get(0).getUserType());
        // repliesCount is exposed as getRepliedCount.
        assertEquals(2, comments.get(0).getRepliedCount());
        assertEquals(1, comments.get(1).getUserType());
        // A user's name comes from username.
        assertEquals("bob", comments.get(1).getName());
        assertEquals(0, comments.get(2).getUserType());
        // With no author, the name stays null.
        assertNull(comments.get(2).getName());
    }

    @Test
    public void storyKeepsDisplayableSlidesInOrder() {
        // Four slides: a photo, a video with MP4 and WEBM assets, a photo with no image, and a
        // photo slide that also holds a poll.
        GazetteResponse response = CommonsLowerBase.sGson.fromJson("{\"data\":{\"resource\":{\"id\":\"42\",\"url\":\"https://www.news.example/story\",\"headline\":\"S\",\"slides\":["
                + "{\"media\":{\"__typename\":\"Photo\",\"image\":{\"url\":\"https://assets.example/1.jpg\"}}},"
                + "{\"media\":{\"__typename\":\"Video\",\"assets\":[{\"url\":\"https://assets.example/1.mp4\",\"type\":\"MP4\"},{\"url\":\"https://assets.example/1.webm\",\"type\":\"WEBM\"}]}},"
                + "{\"media\":{\"__typename\":\"Photo\"}},"
                + "{\"media\":{\"__typename\":\"Photo\",\"image\":{\"url\":\"https://assets.example/2.jpg\"}},"
                + "\"resource\":{\"__typename\":\"Poll\",\"id\":\"p\",\"question\":\"Q?\",\"answers\":[{\"id\":\"a\",\"text\":\"Oui\"}]}}"
                + "]}}}", GazetteResponse.class);

        Gazette gazette = response.getData().getGazette();
        // The photo without an image is dropped, and a valid poll wins over the slide's media.
        assertEquals(3, gazette.getSlides().size());
        assertEquals(GazetteSlideType.PHOTO, gazette.getSlides().get(0).getSlideType());
        assertEquals(GazetteSlideType.VIDEO, gazette.getSlides().get(1).getSlideType());
        // Of the video's two assets, the MP4 url is the one returned.
        assertEquals("https://assets.example/1.mp4", gazette.getSlides().get(1).getMedia().getVideoUrl());
        assertEquals(GazetteSlideType.POLL, gazette.getSlides().get(2).getSlideType());
        // The poll slide comes third, after the dropped photo, so the input order is kept.
        assertEquals("Q?", gazette.getSlides().get(2).getPoll().getQuestion());
    }

    @Test
    public void anArticleThatNamesNoAdFlagsKeepsItsSponsoredWidget() {
        SingleArticleResponse response = CommonsLowerBase.sGson.fromJson("{\"data\":{\"resource\":"
                + SectionRowsTest.resource("Article", "a1", "Open") + "}}", SingleArticleResponse.class);

        // With no ad flags in the response, the sponsored widget is still expected to be allowed.
        assertTrue(response.getData().getResource().getArticle().canShowSponsoredWidget());
    }
}
