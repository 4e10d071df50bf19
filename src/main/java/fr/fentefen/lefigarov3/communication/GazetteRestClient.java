/*
 * Builds the GazetteApiCalls proxy once at class load on CommonsBase.GRAPHQL_SERVER, with the same
 * base and client settings as GraphQLRestClient, and returns it from getGazette. No callback
 * executor is set, so enqueue() callbacks use Retrofit's default.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GazetteRestClient {
    private static GazetteApiCalls REST_GAZETTE_CLIENT;
    static {
        setupGazetteRestClient();
    }

    public static GazetteApiCalls getGazette() {
        return REST_GAZETTE_CLIENT;
    }

    private static void setupGazetteRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonsBase.GRAPHQL_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true, "API_USER:API_PASSWORD"))
                .build();
        REST_GAZETTE_CLIENT = retrofit.create(GazetteApiCalls.class);
    }
}
