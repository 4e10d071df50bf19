/*
 * Creates two BrightcoveApiCalls proxies at class load, one on the playback API base and one on
 * the metrics base, returned by getBrightcove and getBrightcoveMetrics. The playback client keeps
 * Retrofit's default callback executor, while the metrics client delivers callbacks on its own
 * single background thread.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BrightcoveRestClient {

    private static final String ROOT_BRIGHTCOVE = "https://edge.api.brightcove.com/playback/v1/";
    private static final String ROOT_BRIGHTCOVE_METRICS = "https://metrics.brightcove.com/";

    private static BrightcoveApiCalls REST_BRIGHTCOVE_CLIENT, REST_BRIGHTCOVE_METRICS_CLIENT;
    static {
        setupBrightcoveImageRestClient();
        setupBrightcoveMetricsRestClient();
    }

    public static BrightcoveApiCalls getBrightcove() {
        return REST_BRIGHTCOVE_CLIENT;
    }

    public static BrightcoveApiCalls getBrightcoveMetrics() {
        return REST_BRIGHTCOVE_METRICS_CLIENT;
    }


    private static void setupBrightcoveImageRestClient() {
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(ROOT_BRIGHTCOVE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false,null))
                .build();
        REST_BRIGHTCOVE_CLIENT = retrofit.create(BrightcoveApiCalls.class);
    }

    private static void setupBrightcoveMetricsRestClient() {
        // Metrics callbacks run one after another on this thread and never on the main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(ROOT_BRIGHTCOVE_METRICS)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false,null))
                .callbackExecutor(executorService)
                .build();
        REST_BRIGHTCOVE_METRICS_CLIENT = retrofit.create(BrightcoveApiCalls.class);
    }
}
