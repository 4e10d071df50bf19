package fr.fenbelix.pleiads.utils;

import android.text.TextUtils;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video bricks and grid cells. Autoplay videos start when their brick comes on screen (see
 * ViewUtils.calculateViews), the others when tapped.
 */
public class VideoUtils {

    /**
     * Sets the media's video on the card's (or cell's) player. The media's URL is played, or its
     * video id when it has no URL.
     */
    public static void handleVideoMedia(final PleiadsFragment fragment,
                                        final String blockType,
                                        final View view,
                                        final PleiadsMedia media,
                                        final boolean inGrid) {
        view.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
        final VideoView videoView = view.findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(media.getFinalVideoUrl())) {
            media.setFinalVideoUrl(!TextUtils.isEmpty(media.getUrl()) ? media.getUrl() : media.getVideoId());
        }
        videoView.setVideoPath(media.getFinalVideoUrl());

        // Grid cells have a play button over the video; a video card plays or pauses on a tap
        final View playButton = inGrid ? view.findViewById(R.id.play_video) : videoView;
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    play(fragment, blockType, videoView, media, "play");
                    if (inGrid) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Starts the video with sound only if the user turned it on and the media has some. The video
     * stat (12005) is sent once per media.
     */
    static void play(PleiadsFragment fragment, String blockType, VideoView videoView, PleiadsMedia media, String action) {
        videoView.setVolume(fragment.isSoundOption() && media.isHasSound() ? 1.0f : 0.0f);
        videoView.start();

        if (!media.isWasVideoStatSent()) {
            media.setWasVideoStatSent(true);
            Map<String, Object> params = new HashMap<>();
            params.put("block_type", blockType);
            params.put("video_id", media.getVideoId());
            params.put("video_action", action);
            StatsManager.handleStat(fragment.getLifecycleActivity(), StatsConstants.TYPE_PLEIADS_VIDEO_PLAY, params);
        }
    }

    public static void stopAllVideos(List<VideoView> videos) {
        if (videos != null) {
            for (VideoView videoView : videos) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    }
}
