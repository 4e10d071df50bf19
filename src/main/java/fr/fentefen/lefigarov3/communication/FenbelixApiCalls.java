/*
 * Declares the single tag-list request, read by Gson as a JSON array of TagFamily objects from a
 * fixed relative file path.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.tags.TagFamily;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FenbelixApiCalls {
    @GET("golf/hottags/hottags.json")
    Call<List<TagFamily>> getTags();
}
