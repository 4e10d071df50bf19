/*
 * Retrofit interface whose single call posts a vote body to the graphql endpoint.
 */
package fr.fentefen.lefigarov3.data.communication;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Defines service operations to Fenbelix QCM back-end.
 */
public interface QCMApiCalls {

    /**
     * Relative path, resolved against the base URL of the Retrofit instance that creates this
     * interface.
     */
    @POST("graphql")
    Call<Object> qcmVote(@Body RequestBody voteBody, @Header("x-forwarded-for") String ip);
}
