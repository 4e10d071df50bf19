/*
 * Provides one FenbelixApiCalls proxy, built at class load on the mobile assets base, whose only
 * call fetches the tag file. Callbacks from enqueue() run on a dedicated single thread, so UI work
 * inside them must be posted elsewhere.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FenbelixRestClient {

    /**
     * Stops at "assets-mobile/", without the configuration prefix, so FenbelixApiCalls paths carry
     * the rest themselves.
     */
    private static final String ROOT_GAZETTE = "https://assets.news.example/" + "h/assets-mobile/";

    private static FenbelixApiCalls REST_GAZETTE_CLIENT;
    static {
        setupGazetteRestClient();
    }

    private FenbelixRestClient() {}

    public static FenbelixApiCalls getGazette() {
        return REST_GAZETTE_CLIENT;
    }

    private static void setupGazetteRestClient() {
        // This setup runs only once, from the static block, so the class owns exactly one callback
        // thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_GAZETTE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true,null))
                .callbackExecutor(executorService)
                .build();
        REST_GAZETTE_CLIENT = retrofit.create(FenbelixApiCalls.class);
    }
}
