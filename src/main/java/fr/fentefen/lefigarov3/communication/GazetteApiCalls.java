/*
 * Declares one GET that loads a story with its slides from the GraphQL service, naming the query
 * by a fixed id in the path and sending the caller's string as the variables parameter.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.gazette.graphql.helper.GazetteResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GazetteApiCalls {

    @GET("graphql?id=FigaroCoreMobile_storyWithSlides_persistent_c91db8609224f347ad7ec4d1c70c7624033667b8d35e158867992201b8e207ca")
    Call<GazetteResponse> getStory(@Query("variables") String id);

}
