/*
 * Declares the comment endpoints of the GraphQL service: two GET reads that name their query by a
 * fixed id in the path and send the caller's string as the variables parameter, and two POSTs
 * whose request body the caller builds in full.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.PostCommentResponse;
import fr.fentefen.lefigarov3.data.model.ReportCommentResponse;
import fr.fentefen.lefigarov3.data.model.helper.CommentsResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommentsGraphQLApiCalls {
    @GET("graphql?id=FigaroCoreMobile_commentsWithCommentCount_persistent_7c4d9abf59e5a59582b0b561b5f1ed2b8f0a7f1b0309957fa0be824f4e8e8b7f")
    Call<CommentsResponse> getComments(@Query("variables") String id);

    @GET("graphql?id=FigaroCoreMobile_commentReplies_persistent_bd69aac7af995f8fb32384c8c8f1b9450b65a4d3f7c1066d2273116c8d85236d")
    Call<CommentsResponse> getCommentsReplies(@Query("variables") String id);

    @POST("graphql")
    Call<PostCommentResponse> postComment(@Body RequestBody body);

    /**
     * Same method and path as postComment; only the Gson target type differs, so the body alone
     * decides what the server does.
     */
    @POST("graphql")
    Call<ReportCommentResponse> reportComment(@Body RequestBody body);
}
