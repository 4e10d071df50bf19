/*
 * Feeds FCM data messages to FcmListenerService and checks which notifications Robolectric's
 * notification manager holds and which activity each one's tap starts. Helpers build a message
 * bundle, find a posted notification by its text and fire its content intent, then read the
 * started activity back from the application's queue. Firebase Analytics is replaced by a shadow
 * that records OpenPush events, so the conversation screen's counting of an opened push can be
 * checked. A last test covers a push that the system showed, whose data reaches the launcher
 * activity as extras.
 */
package fr.fentefen.lefigarov3.data.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity;
import fr.fentefen.lefigarov3.ui.activities.SmsActivity;
import fr.fentefen.lefigarov3.ui.activities.SplashActivity;
import fr.fentefen.lefigarov3.ui.activities.WebViewActivity;

/**
 * Data messages, as FCM hands them to the app's service, become notifications whose tap opens the
 * screen of their type (the classes the application found at its start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.Analytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class PushNotificationTest {

    /** The events the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        /**
         * Static because Robolectric creates shadow instances itself. The list outlives a test, so
         * a test clears it before counting.
         */
        static final List<Bundle> sOpenPush = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            if ("OpenPush".equals(name)) {
                sOpenPush.add(params);
            }
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own service.
     */
    private final FcmListenerService mService = Robolectric.setupService(FcmListenerService.class);
    private final ShadowNotificationManager mNotifications = shadowOf(mApp.getSystemService(NotificationManager.class));

    private void receive(String format, String url, String message, long sentMinutesAgo, String... more) {
        Bundle push = new Bundle();
        // The extra key/value pairs are put first, so the fixed keys below overwrite any extra of
        // the same name. The array is read in pairs and needs an even length.
        for (int i = 0; i < more.length; i += 2) {
            push.putString(more[i], more[i + 1]);
        }
        push.putString("from", "/topics/graphql_golf_general");
        push.putString("format", format);
        push.putString("url", url);
        push.putString("message", message);
        // Send time in seconds: now minus the given minutes. For example, 5 minutes gives now −
        // 300, and 9 * 60 gives now − 32400, nine hours back.
        push.putString("timestamp", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.MINUTES.toSeconds(sentMinutesAgo)));
        push.putString("push_source", "edito");
        push.putString("push_format", format);
        push.putString("push_id", "42");
        mService.onMessageReceived(new RemoteMessage(push));
    }

    private Notification posted(String text) {
        for (Notification notification : mNotifications.getAllNotifications()) {
            if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        // An unmatched text fails the test and names the text it looked for.
        throw new AssertionError("not posted: " + text);
    }

    private Intent tap(Notification notification) throws Exception {
        // Firing the pending intent makes Robolectric record the activity start, which the next
        // line takes from the queue.
        notification.contentIntent.send();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void eachPushTypeIsPostedOnceAndItsTapOpensItsScreen() throws Exception {
        String articleUrl = "https://www.news.example/golf/actualite/victoire.php";
        receive("article", articleUrl, "Victoire au play-off", 5);
        // the same article push again, then one sent nine hours ago: neither is shown
        receive("article", articleUrl, "Victoire au play-off", 5);
        receive("article", "https://www.news.example/golf/actualite/ancien.php", "Trop ancien", 9 * 60);
        assertEquals(1, mNotifications.size());

        Notification article = posted("Victoire au play-off");
        assertEquals("news_channel_notifications", article.getChannelId());
        Intent opened = tap(article);
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The tap carries the push's url and title, plus the topic name without its /topics/
        // prefix, and it marks the screen as opened from a push.
        assertEquals(articleUrl, opened.getStringExtra("article_url"));
        assertTrue(opened.getBooleanExtra("is_from_push", false));
        assertEquals("Victoire au play-off", opened.getStringExtra("push_title"));
        assertEquals("graphql_golf_general", opened.getStringExtra("push_channel_name"));

        receive("webview", "https://www.news.example/golf/classement", "Le classement", 1);
        // A different url and format gives a second notification next to the first.
        assertEquals(2, mNotifications.size());
        opened = tap(posted("Le classement"));
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.news.example/golf/classement", opened.getStringExtra("url"));
    }

    @Test
    public void aLaterPushForTheSameArticleOpensWithItsOwnTitle() throws Exception {
        String articleUrl = "https://www.news.example/golf/actualite/open.php";
        receive("article", articleUrl, "Le cut est tombé", 30);
        receive("article", articleUrl, "Le leader a signé un 65", 1);
        // Unlike the identical repeat in the first test, a new text for the same url leaves one
        // notification, and it shows the later text.
        assertEquals(1, mNotifications.size());

        Intent opened = tap(posted("Le leader a signé un 65"));
        assertEquals(articleUrl, opened.getStringExtra("article_url"));
        assertEquals("Le leader a signé un 65", opened.getStringExtra("push_title"));
    }

    @Test
    public void sectionAndConvoPushesOpenTheirScreensAndTheOpenIsCounted() throws Exception {
        // Empty format and url with a categoryId extra: the tap opens the single-section screen
        // with the id in a category data uri.
        receive("", "", "Le Masters en direct", 1, "categoryId", "74088");
        Intent opened = tap(posted("Le Masters en direct"));
        assertEquals(SingleSectionCategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("figarogolf://category/74088", opened.getDataString());

        String articleUrl = "https://www.news.example/golf/actualite/ryder-cup.php";
        // The convoId extra arrives as a string, and the tap carries it as a long.
        receive("convo", articleUrl, "Un lecteur vous a répondu", 1, "convoId", "12");
        opened = tap(posted("Un lecteur vous a répondu"));
        assertEquals(SmsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12L, opened.getLongExtra("convo_id", 0));

        // the conversation screen counts the open with what the tap carries
        Analytics.sOpenPush.clear();
        // setup runs the activity through its start-up lifecycle, during which it is expected to
        // log exactly one OpenPush event.
        Robolectric.buildActivity(SmsActivity.class, opened).setup();
        assertEquals(1, Analytics.sOpenPush.size());
        Bundle event = Analytics.sOpenPush.get(0);
        // Each event field comes from the tap's extras: the message as the title, plus the topic
        // name, source, format, id and url.
        assertEquals("Un lecteur vous a répondu", event.getString("pushTitle"));
        assertEquals("graphql_golf_general", event.getString("pushChannel"));
        assertEquals("edito", event.getString("pushSource"));
        assertEquals("convo", event.getString("pushFormat"));
        assertEquals("42", event.getString("pushId"));
        assertEquals(articleUrl, event.getString("url"));
    }

    @Test
    public void aPushShownByTheSystemOpensItsScreenFromTheLauncher() {
        // in the background the system shows the push and its tap starts the launcher with the data as extras
        Intent launch = new Intent(mApp, SplashActivity.class).putExtra("format", "article")
                .putExtra("url", "https://www.news.example/golf/actualite/victoire.php").putExtra("message", "Victoire au play-off");
        // Only create is run, so both the forwarding to the article screen and the finish happen
        // in onCreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.news.example/golf/actualite/victoire.php", opened.getStringExtra("article_url"));
        assertTrue(splash.isFinishing());
    }
}
