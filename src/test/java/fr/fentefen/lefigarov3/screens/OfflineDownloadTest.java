package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.DataTestApplication;
import fr.fentefen.lefigarov3.data.work.GraphQLConfigurationWorker;
import fr.fentefen.lefigarov3.ui.fragments.settings.OfflineFragment;

/**
 * Offline reading: "download" in the offline settings fetches every selected section from the
 * stand-in backend (stubs/server) into the database and tells the user when all are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class OfflineDownloadTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
    }

    @Test
    public void downloadFillsTheMenuSections() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // works run at once, as in WorkersTest
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(host, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        GraphQLConfigurationWorker.Companion.scheduleWork();
        shadowOf(Looper.getMainLooper()).idle();
        long firstMenuCategory = ArticleDirectDatabase.getMenuGraphQLCategories(host).get(0).getId();

        host.setContentView(R.layout.activity_fragment_host);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, OfflineFragment.newInstance()).commitNow();
        host.findViewById(R.id.download_all_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor sections = host.getContentResolver().query(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(firstMenuCategory), null, null, null, null)) {
            assertTrue(sections.getCount() > 0);
        }
        assertTrue(host.getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE).getLong("com.fenbelix.figarogolf.settings.download_all_time", 0) > 0);
        Notification last = shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(host.getString(R.string.download_all_all_downloaded), shadowOf(last).getContentText());
    }
}
