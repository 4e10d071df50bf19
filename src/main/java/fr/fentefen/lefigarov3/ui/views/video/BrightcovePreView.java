/*
 * Shows a Brightcove video thumbnail with an optional duration label and opens the Brightcove
 * player when tapped. Every setData overload ends in the six-argument one, which resets the image
 * and its tag, shows or hides the duration, and then, only when video id, account id and policy
 * key are all non-empty, starts an asynchronous image lookup and installs the click listener.
 * requestImage marks the ImageView with the video id so that a response arriving after the view
 * has been rebound is dropped.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.utils.MediaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrightcovePreView extends VideoPreView {
    private static final String TAG = BrightcovePreView.class.getSimpleName();

    public BrightcovePreView(Context context) {
        super(context);
    }

    public static void requestImage(String vid, ImageView imageView,
                             String policyKey, String account) {

        // The tag is set before the call is queued so the callback can tell whether this view
        // still shows the same video when the response arrives.
        imageView.setTag(R.id.video_image, vid);
        Call<FenbelixVideo> videoCall = BrightcoveRestClient.getBrightcove().getVideo(policyKey, vid, account);
        videoCall.enqueue(new Callback<FenbelixVideo>() {
            @Override
            public void onResponse(Call<FenbelixVideo> call, Response<FenbelixVideo> response) {
                FenbelixVideo video = response.body();
                // If the view was rebound meanwhile, for example to "b" while "a" was loading, or
                // cleared to null by setData, the tag no longer equals vid and the stale image is
                // ignored.
                if (!vid.equals(imageView.getTag(R.id.video_image))) {
                    return;
                }
                // A null body with no error body logs nothing, and the placeholder stays.
                if (video != null) {
                    UtilsBase.setImage(imageView, video.getImage(), true);
                } else if (response.errorBody() != null) {
                    Log.w(TAG, "requestImage " + vid + " " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<FenbelixVideo> call, Throwable t) {
                // Network failures are only logged, and the placeholder set by setData remains
                // visible.
                Log.w(TAG, "requestImage " + vid + " " + t.toString());
            }
        });
    }

    public void setData(BodyItem bodyItem, Article article, int articleFrom) {
        // The policy key is resolved from the body item; if it comes back empty, the six-argument
        // overload disables both the image request and the click.
        String policyKey = MediaUtils.getPolicyKeyByBodyItemOrAccountId(getContext(), bodyItem);
        setData(bodyItem.getId(), bodyItem.getAccountId(), policyKey, article, articleFrom, UtilsBase.getDurationString(bodyItem.getDuration()));
    }

    public BrightcovePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcovePreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(final String videoId, final String accountId, final String policyKey) {
        // No article means no stat is sent on click, and the null duration string hides the time
        // label.
        setData(videoId, accountId, policyKey, null, 0, null);
    }

    public BrightcovePreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(final String videoId, final String accountId, final String policyKey, final Article article, final int articleFrom, String durationString) {
        ImageView imageView = (ImageView) findViewById(R.id.video_image);
        // Resetting the image and clearing the tag before anything else makes any request still
        // pending for a previous video fail its tag check, even when the new data is incomplete.
        imageView.setImageResource(R.drawable.placeholder);
        imageView.setTag(R.id.video_image, null);

        // TextUtils.isEmpty treats null and "" alike, so both hide the label.
        if(!TextUtils.isEmpty(durationString)) {
            findViewById(R.id.article_video_time).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.article_video_time)).setText(durationString);
        }else {
            findViewById(R.id.article_video_time).setVisibility(View.GONE);
        }

        // All three values are needed for both the image request and the player. If any is empty,
        // no request is made and the click listener is cleared.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(policyKey) && !TextUtils.isEmpty(accountId)) {
            requestImage(videoId, imageView, policyKey, accountId);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three-argument overload passes a null article, so only calls that supply
                    // an article record a view stat.
                    if (article != null) {
                        sendStat(article, articleFrom);
                    }

                    MediaActivityHelper.openBrightcoveActivity(getContext(), videoId, accountId, policyKey, false);
                }
            });
        } else {
            // Clearing the listener keeps a reused view from still opening the video it was
            // previously bound to.
            setOnClickListener(null);
        }
    }
}
