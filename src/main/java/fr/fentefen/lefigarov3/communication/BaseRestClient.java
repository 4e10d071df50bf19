/*
 * Holds four BaseApiCalls proxies, one per base URL, created once in the static block and returned
 * by the getters. The middleware, push and register-token clients run enqueue() callbacks on their
 * own single-thread executors. The client behind get() is built without one and so uses Retrofit's
 * default callback executor.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseRestClient {

    private static final String ROOT = "https://api.news.example/";
    /**
     * Taken as is from CommonsBase.MIDDLEWARE_SERVER, so that value must end with a slash or
     * Retrofit.Builder.baseUrl throws during class initialisation.
     */
    private static final String ROOT_MIDDLEWARE = CommonsBase.MIDDLEWARE_SERVER;
    private static final String ROOT_PUSH = "https://device-push.example/service/device/";
    private static final String ROOT_REGISTER_TOKEN = "https://push.news.example/service/device/fcm/";

    private static BaseApiCalls REST_CLIENT, REST_MIDDLEWARE_CLIENT, REST_PUSH_CLIENT, REST_REGISTER_TOKEN_CLIENT;
    static {
        setupRestClient();
        setupMiddlewareRestClient();
        setupPushRestClient();
        setupRegisterTokenClient();
    }

    public static BaseApiCalls get() {
        return REST_CLIENT;
    }

    public static BaseApiCalls getMiddleware() {
        return REST_MIDDLEWARE_CLIENT;
    }

    public static BaseApiCalls getPush() {
        return REST_PUSH_CLIENT;
    }

    public static BaseApiCalls getRegisterToken() {
        return REST_REGISTER_TOKEN_CLIENT;
    }

    private static void setupMiddlewareRestClient() {
        // A separate thread per client keeps slow callbacks of one backend from delaying those of
        // another.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_MIDDLEWARE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true,null))
                .callbackExecutor(executorService)
                .build();
        REST_MIDDLEWARE_CLIENT = retrofit.create(BaseApiCalls.class);
    }

    private static void setupPushRestClient() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_PUSH)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false,null))
                .callbackExecutor(executorService)
                .build();
        REST_PUSH_CLIENT = retrofit.create(BaseApiCalls.class);
    }

    private static void setupRegisterTokenClient() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_REGISTER_TOKEN)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false,null))
                .callbackExecutor(executorService)
                .build();
        REST_REGISTER_TOKEN_CLIENT = retrofit.create(BaseApiCalls.class);
    }

    private static void setupRestClient() {
        // No callback executor: enqueue() callbacks of calls made through get() use Retrofit's
        // default.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false,null))
                .build();

        REST_CLIENT = retrofit.create(BaseApiCalls.class);
    }
}
