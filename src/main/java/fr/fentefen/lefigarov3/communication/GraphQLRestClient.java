/*
 * Holds the single GraphQLApiCalls proxy, created when the class is first loaded with
 * CommonsBase.GRAPHQL_SERVER as base, and returns it from getRestGraphQL. No callback executor is
 * set, so callbacks use Retrofit's default. If building fails, the class cannot be initialised and
 * every later use of it throws.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GraphQLRestClient {

    private static GraphQLApiCalls REST_GRAPHQL;

    static {
        setupGraphQLRestClient();
    }

    private GraphQLRestClient() {}

    public static GraphQLApiCalls getRestGraphQL() {
        return REST_GRAPHQL;
    }

    private static void setupGraphQLRestClient() {
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(CommonsBase.GRAPHQL_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true, "API_USER:API_PASSWORD"))
                .build();
        REST_GRAPHQL = retrofit.create(GraphQLApiCalls.class);
    }
}
