/*
 * Models one display block of a Pleiads page, decoded from server data, plus viewing state set
 * later by callers: visibility, tracking flags, chosen answer and watch times. format() cleans the
 * decoded content. It drops medias that fail PleiadsMedia.isValid and numbers the remaining ones
 * for statistics. It also appends a required marker to mandatory pool questions and options. The
 * type string is mapped to TYPE on every getType call, and isValid accepts any brick whose type is
 * known.
 */
package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Brick {

    private Background background;
    private Button button;
    private CTA cta;
    private Height height;
    private List<PleiadsMedia> medias;
    private List<Pool> pools;
    private PoolProperties poolProperties;
    private String type, pixelTracker;
    private Text text;
    private int activeNestedItem, brickNumber;
    private boolean isVisible, wasPixelTracked, wasAnswerChosen;
    /**
     * startWatchingTime and watchingTime are plain values set and read by callers; no method here
     * computes them.
     */
    private long id, startWatchingTime, watchingTime;

    /**
     * Removes invalid medias and gives the valid ones a stat name.
     */
    private void formatMedia() {
        if (medias != null) {

            List<PleiadsMedia> itemsFiltered = new ArrayList<>();
            // Numbering counts only kept medias, so with id 42 and medias [valid, invalid, valid]
            // the stat names are 42_1 and 42_2.
            int statNumber = 1;
            for (PleiadsMedia item : medias) {

                if (item.isValid()) {
                    item.setStatName(id + "_" + statNumber);
                    statNumber++;
                    itemsFiltered.add(item);
                }
            }

            // The filtered list replaces the original, so after format medias holds only valid
            // entries; it stays null if it was null.
            medias = itemsFiltered;
        }
    }

    /**
     * Format pool in brick.
     */
    private void formatPool() {
        // Nothing is marked unless poolProperties, its error info and the pool list are all
        // present.
        if (poolProperties != null && poolProperties.getErrorInfo() != null && pools != null) {
            for (Pool poolIte : pools) {
                if (poolIte.isMandatory()) {
                    StringBuilder builder = new StringBuilder(poolIte.getQuestion());
                    // With a color, the marker is wrapped in an HTML font tag: question "Age" with
                    // color "#f00" becomes Age<font color="#f00">&nbsp(*)</font>. Without a color,
                    // only &nbsp(*) is appended.
                    if (!TextUtils.isEmpty(poolProperties.getErrorInfo().getColor())) {
                        builder.append("<font color=\"")
                                .append(poolProperties.getErrorInfo().getColor())
                                .append("\">")
                                .append("&nbsp(*)")
                                .append("</font>");
                    } else {
                        builder.append("&nbsp(*)");
                    }

                    poolIte.setQuestion(builder.toString());
                }
                // Options are checked for every pool, whether or not the pool itself is mandatory.
                if (poolIte.getOptions() != null) {
                    for (Option optionIte : poolIte.getOptions()) {
                        if (optionIte.isMandatory()) {
                            StringBuilder builder = new StringBuilder(optionIte.getText());
                            if (!TextUtils.isEmpty(poolProperties.getErrorInfo().getColor())) {
                                builder.append("<font color=\"")
                                        .append(poolProperties.getErrorInfo().getColor())
                                        .append("\">")
                                        .append("&nbsp(*)")
                                        .append("</font>");
                            } else {
                                builder.append("&nbsp(*)");
                            }

                            // Text is rewritten in place, so each further call to format appends
                            // another marker.
                            optionIte.setText(builder.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Format the bricks to remove any invalid elements.
     */
    public void format() {
        // Medias are filtered before pools are marked; the two steps touch separate fields.
        formatMedia();
        formatPool();
    }

    /*
     * Getters
     */
    public int getActiveNestedItem() {
        return activeNestedItem;
    }

    public Background getBackground() {
        return background;
    }

    public int getBrickNumber() {
        return brickNumber;
    }

    public Button getButton() {
        return button;
    }

    public CTA getCta() {
        return cta;
    }

    public Height getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public List<PleiadsMedia> getMedias() {
        return medias;
    }

    public String getPixelTracker() {
        return pixelTracker;
    }

    public PoolProperties getPoolProperties() {
        return poolProperties;
    }

    public List<Pool> getPools() {
        return pools;
    }

    public long getStartWatchingTime() {
        return startWatchingTime;
    }

    public Text getText() {
        return text;
    }

    public TYPE getType() {
        TYPE finalType = TYPE.UNDEFINED;

        // A null or empty type gives UNDEFINED, and so does any string that matches no constant.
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


    public long getWatchingTime() {
        return watchingTime;
    }

    /*
     * Setters
     */
    public void setActiveNestedItem(int activeNestedItem) {
        this.activeNestedItem = activeNestedItem;
    }

    public void setBrickNumber(int brickNumber) {
        this.brickNumber = brickNumber;
    }

    public void setStartWatchingTime(long startWatchingTime) {
        this.startWatchingTime = startWatchingTime;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setWasAnswerChosen(boolean wasAnswerChosen) {
        this.wasAnswerChosen = wasAnswerChosen;
    }

    public void setWasPixelTracked(boolean wasPixelTracked) {
        this.wasPixelTracked = wasPixelTracked;
    }

    public void setWatchingTime(long watchingTime) {
        this.watchingTime = watchingTime;
    }

    /**
     * Returns true if one of the medias is a video with sound.
     */
    public boolean isThereNeedForMuteIcon() {
        // Only medias still in the list are scanned; after format, these are the valid ones.
        if (medias != null) {
            for (PleiadsMedia media : medias) {
                if (media.getType() == PleiadsMedia.TYPE.VIDEO && media.isHasSound()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if there is a valid type.
     */
    public boolean isValid() {
        // Pleiads.formatBricks calls this to drop bricks before formatting them.
        return getType() != TYPE.UNDEFINED;
    }

    /*
     * Others
     */
    public boolean isVisible() {
        return isVisible;
    }

    public boolean isWasAnswerChosen() {
        return wasAnswerChosen;
    }

    public boolean isWasPixelTracked() {
        return wasPixelTracked;
    }

    /*
     * Enum
     */
    public enum TYPE {

        /**
         * These strings are matched exactly and case-sensitively against the server type field.
         */
        TEXT("text"), BUTTON("button"),
        // MEDIA
        IMAGE("media_image"), CARROUSEL("media_carrousel"), VIDEO("media_video"), GRID("grid"), PANORAMA("media_panorama"), FLIP("flip"), CUBE("media_cube"), POOL("pool"),
        MAGIC_BALL("magic_ball"), DECISION_TREE("decision_tree"), DIAPORAMA_ICONS("media_icon_diaporama"),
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
