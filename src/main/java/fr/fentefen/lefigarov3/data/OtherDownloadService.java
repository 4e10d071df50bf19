/*
 * Runs push-registration, hot-tag and widget-image jobs on an IntentService worker thread. Each
 * public static starter puts a job code under EXTRA_TEXT, adds its extras, and starts the service.
 * onHandleIntent decodes the code and calls the matching private method. Topic changes are not
 * made here but passed to BaseDownloadService.subscribePush, one intent per topic, so a single
 * subscribeToAllPushes call queues many jobs in that service. Hot-tag choices are kept as keys in
 * a preferences file that subscribeToHotTag writes and subscribeToAllPushes reads. The downloaded
 * tag list is cached both in settings and in ArticleCommons.sTagsFamily.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.firebase.messaging.FirebaseMessaging;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.FenbelixRestClient;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherDownloadService extends IntentService {

    private static final String TAG = OtherDownloadService.class.getSimpleName();

    /**
     * Job codes carried under EXTRA_TEXT. An absent code reads as 0 and throws in onHandleIntent.
     */
    public static final int GET_FCM_TOKEN = 1;
    public static final int DOWNLOAD_IMAGES_WIDGET = 3;
    public static final int DOWNLOAD_HOT_TAGS = 4;
    public static final int SUBSCRIBE_TO_HOT_TAG = 5;
    public static final int SUBSCRIBE_TO_ALL_PUSHES = 6;

    public OtherDownloadService() {
        super(TAG);
    }

    public static void getFcmToken(Context context) {
        try {
            Intent downloadService = new Intent(context, OtherDownloadService.class);
            downloadService.putExtra(Intent.EXTRA_TEXT, GET_FCM_TOKEN);
            context.startService(downloadService);
        } catch (Exception e) {
            Utils.handleException(e);
        }
    }

    public static void downloadWidgetImages(Context context, String cacheDirPath, String[] urls, int appWidgetId){
        // A null or empty array starts no service at all.
        if(urls != null && urls.length > 0){
            Intent downloadService = new Intent(context, OtherDownloadService.class);
            downloadService.putExtra(Intent.EXTRA_TEXT, DOWNLOAD_IMAGES_WIDGET);
            downloadService.putExtra("widget_folder", cacheDirPath);
            downloadService.putExtra("urls", urls);
            downloadService.putExtra("widget_id", appWidgetId);
            context.startService(downloadService);
        }
    }

    /**
     * This starter and the next two do not catch start failures, so those reach the caller.
     */
    public static void downloadHotTags(Context context) {
        Intent downloadService = new Intent(context, OtherDownloadService.class);
        downloadService.putExtra(Intent.EXTRA_TEXT, DOWNLOAD_HOT_TAGS);
        context.startService(downloadService);
    }

    /**
     * The key names both the stored preference entry and the push topic. The value is only stored.
     */
    public static void subscribeToHotTag(Context context, String key, String value, boolean isAdd){
        Intent mServiceIntent = new Intent(context, OtherDownloadService.class);
        mServiceIntent.putExtra(Intent.EXTRA_TEXT, SUBSCRIBE_TO_HOT_TAG);
        mServiceIntent.putExtra("tag_key", key);
        mServiceIntent.putExtra("tag_value", value);
        mServiceIntent.putExtra("is_subscribe", isAdd);
        context.startService(mServiceIntent);
    }

    public static void subscribeToAllPushes(Context context, boolean isTest){
        Intent mServiceIntent = new Intent(context, OtherDownloadService.class);
        mServiceIntent.putExtra(Intent.EXTRA_TEXT, SUBSCRIBE_TO_ALL_PUSHES);
        mServiceIntent.putExtra("is_test", isTest);
        context.startService(mServiceIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (intent == null) return;
        int mode = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        switch (mode) {
            case GET_FCM_TOKEN:
                getFcmToken();
                break;
            case DOWNLOAD_IMAGES_WIDGET:
                // A missing widget id reads as 0.
                downloadWidgetImages(intent.getStringExtra("widget_folder"), intent.getStringArrayExtra("urls"), intent.getIntExtra("widget_id", 0));
                break;
            case DOWNLOAD_HOT_TAGS:
                downloadHotTags();
                break;
            case SUBSCRIBE_TO_HOT_TAG:
                subscribeToHotTag(intent.getStringExtra("tag_key"), intent.getStringExtra("tag_value"), intent.getBooleanExtra("is_subscribe", false));
                break;
            case SUBSCRIBE_TO_ALL_PUSHES:
                subscribeToAllPushes(intent.getBooleanExtra("is_test", false));
                break;
            default:
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + mode);
        }
    }

    private void downloadHotTags(){
        FenbelixRestClient.getGazette().getTags().enqueue(new Callback<List<TagFamily>>() {
            @Override
            public void onResponse(Call<List<TagFamily>> call, Response<List<TagFamily>> response) {
                // A missing body leaves both the in-memory and the stored tag lists unchanged.
                if(response == null || response.body() == null){
                    Log.w(TAG, "failure - downloadHotTags - empty body");
                    return;
                }
                ArticleCommons.sTagsFamily = response.body();
                // The list is serialised with Gson. commit writes it before returning.
                OtherDownloadService.this.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).edit().putString("com.fenbelix.figarogolf.settings.all_hot_tags", CommonsLowerBase.sGson.toJson(response.body())).commit();
            }

            @Override
            public void onFailure(Call<List<TagFamily>> call, Throwable t) {
                Log.w(TAG, "failure - downloadHotTags " + t.toString());
            }
        });
    }

    private void getFcmToken() {
        // An empty stored token means none has been saved yet, which takes the Firebase branch.
        String fcmToken = OtherDownloadService.this.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).getString("com.fenbelix.figarogolf.data.token", "");
        if (!TextUtils.isEmpty(fcmToken)) {
            // On every call, the saved token is written back with its version fields, and then all
            // topics are resubscribed.
            OtherDownloadService.this.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putString("com.fenbelix.figarogolf.data.token", fcmToken).apply();
            OtherDownloadService.this.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putInt("com.fenbelix.figarogolf.data.version", 17).apply();
            OtherDownloadService.this.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putInt("com.fenbelix.figarogolf.data.os_version", Build.VERSION.SDK_INT).apply();
            UtilsBase.logGCMInfo(this, "Register device id: ", "Token: " + fcmToken);

            subscribeToAllPushes(false);
        } else {
            // This is asynchronous: the token is saved and subscriptions are refreshed only when
            // Firebase returns a token. On failure, nothing is stored or subscribed.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(newToken -> {
                OtherDownloadService.this.getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putString("com.fenbelix.figarogolf.data.token", newToken).putInt("com.fenbelix.figarogolf.data.version", 17).putInt("com.fenbelix.figarogolf.data.os_version", Build.VERSION.SDK_INT).apply();

                subscribeToAllPushes(false);
            });
        }
    }

    private void subscribeToAllPushes(boolean isTest){
        // Example: isTest true turns "graphql_golf_general" into "test_graphql_golf_general", and
        // BaseDownloadService.subscribeToPush then also unsubscribes "test_golf_general".
        String testPrefix = "";
        if (isTest) testPrefix = "test_";

        //subscribe to general
        BaseDownloadService.subscribePush(this, testPrefix + "graphql_golf_general", getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications", true));

        //subscribe to saved authors
        SharedPreferences authorSharedPreferences = this.getSharedPreferences("com.fenbelix.figarogolf.author_save_new", Context.MODE_PRIVATE);
        // Each saved author key is requested with true. The general notifications setting is still
        // applied when the job is handled, so with that setting off these topics are unsubscribed
        // instead.
        if(authorSharedPreferences.getAll() != null){
            for(String authorApiName : authorSharedPreferences.getAll().keySet()){
                BaseDownloadService.subscribePush(this, testPrefix + "graphql_golf_authors_" + authorApiName, true);
            }
        }

        // Each topic below has its own setting, defaulting to true, and BaseDownloadService still
        // combines it with the general notifications setting.
        BaseDownloadService.subscribePush(this, testPrefix + "graphql_golf_page_summary", getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.summry", true));
        BaseDownloadService.subscribePush(this, testPrefix + "graphql_golf_page_weeklysummary", getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.weekly_summary", true));

        BaseDownloadService.subscribePush(this, testPrefix + CommonsBase.GCM_SUBSCRIBE_GAZETTE, getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.gazette", true));
        BaseDownloadService.subscribePush(this, testPrefix + "graphql_golf_webview", getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.webview", true));

        SharedPreferences hotTagsSharedPreferences = this.getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", Context.MODE_PRIVATE);
        // Hot-tag topic names are built from the stored keys, the same way subscribeToHotTag
        // builds them.
        if(hotTagsSharedPreferences.getAll() != null){
            for(String tagValue : hotTagsSharedPreferences.getAll().keySet()){
                BaseDownloadService.subscribePush(this, testPrefix + CommonsBase.GCM_PREFIX_HOT_TAGS + tagValue, true);
            }
        }
    }

    private void subscribeToHotTag(String key, String value, boolean isAdd){
        // A null or empty key or value leaves both the stored tags and the subscriptions
        // unchanged.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;

        SharedPreferences hotTagSharedPreferences = this.getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", Context.MODE_PRIVATE);
        if(isAdd){
            // commit writes synchronously, so a subscribeToAllPushes job handled later on this
            // worker sees the change.
            hotTagSharedPreferences.edit().putString(key, value).commit();
        } else{
            hotTagSharedPreferences.edit().remove(key).commit();
        }
        // Removal passes false, which unsubscribes the same prefix-plus-key topic.
        BaseDownloadService.subscribePush(this, CommonsBase.GCM_PREFIX_HOT_TAGS + key, isAdd);
    }

    /**
     * Download all images for the widget
     * @param imagesSrc a list of image urls
     */
    private void downloadWidgetImages(String cacheDirPath, String[] imagesSrc, int appWidgetId){
        // File names are guessed from each URL. Two URLs that produce the same name share one
        // file, and only the first is fetched.
        File cacheDir = new File(cacheDirPath);
        boolean isImageDownloaded = false;
        for (String imageSrc: imagesSrc) {
            File imageFile = new File(cacheDir, URLUtil.guessFileName(imageSrc, null, null));
            // Files that already exist are skipped, so a call with only cached images downloads
            // nothing and leaves the widget untouched.
            if(!imageFile.exists() && UtilsBase.downloadAndSaveImage(imageSrc, imageFile, false) != null){
                isImageDownloaded = true;
            }
        }

        // The widget refresh is requested only when at least one new image was saved.
        if(isImageDownloaded) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            // Force the refresh of the collection view
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_view);
        }
    }
}
