/*
 * Gson-mapped video: image comes from "poster", plus an economics flag and a list of sources, from
 * which the methods pick playback URLs. getMp4VideoUrl and getHLSVideoUrl return the first
 * matching source or "". getAudioTrack and getSmallVideoTrack use those two as fallbacks and then
 * switch to the lowest positive-bitrate MP4 source. Every lookup skips null sources and sources
 * with an empty src.
 */
package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FenbelixVideo {


    @SerializedName("poster")
    private String image;
    private String economics;
    private List<Source> sources;


    /**
     * Starts from the first MP4 URL, or the HLS URL if there is no MP4, then takes the MP4 source
     * with the smallest positive bitrate. With MP4 bitrates 1200 and 400 it returns the 400
     * source. If every MP4 bitrate is 0, the first MP4 src is kept. Because the comparison is
     * strict, the first source wins a tie.
     */
    public String getAudioTrack() {
        String audioTrackLink = getMp4VideoUrl();
        if (TextUtils.isEmpty(audioTrackLink)) {
            audioTrackLink = getHLSVideoUrl();
        }
        if (sources != null) {
            int bitrate = Integer.MAX_VALUE;
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.container) && source.container.equals("MP4")) {
                    if (source.bitrate > 0&& source.bitrate < bitrate) {
                        audioTrackLink = source.source;
                        bitrate = source.bitrate;
                    }
                }
            }
        }
        return audioTrackLink;
    }

    /**
     * Accepts either of the two HLS MIME types through exact, case-sensitive equals, and returns
     * the first match in list order.
     */
    public String getHLSVideoUrl() {
        if (sources != null) {
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.type)
                && (source.type.equals("application/x-mpegURL") || source.type.equals("application/vnd.apple.mpegurl"))) {
                    return source.source;
                }
            }
        }
        return "";
    }

    public String getImage() {
        return image;
    }

    public String getMp4VideoUrl() {
        if (sources != null) {
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.container) && source.container.equals("MP4")) {
                    return source.source;
                }
            }
        }
        return "";
    }

    /**
     * Works like getAudioTrack but prefers HLS as the fallback, and only replaces it with an MP4
     * source that has a positive width and height. Sources that list only HLS therefore yield the
     * HLS URL.
     */
    public String getSmallVideoTrack() {
        String videoTrackLink = getHLSVideoUrl();
        if (TextUtils.isEmpty(videoTrackLink)) {
            videoTrackLink = getMp4VideoUrl();
        }
        if (sources != null) {
            int bitrate = Integer.MAX_VALUE;
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.container) && source.container.equals("MP4")) {
                    if (source.bitrate > 0 && source.bitrate < bitrate && source.width > 0 && source.height > 0) {
                        videoTrackLink = source.source;
                        bitrate = source.bitrate;
                    }
                }
            }
        }
        return videoTrackLink;
    }

    /**
     * True only when economics is exactly "FREE". A null value gives false.
     */
    public boolean isFree() {
        return economics != null && economics.equals("FREE");
    }

    /**
     * Filled by Gson: bitrate comes from "avg_bitrate" and source from "src". Integer fields
     * missing from the JSON stay 0, which the selectors treat as unusable.
     */
    private class Source {

        private String container;
        @SerializedName("avg_bitrate")
        private int bitrate;
        private String type;
        private int width;
        private int height;
        @SerializedName("src")
        private String source;
    }
}
