/*
 * Declares two Retrofit calls on different hosts: one fetches a video's data by account and video
 * id, and one reports a view to a tracker whose event and domain are fixed in the path's query
 * string.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.FenbelixVideo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Both methods return a Retrofit Call, so the caller chooses to run each one synchronously or
 * enqueue it.
 */
public interface BrightcoveApiCalls {

    /**
     * On the playback client; the policy key travels in the BCOV-Policy header.
     */
    @GET("accounts/{account}/videos/{video}")
    Call<FenbelixVideo> getVideo(@Header("BCOV-Policy") String policyKey, @Path("video") String videoId,
                                 @Path("account") String accountId);

    /**
     * On the metrics client.
     */
    @GET("tracker?event=video_view&domain=videocloud")
    Call<Object> sendStatsBrightcove(@Query("video") String videoId, @Query("account") String pubId,
                                     @Query("device_type") String device, @Query("time") long time);
}
