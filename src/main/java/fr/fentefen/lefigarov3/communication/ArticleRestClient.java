/*
 * Builds four ArticleApiCalls proxies once, when the class is first loaded, each on its own base
 * URL, and hands them out through static getters. The static block fills all four fields before
 * any getter can run, so every caller shares the same proxies. If a setup method throws, the error
 * surfaces as an ExceptionInInitializerError and the class stays unusable.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ArticleRestClient {

    public static final String ROOT_SERVER = "https://api.news.example/";
    private static final String ROOT = ROOT_SERVER + "export/";
    /**
     * Built from three CommonsBase settings, so the path follows prefix, project and version; the
     * trailing slash matters because Retrofit rejects a base URL without one.
     */
    private static final String ROOT_CONFIGURATION = "https://assets.news.example/h/" +
                                                        "assets-mobile/" +
                                                        CommonsBase.CONFIGURATION_PREFIX +
                                                        CommonsBase.CONFIGURATION_PROJECT +
                                                        "/android/" +
                                                        CommonsBase.CONFIGURATION_VERSION + "/";
    /**
     * Retrofit throws at class load unless this string ends with a slash, which here depends on
     * CommonsBase.CONFIGURATION_PREFIX.
     */
    private static final String ROOT_GAZETTE = "https://assets.news.example/h/" +
                                                "assets-mobile/" + CommonsBase.CONFIGURATION_PREFIX;

    /**
     * Picked once at class load from CommonsBase.IS_PREPROD, so the environment is fixed for the
     * life of the process.
     */
    private static final String ROOT_REPORT_MISTAKE = CommonsBase.IS_PREPROD ? "https://preprod-reporting.news.example/v2/":"https://reporting.news.example/v2/";

    private static ArticleApiCalls REST_CLIENT, REST_CONFIGURATION_CLIENT, REST_GAZETTE_CLIENT, REST_REPORT_MISTAKE;
    static {
        setupRestClient();
        setupConfigurationRestClient();
        setupGazetteRestClient();
        setupReportMistakeRestClient();
    }

    private ArticleRestClient() {}

    public static ArticleApiCalls get() {
        return REST_CLIENT;
    }

    public static ArticleApiCalls getConfiguration() {
        return REST_CONFIGURATION_CLIENT;
    }

    public static ArticleApiCalls getGazette() {
        return REST_GAZETTE_CLIENT;
    }

    public static ArticleApiCalls getReportMistake() {
        return REST_REPORT_MISTAKE;
    }

    private static void setupConfigurationRestClient() {
        // Callbacks of calls enqueued on this client run one at a time on this dedicated thread,
        // not the main thread, so UI work inside them must be handed back by the caller.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_CONFIGURATION)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true,null))
                .callbackExecutor(executorService)
                .build();
        REST_CONFIGURATION_CLIENT = retrofit.create(ArticleApiCalls.class);
    }

    private static void setupGazetteRestClient() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_GAZETTE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true,null))
                .callbackExecutor(executorService)
                .build();
        REST_GAZETTE_CLIENT = retrofit.create(ArticleApiCalls.class);
    }

    private static void setupReportMistakeRestClient() {
        // No callbackExecutor here, so enqueue() callbacks go to Retrofit's platform default (the
        // main thread on Android), unlike the other three clients in this class.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_REPORT_MISTAKE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false,null))
                .build();
        REST_REPORT_MISTAKE = retrofit.create(ArticleApiCalls.class);
    }

    private static void setupRestClient() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true,null))
                .callbackExecutor(executorService)
                .build();
        REST_CLIENT = retrofit.create(ArticleApiCalls.class);
    }
}
