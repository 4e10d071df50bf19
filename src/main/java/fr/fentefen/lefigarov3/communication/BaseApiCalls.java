package fr.fentefen.lefigarov3.communication;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface BaseApiCalls {

    /**
     * The whole url is given by the caller, so any tracking host can be hit.
     */
    @GET
    Call<Object> statHit(@Url String url);

    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> registerToken(@Field("env") String env, @Field("project") String project,
                                     @Field("version") String version, @Field("device_id") String deviceId,
                                     @Field("token") String token);
}
