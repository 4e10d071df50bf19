/*
 * Keeps two CommentsGraphQLApiCalls proxies built at class load, one behind getRestGraphQL and one
 * on a separate host behind getPostRestGraphQL. Both hosts switch between preprod and production
 * with CommonsBase.IS_PREPROD. Both proxies expose every method of the interface, so nothing stops
 * a read going through the post client; the choice rests with the caller. Neither sets a callback
 * executor, so callbacks use Retrofit's default.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommentsGraphQLRestClient {

    /**
     * Both URLs come from the same IS_PREPROD flag at class load, so reads and posts target the
     * same environment.
     */
    private static final String ROOT_COMMENTS = CommonsBase.IS_PREPROD ? "https://ci-api-graphql.dev.news.example/":"https://api-graphql.news.example/";
    private static final String ROOT_POST_COMMENTS = CommonsBase.IS_PREPROD ? "https://ci-api-graphql-mutations.dev.news.example/":"https://api-graphql-mutations.news.example/";

    private static CommentsGraphQLApiCalls REST_GRAPHQL, REST_POST_GRAPHQL;
    static {
        setupGraphQLRestClient();
        setupPostGraphQLRestClient();
    }

    private CommentsGraphQLRestClient() {}

    public static CommentsGraphQLApiCalls getPostRestGraphQL() {
        return REST_POST_GRAPHQL;
    }

    public static CommentsGraphQLApiCalls getRestGraphQL() {
        return REST_GRAPHQL;
    }

    private static void setupGraphQLRestClient() {
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(ROOT_COMMENTS)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true, "API_USER:API_PASSWORD"))
                .build();
        REST_GRAPHQL = retrofit.create(CommentsGraphQLApiCalls.class);
    }

    /**
     * Built with the same converter and client settings as setupGraphQLRestClient; only the base
     * URL differs.
     */
    private static void setupPostGraphQLRestClient() {
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(ROOT_POST_COMMENTS)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true, "API_USER:API_PASSWORD"))
                .build();
        REST_POST_GRAPHQL = retrofit.create(CommentsGraphQLApiCalls.class);
    }
}
