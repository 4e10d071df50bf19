package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.Live;
import fr.fentefen.lefigarov3.data.model.graphql.helper.ConfigurationResponse;
import fr.fentefen.lefigarov3.data.model.helper.ReportMistakeResponse;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ArticleApiCalls {

    /**
     * On the configuration client; the same file is bundled as assets/configuration.json.
     */
    @GET("configuration.json")
    Call<ConfigurationResponse> getConfiguration();

    /**
     * On the gazette client.
     */
    @GET("golf/live/live.json")
    Call<List<Live>> getLive();

    /**
     * On the report mistake client.
     */
    @POST("reports")
    Call<ReportMistakeResponse> reportMistake(@Body RequestBody body);
}
