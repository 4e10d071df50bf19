/*
 * Fetches one conversation as a JSON file named after its numeric id.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.sms.SmsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConvoApiCalls {
    @GET("golf/convo/{id}.json")
    Call<SmsResponse> getConvo(@Path("id") long convoId);
}
