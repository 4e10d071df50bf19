package fr.fentefen.lefigarov3;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.evernote.android.job.JobManager;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import fr.fentefen.lefigarov3.data.ArticleAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.ArticleDatabaseHelper;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.fcm.FcmHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface;
import fr.fentefen.lefigarov3.data.scheduler.FenbelixJobCreator;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.AuthorsMigrationWorker;
import fr.fentefen.lefigarov3.data.work.FavouriteMigrationWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLCleanerWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLConfigurationWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLOfflineCategoryWorker;
import fr.fentefen.lefigarov3.data.work.LiveEventsWorker;
import fr.fentefen.lefigarov3.data.workers.AdSplashWorker;
import fr.fentefen.lefigarov3.data.workers.RegisterTokenWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.RateMeUtils;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.ui.fragments.HPFragment;
import fr.fentefen.lefigarov3.ui.fragments.SectionsGraphQLFragment;
import fr.fentefen.lefigarov3.utils.ActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * The application: restores what the app saved, then starts what the screens and services rely on
 * (database, stats and consent, ads, push, jobs, the configuration download).
 */
public class LeFenbelixApplication extends Application implements LeFenbelixApplicationInterface,
        GraphQLDatabaseInterface, ArticleAbstractDatabaseHelper.ArticleDatabaseInterface, HPFragment.HPFragmentInterface {

    @Override
    public void onCreate() {
        super.onCreate();

        CommonsBase.sIsTabletVersion = Utils.isTabletVersion(getScreenInches());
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

        // Opens (creates and seeds) the database
        getGraphQLDatabase();

        // Stats and consent (the Facebook SDK first: its logger is made there)
        FacebookSdk.sdkInitialize(this);
        StatsManager.initialize(this);

        AdsUtils.initializeAds(this);
        AdsUtils.loadAdCampaigns(this);

        // WorkManager is started here (the manifest keeps no start-up provider for it), before the
        // jobs (android-job would start it otherwise); the default process is named for hosts whose
        // application info has no process name. A host that creates the application twice in one
        // process (tests) has started it already
        try {
            WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        } catch (IllegalStateException alreadyStarted) {
        }

        // Jobs: widget and hot tags updates
        JobManager.create(this).addJobCreator(new FenbelixJobCreator());
        BackgroundUpdateReceiver.setupTagsUpdate();

        // Push: the screens that exist, then a registration when the token is missing or stale
        FcmHelper.defineAvailablePushClasses();
        if (FcmHelper.setupFCM(this)) {
            initFcm();
        }

        RateMeUtils.rateMeUserActive(this);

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
        // The ad splash campaigns and their files
        AdSplashWorker.Companion.scheduleWork();
    }

    private double getScreenInches() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    @Override
    public void openActivity(Context context, int type, Map<String, Object> params) {
        ActivityHelper.openActivity(context, type, params);
    }

    // The feed of a section, for the screens that hold one (Ma Une, sections, search)
    @Override
    public HPFragment getHPFragment(long sectionId, boolean isVisible) {
        return SectionsGraphQLFragment.newInstance(sectionId, isVisible);
    }

    @Override
    public void handleException(Exception e) {
        Utils.handleException(e);
    }

    @Override
    public CharSequence applyStyleForLinks(String text, boolean diaporama) {
        return ArticleBodyBuilder.applyStyleForLinks(this, text, diaporama);
    }

    @Override
    public void subscribeToAllPushes() {
        OtherDownloadService.subscribeToAllPushes(this, false);
    }

    // The token changed or is missing: fetch it and subscribe the topics, then register it with the backend
    @Override
    public void initFcm() {
        OtherDownloadService.getFcmToken(this);
        RegisterTokenWorker.Companion.scheduleWork();
    }

    @Override
    public void setFirebaseUserProperties(FirebaseAnalytics firebaseAnalytics) {
        Utils.setFirebaseUserProperties(this, firebaseAnalytics);
    }

    @Override
    public void consentInfoChanged() {
        AdsUtils.setConsentInfo(this);
    }

    @Override
    public GraphQLAbstractDatabaseHelper getGraphQLDatabase() {
        return GraphQLDatabaseHelper.Companion.getInstance(this);
    }

    @Override
    public ArticleAbstractDatabaseHelper getDatabase() {
        return ArticleDatabaseHelper.getInstance(this);
    }
}
