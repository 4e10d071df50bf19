/*
 * Holds two Retrofit implementations of PleiadsApiCalls, built once when the class loads and
 * returned by get() and getPool(). The first points at a static assets root joined with the
 * configuration prefix. The second points at a survey host chosen by the preprod flag. Both decode
 * responses with Gson and differ otherwise only in the first argument passed to
 * UtilsBase.setupClient.
 */
package fr.fenbelix.pleiads.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PleiadsRestClient {

    private static PleiadsApiCalls REST_CLIENT, REST_POOL_CLIENT;

    private static final String ROOT = "https://static.example/h/assets-mobile/pleiads/" + CommonsBase.CONFIGURATION_PREFIX;
    private static final String ROOT_POOL =  CommonsBase.IS_PREPROD ? "https://preprod.survey.example/" : "https://survey.example/";

    static {
        // The static block fills both fields during class initialization, so any call to get() or
        // getPool() finds them already built.
        setupRestClient();
        setupPoolRestClient();
    }

    private PleiadsRestClient() {
    }

    public static PleiadsApiCalls get() {
        return REST_CLIENT;
    }

    public static PleiadsApiCalls getPool() {
        return REST_POOL_CLIENT;
    }

    private static void setupPoolRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_POOL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(false, null))
                .build();

        REST_POOL_CLIENT = retrofit.create(PleiadsApiCalls.class);
    }

    private static void setupRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true, null))
                .build();

        REST_CLIENT = retrofit.create(PleiadsApiCalls.class);
    }


}
