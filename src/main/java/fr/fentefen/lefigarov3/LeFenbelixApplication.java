package fr.fentefen.lefigarov3;

import android.app.Application;
import android.os.Build;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.evernote.android.job.JobManager;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import fr.fentefen.lefigarov3.data.ArticleAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.ArticleDatabaseHelper;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.fcm.FcmHelper;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.RateMeUtils;
import fr.fentefen.lefigarov3.data.work.AuthorsMigrationWorker;
import fr.fentefen.lefigarov3.data.work.FavouriteMigrationWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLCleanerWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLConfigurationWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLOfflineCategoryWorker;
import fr.fentefen.lefigarov3.data.work.LiveEventsWorker;
import fr.fentefen.lefigarov3.data.workers.RegisterTokenWorker;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * The application: restores what the app saved, then starts what the screens and services rely on
 * (notification channels, Firebase, jobs, push).
 */
public class LeFenbelixApplication extends Application implements ArticleAbstractDatabaseHelper.ArticleDatabaseInterface {

    @Override
    public void onCreate() {
        super.onCreate();

        CommonsBase.sUserAgentAppName = getString(R.string.main_app_title);
        CommonsBase.sUserAgentAppVersion = BuildConfig.VERSION_NAME;
        CommonsBase.sUserAgent = CommonsBase.sUserAgentAppName + "/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")";

        // User, tokens, ads ids and ranking types of the previous runs
        UtilsBase.loadSavedState(this);
        UtilsBase.setNightMode(this);
        UtilsBase.setupNotificationsChannels(this);

        // Firebase (messaging) has no configuration file in this build
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("YOUR_FIREBASE_API_KEY")
                    .setProjectId("fenbelix-golf")
                    .setGcmSenderId("YOUR_FCM_SENDER_ID")
                    .build());
        }

        // Stats and consent (the Facebook SDK first: its logger is made there)
        FacebookSdk.sdkInitialize(this);
        StatsManager.initialize(this);

        // Jobs (widget and hot tags updates)
        JobManager.create(this);

        // Push: the screens that exist, then a registration when the token is missing
        FcmHelper.defineAvailablePushClasses();
        if (FcmHelper.setupFCM(this)) {
            initFcm();
        }

        RateMeUtils.rateMeUserActive(this);
        // WorkManager is started here (the manifest keeps no start-up provider for it); a host that
        // creates the application twice in one process (tests) has started it already
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyStarted) {
        }
        // Background work: the configuration the splash waits for (the bundled one on a first
        // start), events, lives, the one-off migrations and the cleaning of unreferenced articles
        if (!ArticleDirectDatabase.isCategoriesDownloaded(this)) {
            GraphQLOfflineCategoryWorker.Companion.scheduleWork();
        }
        GraphQLConfigurationWorker.Companion.scheduleWork();
        ArticleDatabaseService.loadEvents(this);
        LiveEventsWorker.Companion.scheduleWork();
        FavouriteMigrationWorker.Companion.scheduleWork();
        AuthorsMigrationWorker.Companion.scheduleWork();
        GraphQLCleanerWorker.Companion.scheduleWork();
    }

    // The FCM token changed or is missing
    public void initFcm() {
        RegisterTokenWorker.Companion.scheduleWork();
    }

    @Override
    public ArticleAbstractDatabaseHelper getDatabase() {
        return ArticleDatabaseHelper.getInstance(this);
    }
}
