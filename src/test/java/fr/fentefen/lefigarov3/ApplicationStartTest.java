/*
 * Checks that the application built from the manifest sets up the news notification channel,
 * Firebase, the job manager and the user agent at startup, and that a fresh install starts with
 * restricted content blocked.
 */
package fr.fentefen.lefigarov3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.evernote.android.job.JobManager;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.fentefen.lefigarov3.utils.UtilsBase;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void manifestApplicationStartsChannelsFirebaseAndJobs() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this fails if the
        // manifest names another.
        assertTrue(application instanceof LeFenbelixApplication);

        NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel("news_channel_notifications"));
        assertNotNull(FirebaseApp.getInstance());
        // JobManager.instance() throws unless the application created it
        assertNotNull(JobManager.instance());
        // The user agent must already be set during startup and begin with the app's name and
        // version.
        assertTrue(CommonsBase.sUserAgent.startsWith("Fenbelix Golf/2.0.9"));
        // a fresh install starts without a user: the paywall is in force
        assertFalse(UtilsBase.canShowRestrictedContent());
    }
}
