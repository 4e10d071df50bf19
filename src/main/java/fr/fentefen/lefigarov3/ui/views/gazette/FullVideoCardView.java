/*
 * Video slide built on the ExoMedia VideoView. setContent creates the view, sets the volume from
 * the media's sound flag and starts playback once the view is prepared. updatePlayback loads the
 * URI only while the card is both visible and started, and stops playback otherwise. Visibility
 * changes, onStart and onStop all go through it, so the order of those calls does not matter.
 */
package fr.fentefen.lefigarov3.ui.views.gazette;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteMedia;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;

/**
 * A video slide: plays while the card is visible and started (muted unless the slide has sound,
 * played again from the start when it loops).
 */
public class FullVideoCardView extends DefaultCardView {

    private VideoView mVideoView;

    private GazetteMedia mMedia;

    /**
     * Set by onStart and cleared by onStop. It starts false, so a card plays only after onStart.
     */
    private boolean mIsStarted;

    public FullVideoCardView(Context context) {
        super(context);
    }

    @Override
    protected void setContent(ViewGroup content, GazetteSlide slide) {
        mMedia = slide.getMedia();
        mVideoView = new VideoView(getContext());
        // The volume is either full or silent.
        mVideoView.setVolume(mMedia.getSound() ? 1f : 0f);
        mVideoView.setOnPreparedListener(() -> mVideoView.start());
        // Without loop, the video stops on its last frame.
        mVideoView.setOnCompletionListener(() -> {
            if (mMedia.getLoop()) {
                mVideoView.seekTo(0);
                mVideoView.start();
            }
        });
        content.addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewVisibility(boolean isVisible) {
        // The superclass updates mIsVisible first, which updatePlayback then reads.
        super.setViewVisibility(isVisible);
        updatePlayback();
    }

    @Override
    public void onStart() {
        mIsStarted = true;
        updatePlayback();
    }

    @Override
    public void onStop() {
        mIsStarted = false;
        updatePlayback();
    }

    private void updatePlayback() {
        // Before setContent has run there is no view, and the call does nothing.
        if (mVideoView == null) {
            return;
        }
        if (mIsVisible && mIsStarted) {
            // Setting the URI prepares the video, and the prepared listener starts it. Each call
            // with both flags set loads the video again from the URL.
            mVideoView.setVideoURI(Uri.parse(mMedia.getVideoUrl()));
        } else {
            mVideoView.stopPlayback();
        }
    }
}
