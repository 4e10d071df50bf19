/*
 * Sends one video statistic through the metrics endpoint of BrightcoveRestClient, away from the
 * calling thread. The public static sendBrightcoveStat puts the video and publisher ids into an
 * Intent with job code SEND_BRIGHTCOVE_STATS and starts the service. onHandleIntent unpacks them
 * on the worker thread and calls the private overload, which enqueues the request. A failed
 * request is only logged, and no response is processed.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrightcoveDownloadService extends IntentService {

    private static final String TAG = BrightcoveDownloadService.class.getSimpleName();

    public static final int SEND_BRIGHTCOVE_STATS = 1;

    public BrightcoveDownloadService() {
        super(TAG);
    }

    /**
     * With a null context nothing is sent. Start failures go to the application's exception
     * handler when it implements LeFenbelixApplicationInterface.
     */
    public static void sendBrightcoveStat(Context context, String videoId, String pubId){
        if (context != null)
            try {
                Intent downloadService = new Intent(context, BrightcoveDownloadService.class);
                downloadService.putExtra(Intent.EXTRA_TEXT, SEND_BRIGHTCOVE_STATS);
                downloadService.putExtra("video_id", videoId);
                downloadService.putExtra("pub_id", pubId);
                context.startService(downloadService);
            } catch (Exception e) {
                if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface)
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
            }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (intent == null){
            return;
        }
        // A missing code reads as 0 and falls to the default branch, which throws.
        int mode = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        switch (mode) {
            case SEND_BRIGHTCOVE_STATS:
                // Missing extras arrive as null ids and are passed on as they are.
                sendBrightcoveStat(intent.getStringExtra("video_id"), intent.getStringExtra("pub_id"));
                break;
            default:
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + mode);
        }
    }

    private void sendBrightcoveStat(String videoId, String pubId){
        // Along with the two ids, the request carries "tablet" or "mobile", taken from
        // CommonsBase.sIsTabletVersion, and the current epoch milliseconds. The response body is
        // ignored.
        BrightcoveRestClient.getBrightcoveMetrics().sendStatsBrightcove(videoId, pubId, CommonsBase.sIsTabletVersion ? "tablet" : "mobile", System.currentTimeMillis()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {}

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.w(TAG, "sendBrightcoveStat - failure " + t.toString());
            }
        });
    }
}
