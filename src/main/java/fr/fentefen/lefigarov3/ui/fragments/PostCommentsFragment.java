/*
 * Lets the user write a new comment, or a reply to an existing one, on a resource and posts it as
 * a GraphQL mutation over Retrofit. newInstance packs the reply target as Gson JSON, together with
 * the resource id, title, source and url, into a bundle. restoreState reads that bundle back into
 * the fields, and onCreateView relies on them to choose the header and the quoted comment. A text
 * watcher caps the length and enables sending. The send handler builds the JSON body by hand. On
 * success it logs a stat, informs the host activity and goes back; on failure it shows an error
 * snackbar.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import fr.fentefen.comments.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.CommentsGraphQLRestClient;
import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.PostCommentResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostCommentsFragment extends BaseFragment {

    private final static String TAG = PostCommentsFragment.class.getSimpleName();

    /**
     * Null means a top-level comment. When set, it is quoted above the input and its id is sent as
     * parentId.
     */
    private Comment mReplyComment;
    /**
     * Sent as the mutation's "id" and logged as graphql_id on success.
     */
    private String mResourceId;
    private String mTitle;
    private String mSource;
    private String mUrl;

    /**
     * Needs the view because the keyboard is hidden through the input field's window token.
     */
    private void hideKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().findViewById(R.id.user_text).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The reply comment is stored as Gson JSON so it fits in the bundle as a string. restoreState
     * turns it back into a Comment.
     */
    public static PostCommentsFragment newInstance(Comment replyComment, String resourceId, String title, String source, String url) {
        PostCommentsFragment fragment = new PostCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reply_to", CommonsLowerBase.sGson.toJson(replyComment));
        bundle.putString("resource_id", resourceId);
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("source", source);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Does nothing once the view is gone. Otherwise it restyles the snackbar with the comment
     * error colours and font before showing it.
     */
    private void showSnackMessage(String message) {
        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(UtilsBase.getColor(snackbarView.getResources(), R.color.comment_snack_error_background));
            ((TextView) snackbarView.findViewById(fr.fentefen.base.R.id.snackbar_text)).setTextColor(UtilsBase.getColor(snackbarView.getResources(), R.color.comment_snack_error_text));
            ((TextView) snackbarView.findViewById(fr.fentefen.base.R.id.snackbar_text)).setTypeface(ResourcesCompat.getFont(getLifecycleActivity(), R.font.sourcesanspro_regular));

            snackbar.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getLifecycleActivity().getLayoutInflater().inflate(R.layout.fragment_post_comment, container, false);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back, while the view and its window token
                // still exist.
                hideKeyboard();
                getLifecycleActivity().onBackPressed();
            }
        });

        // The application context must implement LeFenbelixApplicationInterface. It opens the
        // moderation page as an external link.
        view.findViewById(R.id.comment_post_info).setOnClickListener(view1 -> {
            Map<String, Object> params = new HashMap<>();
            params.put("url", "http://legal-notice.example/page/moderation-charter");
            params.put("type", "externalLink");
            ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplicationContext()).openActivity(getLifecycleActivity(), 3, params);
        });

        // The header text depends on whether this is a reply. Only a reply shows the parent
        // comment, using the same filler as the comment list.
        if (mReplyComment==null) {
            ((TextView) view.findViewById(R.id.comments_header)).setText(R.string.comment_post_write);
        } else {
            ((TextView) view.findViewById(R.id.comments_header)).setText(R.string.comment_post_reply);
            view.findViewById(R.id.comment_post_comment).setVisibility(View.VISIBLE);
            CommentsFragment.fillBaseCommentInfo(view.findViewById(R.id.comment_post_comment),mReplyComment);
        }
        if (CommonsBase.sUser!=null) {
            ((TextView) view.findViewById(R.id.user_user_name)).setText(CommonsBase.sUser.getUsername());
        }

        // Sending starts disabled, and the counter starts at the field's current length.
        view.findViewById(R.id.comments_send_layout).setEnabled(false);
        final EditText userText = (EditText) view.findViewById(R.id.user_text);
        ((TextView) view.findViewById(R.id.text_limit)).setText(getString(R.string.article_comments_limit
                , userText.getText().length(), getResources().getInteger(R.integer.max_characters_comment)));
        userText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (getView()==null) return;
                // Send is enabled only when the field holds at least one character.
                getView().findViewById(R.id.comments_send_layout).setEnabled(userText.getText().length() > 0);
                // Over the limit, the text is cut to the maximum and a dialog explains why. For
                // example, with a limit of 1000, pasting text that makes 1005 characters sets the
                // counter to 1000/1000 and keeps the first 1000 characters. That setText runs this
                // watcher again, and since the length then equals the limit, the else branch
                // rewrites the counter.
                if (userText.getText().length() > getResources().getInteger(R.integer.max_characters_comment)) {
                    ((TextView) getView().findViewById(R.id.text_limit)).setText(getString(R.string.article_comments_limit
                            , getResources().getInteger(R.integer.max_characters_comment), getResources().getInteger(R.integer.max_characters_comment)));
                    userText.setText(userText.getText().toString().substring(0, getResources().getInteger(R.integer.max_characters_comment)));

                    new AlertDialog.Builder(getLifecycleActivity()).setMessage(
                            getString(R.string.article_comments_limit_info, getResources().getInteger(R.integer.max_characters_comment))
                    ).setPositiveButton(R.string.ok, null).
                            show();

                } else {
                    ((TextView) getView().findViewById(R.id.text_limit)).setText(getString(R.string.article_comments_limit
                            , userText.getText().length(), getResources().getInteger(R.integer.max_characters_comment)));
                }
            }
        });

        view.findViewById(R.id.comments_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getView() == null) {
                    return;
                }
                // JSONObject.quote escapes the text and wraps it in quotes, so quotes or newlines
                // typed by the user keep the body valid JSON. That is why the text placeholder
                // below has no quotes of its own, while the id and token placeholders do.
                String jsonObject = JSONObject.quote(userText.getText().toString());

                // Empty text sends nothing and leaves the keyboard open.
                if (!TextUtils.isEmpty(userText.getText().toString())) {
                    //Send comment
                    hideKeyboard();

                    // The two bodies differ only by parentId, which is added when replying. The
                    // token comes from CommonsBase.
                    CommentsGraphQLRestClient.getPostRestGraphQL().postComment(RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                            , (mReplyComment == null)
                                    ? String.format("{\"variables\":{\"addCommentInput\":{\"text\":%s,\"id\":\"%s\"},\"token\":\"%s\"},\"query\":\"mutation AddComment($token: String!, $addCommentInput: AddCommentInput!) {addComment(token: $token, input: $addCommentInput)}\"}"
                                    , jsonObject, mResourceId, CommonsBase.sAgoraToken)
                                    : String.format("{\"variables\":{\"addCommentInput\":{\"text\":%s,\"id\":\"%s\",\"parentId\":\"%s\"},\"token\":\"%s\"},\"query\":\"mutation AddComment($token: String!, $addCommentInput: AddCommentInput!) {addComment(token: $token, input: $addCommentInput)}\"}"
                                    , jsonObject, mResourceId, mReplyComment.getId(), CommonsBase.sAgoraToken))).enqueue(new Callback<PostCommentResponse>() {
                        @Override
                        public void onFailure(Call<PostCommentResponse> call, Throwable t) {
                            // isAdded guards the case where the fragment was detached before the
                            // call failed, since getString needs an attached fragment.
                            if (isAdded()) showSnackMessage(getString(R.string.comment_post_error_network) + t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<PostCommentResponse> call, Response<PostCommentResponse> response) {
                            // Success needs a non-null body whose isValid is true. The stat
                            // carries the article fields, the host activity is told when it is an
                            // ArticleFragmentHostActivity, and then the screen goes back.
                            if ((response.body() != null) && (response.body().isValid())) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("graphql_id", mResourceId);
                                params.put("article_title", mTitle);
                                params.put("source", mSource);
                                params.put("url", mUrl);
                                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_COMMENTS_SUCCESS, params);
                                if (getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
                                    ((ArticleFragmentHostActivity) getLifecycleActivity()).informComments(response.body().getMessage(), true);
                                }
                                if (getLifecycleActivity() != null) getLifecycleActivity().onBackPressed();
                            } else if ((response.body() != null) && (!TextUtils.isEmpty(response.body().getMessage()))) {
                                showSnackMessage(response.body().getMessage());
                            } else {
                                // With no body and no message, a generic error is shown.
                                if (isAdded()) showSnackMessage(getString(R.string.comment_post_error));
                            }
                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    protected void populateArguments(Bundle arg) {
        restoreState(arg);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Turns the Gson JSON written by newInstance or saveState back into a Comment.
        mReplyComment = CommonsLowerBase.sGson.fromJson(savedInstanceState.getString("reply_to"), Comment.class);
        mResourceId = savedInstanceState.getString("resource_id");
        mTitle = savedInstanceState.getString("title");
        mSource = savedInstanceState.getString("source");
        mUrl = savedInstanceState.getString("url");
    }

    @Override
    protected void saveState(Bundle output) {
        // Uses the same keys as newInstance, so arguments and saved state go through the one
        // restoreState.
        output.putString("reply_to",CommonsLowerBase.sGson.toJson(mReplyComment));
        output.putString("resource_id", mResourceId);
        output.putString("title", mTitle);
        output.putString("source", mSource);
        output.putString("url", mUrl);
    }

}
