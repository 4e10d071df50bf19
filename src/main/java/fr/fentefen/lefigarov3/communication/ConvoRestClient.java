/*
 * Builds one ConvoApiCalls proxy at class load on the mobile assets base followed by
 * CommonsBase.CONFIGURATION_PREFIX, and returns it from get(). With no callback executor set,
 * enqueue() callbacks use Retrofit's default.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConvoRestClient {

    /**
     * Retrofit throws at class load unless this string ends with a slash, which here depends on
     * CONFIGURATION_PREFIX.
     */
    private static final String ROOT = "https://assets.news.example/" + "h/assets-mobile/" + CommonsBase.CONFIGURATION_PREFIX;

    private static ConvoApiCalls REST_CLIENT;
    static {
        setupRestClient();
    }

    public static ConvoApiCalls get() {
        return REST_CLIENT;
    }

    private static void setupRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true,null))
                .build();
        REST_CLIENT = retrofit.create(ConvoApiCalls.class);
    }
}
