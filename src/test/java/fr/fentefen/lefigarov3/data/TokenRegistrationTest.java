/*
 * Runs a new FCM token through the messaging service and checks what the application stores and
 * starts afterwards. Work is made synchronous before each test, and the main looper is drained so
 * posted steps finish. The started-service queue is then searched for the OtherDownloadService
 * intent, which is run by hand so the version it stores can be compared with the package's version
 * code.
 */
package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.fentefen.lefigarov3.data.fcm.FcmListenerService;

/**
 * A new FCM token goes through the application: registered at the push backend (the stand-in of
 * stubs/server, started by .ci/run) and stored with the app's version code.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void synchronousWorkManager() {
        // Robolectric's application info names no process, so WorkManager would take this one for a
        // secondary process and schedule nothing: name it the default one
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(Application.getProcessName()).build();
        // Installs this instance as the one WorkManager returns, so work scheduled by the service
        // runs at once on the test thread.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(mApp, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @Test
    public void aNewTokenIsRegisteredAndStoredWithTheVersionCode() throws Exception {
        Robolectric.setupService(FcmListenerService.class).onNewToken("token-1");
        // Runs what the service posted to the main thread before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences data = mApp.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE);
        assertEquals("token-1", data.getString("com.fenbelix.figarogolf.data.last_send_token", null));
        assertEquals("2.0.9", data.getString("com.fenbelix.figarogolf.data.last_send_version", null));

        Intent fetch = shadowOf(mApp).getNextStartedService();
        // Each call removes one intent from Robolectric's queue. Intents without a component give
        // a null name and are skipped, as are those for other services.
        while (fetch != null && !OtherDownloadService.class.getName().equals(fetch.getComponent() == null ? null : fetch.getComponent().getClassName())) {
            fetch = shadowOf(mApp).getNextStartedService();
        }
        assertEquals(OtherDownloadService.class.getName(), fetch.getComponent().getClassName());
        // Calls onHandleIntent directly, so the download runs on this thread before the stored
        // version is checked.
        Robolectric.buildIntentService(OtherDownloadService.class, fetch).create().get().onHandleIntent(fetch);
        int versionCode = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
        // The default of 0 makes a missing value fail, unless the package's version code is itself
        // 0.
        assertEquals(versionCode, data.getInt("com.fenbelix.figarogolf.data.version", 0));
    }
}
