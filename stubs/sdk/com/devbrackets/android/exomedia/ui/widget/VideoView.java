// Stand-in for ExoMedia's VideoView (not served): a plain view with no video renderer. Each video set on
// it is reported to the error listener on the main thread ("no renderer"), so the caller's error path
// runs; nothing ever plays.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private ScaleType mScaleType;
    private boolean mReleaseOnDetachFromWindow = true;
    private float mVolume = 1f;
    private Uri mVideoUri;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setReleaseOnDetachFromWindow(boolean release) {
        mReleaseOnDetachFromWindow = release;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void setVideoPath(String path) {
        setVideoURI(path != null ? Uri.parse(path) : null);
    }

    /**
     * Unlike ExoMedia, which prepares and plays the source, this stub only posts an error to the
     * main thread; it fires only if the same URI is still set and the view was not released.
     */
    public void setVideoURI(Uri uri) {
        mVideoUri = uri;
        if (uri != null) {
            final Exception error = new IllegalStateException("No video renderer for " + uri);
            mHandler.post(() -> {
                if (uri.equals(mVideoUri) && mOnErrorListener != null) {
                    mOnErrorListener.onError(error);
                }
            });
        }
    }

    /**
     * These controls do nothing here, and the getters below always report a stopped, zero-length
     * video.
     */
    public void start() {
    }

    public void pause() {
    }

    public void stopPlayback() {
    }

    public void release() {
        mVideoUri = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return false;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public void seekTo(long milliSeconds) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReleaseOnDetachFromWindow) {
            release();
        }
    }
}
