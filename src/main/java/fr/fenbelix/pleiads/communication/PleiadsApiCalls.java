package fr.fenbelix.pleiads.communication;

import fr.fenbelix.pleiads.data.model.Pleiads;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Pages are read on the assets client, survey answers are posted on the survey client.
 */
public interface PleiadsApiCalls {

    @GET("{id}.json")
    Call<Pleiads> getPlaiadsById(@Path("id") String id);

    /**
     * A page name is read under the pleiads root, a full URL as it is.
     */
    @GET
    Call<Pleiads> getPlaiadsByUrl(@Url String url);

    @POST("answers")
    Call<Object> sentPool(@Body RequestBody body);
}
