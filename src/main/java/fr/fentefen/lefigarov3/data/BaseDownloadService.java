/*
 * Runs three background jobs on an IntentService worker thread: sending a pixel-tracking GET,
 * reading the advertising ID into CommonsBase.sIdfa, and subscribing or unsubscribing a push
 * topic. Each public static starter puts an int job code under Intent.EXTRA_TEXT, adds the job's
 * own extras, and starts the service. onHandleIntent reads that code back and dispatches to the
 * matching worker method. Topic changes queued through subscribePush reach
 * subscribeToPushDirectly, which combines the caller's flag with the global notifications setting
 * before it chooses to subscribe or unsubscribe. sendPremiumRequestResult is separate: it posts a
 * local broadcast and does not start the service.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.BaseRestClient;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseDownloadService extends IntentService {

    private static final String TAG = BaseDownloadService.class.getSimpleName();

    /**
     * Job codes stored under Intent.EXTRA_TEXT. onHandleIntent reads a missing code as 0, which
     * matches none of them and ends in the default branch.
     */
    public static final int MAKE_PIXEL_TRACKING = 1;
    public static final int GET_IDFA = 3;
    public static final int SUBSCRIBE_PUSH = 6;

    /**
     * Local broadcast actions. Only BROADCAST_PREMIUM is sent from this class.
     */
    public static final String BROADCAST_CREATE = "fenbelix.action.CREATE";
    public static final String BROADCAST_PREMIUM = "fenbelix.action.PREMIUM";

    public BaseDownloadService() {
        super(TAG);
    }

    /**
     * Any exception from starting the service goes to the application's handler, and only when the
     * application implements LeFenbelixApplicationInterface. With a null context nothing happens at
     * all.
     */
    public static void makePixelTracking(Context context, String url){
        if (context != null)
            try {
                Intent downloadService = new Intent(context, BaseDownloadService.class);
                downloadService.putExtra(Intent.EXTRA_TEXT, MAKE_PIXEL_TRACKING);
                downloadService.putExtra("url", url);
                context.startService(downloadService);
            } catch (Exception e) {
                if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface)
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
            }
    }

    /**
     * Starts the service to get the IDFA in background
     */
    public static void getIdfa(Context context) {
        // Unlike the other starters, any exception here is dropped and never reaches the
        // application's exception handler.
        try {
            Intent downloadService = new Intent(context, BaseDownloadService.class);
            downloadService.putExtra(Intent.EXTRA_TEXT, GET_IDFA);
            context.startService(downloadService);
        } catch (Exception ignore) { }
    }

    /**
     * Runs on the caller's thread. It reaches only receivers registered with LocalBroadcastManager
     * for BROADCAST_PREMIUM in this process.
     */
    public static void sendPremiumRequestResult(Context context){
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREMIUM);
        mgr.sendBroadcast(intent);
    }

    /**
     * The notifications setting is not checked here. It is applied later on the worker thread, in
     * subscribeToPushDirectly.
     */
    public static void subscribePush(Context context, String topic, boolean isSubscribed){
        try {
            Intent downloadService = new Intent(context, BaseDownloadService.class);
            downloadService.putExtra(Intent.EXTRA_TEXT, SUBSCRIBE_PUSH);
            downloadService.putExtra("category_id", topic);
            downloadService.putExtra("subscribe", isSubscribed);
            context.startService(downloadService);
        } catch (Exception e) {
            if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface)
                ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
        }
    }

    public static void subscribeToPush(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            // Example: subscribing to "test_graphql_golf_general" also unsubscribes from
            // "test_golf_general", so the device is not left on the same topic name without the
            // prefix.
            if (topic.contains("graphql_")) {
                unsubscribeFromPush(topic.replace("graphql_", ""));
            }
        } catch (Exception ignore) { }
    }

    public static void unsubscribeFromPush(String topic) {
        // Firebase errors are swallowed, so callers get no signal that the change failed.
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception ignore) { }
    }

    public static void subscribeToPushDirectly(Context context, String topic, boolean isSubscribed){
        // A missing setting reads as true, so by default only the caller's flag decides. Example:
        // isSubscribed true with the setting stored as false gives false, and the topic is
        // unsubscribed.
        boolean isSubscribedOptions = context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications", true);
        isSubscribed = isSubscribed && isSubscribedOptions;

        if(isSubscribed){
            BaseDownloadService.subscribeToPush(topic);
        }else{
            BaseDownloadService.unsubscribeFromPush(topic);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Lowers only this worker thread's priority, so these jobs yield to foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (intent == null){
            return;
        }
        // IntentService hands intents to one worker thread, one at a time, in the order they were
        // started.
        int mode = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        switch (mode) {
            case MAKE_PIXEL_TRACKING:
                makePixelTracking(intent.getStringExtra("url"));
                break;
            case GET_IDFA:
                getIdfa();
                break;
            case SUBSCRIBE_PUSH:
                subscribeToPushDirectly(getApplicationContext(), intent.getStringExtra("category_id"), intent.getBooleanExtra("subscribe", true));
                break;
            default:
                // An unknown or missing job code throws on the worker thread instead of being
                // ignored.
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + mode);
        }
    }

    /**
     * Get user's idfa
     */
    private void getIdfa(){
        try {
            AdvertisingIdClient.Info adInfo;
            // This is a blocking lookup, which is why it runs here on the worker thread. The ID is
            // kept in a shared static that other code reads.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            CommonsBase.sIdfa = adInfo.getId();
        } catch (Exception e) {
            if (getApplication() instanceof LeFenbelixApplicationInterface)
                ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
        }
    }

    /**
     * Make a HTTP Get Calls for Pixel Tracking
     */
    private void makePixelTracking(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Pattern.quote makes the dollar sign and braces match literally. Every ${CACHEBUSTER}
            // becomes the current epoch milliseconds, so "x?cb=${CACHEBUSTER}" turns into
            // "x?cb=<millis>" and each hit gets a distinct URL.
            String urlWithCacheBuster = url.replaceAll(Pattern.quote("${CACHEBUSTER}"), String.valueOf(System.currentTimeMillis()));
            // enqueue sends the request asynchronously, so the worker may finish before the
            // response arrives. Both outcomes are ignored.
            BaseRestClient.get().statHit(urlWithCacheBuster).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) { /* Stats - no need to handle */ }

                @Override
                public void onFailure(Call<Object> call, Throwable t) { /* Stats - no need to handle */ }
            });
        }
    }
}
