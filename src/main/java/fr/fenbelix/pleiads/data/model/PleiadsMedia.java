/*
 * Represents one item inside a brick: an image, a video or a text, with an optional call to
 * action, focus point, icon and ids of bricks that belong to it. The type string is mapped to TYPE
 * on each read. isValid decides, per type, which field must be filled. Brick.format drops medias
 * that fail it and sets statName on the rest. The remaining flags and times are state that callers
 * set during display and tracking.
 */
package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

import fr.fentefen.lefigarov3.data.model.FocusPoint;

import java.util.ArrayList;
import java.util.List;

public class PleiadsMedia {

    /**
     * wasPixelTracked and wasVideoStatSent change only through their setters; nothing in this
     * class resets them.
     */
    private boolean autoPlay, hasSound, isVisible, wasPixelTracked, wasVideoStatSent;
    private CTA cta;
    private FocusPoint focusPoint;
    /**
     * Starts empty and is filled by Pleiads.formatBricks with the bricks whose ids appear in
     * bricksAssociated.
     */
    private List<Brick> realBrickAssociated = new ArrayList<>();
    /**
     * Brick ids as received; Pleiads.formatBricks resolves them into realBrickAssociated and
     * ignores ids that match no valid brick.
     */
    private List<Long> bricksAssociated;
    private String finalVideoUrl, iconUrl, pixelTracker, statName, type, url, videoId;
    private long startWatchingTime, watchingTime;
    private Text text;

    /*
     * Getters
     */
    public List<Long> getBricksAssociated() {
        return bricksAssociated;
    }

    public CTA getCta() {
        return cta;
    }

    public String getFinalVideoUrl() {
        return finalVideoUrl;
    }

    public FocusPoint getFocusPoint() {
        return focusPoint;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPixelTracker() {
        return pixelTracker;
    }

    public List<Brick> getRealBrickAssociated() {
        return realBrickAssociated;
    }

    public long getStartWatchingTime() {
        return startWatchingTime;
    }

    public String getStatName() {
        return statName;
    }

    public Text getText() {
        return text;
    }

    public TYPE getType() {
        TYPE finalType = TYPE.UNDEFINED;

        // Empty or unmatched type strings give UNDEFINED, which makes the media invalid.
        if (!TextUtils.isEmpty(type)) {
            for (TYPE typeIte : TYPE.values()) {
                if (typeIte.getType().equals(type)) {
                    finalType = typeIte;
                    break;
                }
            }
        }

        return finalType;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getWatchingTime() {
        return watchingTime;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isHasSound() {
        return hasSound;
    }

    public boolean isValid() {

        // Each type needs its own content: IMAGE needs a url, VIDEO a videoId, and TEXT a Text
        // with non-empty text. For example, a video that has a url but no videoId is invalid.
        if (getType() != TYPE.UNDEFINED) {

            switch (getType()) {

                case IMAGE:
                    return !TextUtils.isEmpty(url);

                case VIDEO:
                    return !TextUtils.isEmpty(videoId);

                case TEXT:
                    return text != null && !TextUtils.isEmpty(text.getText());

                default:
                    return false;

            }

        } else {
            return false;
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isWasPixelTracked() {
        return wasPixelTracked;
    }

    public boolean isWasVideoStatSent() {
        return wasVideoStatSent;
    }

    /*
     * Setters
     */
    public void setFinalVideoUrl(String finalVideoUrl) {
        this.finalVideoUrl = finalVideoUrl;
    }

    public void setStartWatchingTime(long startWatchingTime) {
        this.startWatchingTime = startWatchingTime;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setWasPixelTracked(boolean wasPixelTracked) {
        this.wasPixelTracked = wasPixelTracked;
    }

    public void setWasVideoStatSent(boolean wasVideoStatSent) {
        this.wasVideoStatSent = wasVideoStatSent;
    }

    public void setWatchingTime(long watchingTime) {
        this.watchingTime = watchingTime;
    }

    /*
     * Enum
     */
    public enum TYPE {

        IMAGE("image"), VIDEO("video"), TEXT("text"),
        UNDEFINED("");

        private String type;

        TYPE(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
