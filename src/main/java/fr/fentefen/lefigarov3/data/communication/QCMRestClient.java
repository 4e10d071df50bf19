/*
 * Builds one shared Retrofit implementation of the vote interface when the class loads and returns
 * it through a static getter; a preprod flag chooses which base URL it uses.
 */
package fr.fentefen.lefigarov3.data.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QCMRestClient {

    private final static String ROOT_QCM = CommonsBase.IS_PREPROD ? "https://ci-api-graphql-mutations.dev.newsapp.example/" : "https://api-graphql-mutations.newsapp.example/";

    private static QCMApiCalls REST_QCM_CLIENT;

    static {
        // Runs once at class initialisation, before any call to getQcm can read the field.
        setupQcmRestClient();
    }

    public static QCMApiCalls getQcm() {
        return REST_QCM_CLIENT;
    }

    private static void setupQcmRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_QCM)
                .addConverterFactory(GsonConverterFactory.create())
                .client(UtilsBase.setupClient(true, "USER:PASSWORD"))
                .build();

        REST_QCM_CLIENT = retrofit.create(QCMApiCalls.class);
    }
}
