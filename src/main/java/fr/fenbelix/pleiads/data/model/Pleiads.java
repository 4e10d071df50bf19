/*
 * Root of a decoded Pleiads page: header, background, bricks, title, arrow style, plus tracking
 * and watch-time values. formatBricks must run after decoding. It keeps only valid bricks and
 * formats them. It then moves every brick referenced by a decision-tree media out of the top-level
 * list and into that media's realBrickAssociated list. The brick count and the mute-icon check
 * both read the list as it currently stands, so their results change after formatBricks.
 */
package fr.fenbelix.pleiads.data.model;

import fr.fenbelix.pleiads.R;

import java.util.ArrayList;
import java.util.List;

public class Pleiads {

    private Header header;
    private Background background;
    private List<Brick> bricks;
    private String title, arrowAnimation, pixelTracker;
    private long id, startWatchingTime, watchingTime;
    private float maxWidth;
    /**
     * Counter raised one step at a time by increaseSumOfBricksDisplayed; nothing here resets it.
     */
    private int sumOfBricksDisplayed;

    public void formatBricks() {
        if (bricks != null) {
            List<Brick> brickList = new ArrayList<>();

            for (Brick brickIte : bricks) {
                if (brickIte.isValid()) {
                    brickIte.format();
                    brickList.add(brickIte);
                }
            }

            // Move bricks from main list to sublists (DECISION_TREE)
            List<Brick> bricksToRemove = new ArrayList<>();
            for (Brick brickIte : brickList) {
                if (brickIte.getType() == Brick.TYPE.DECISION_TREE && brickIte.getMedias() != null) {
                    for (PleiadsMedia media : brickIte.getMedias()) {
                        if (media != null && media.getBricksAssociated() != null && media.getBricksAssociated().size() > 0) {
                            // Clearing first keeps repeated runs from adding the same bricks to a
                            // media twice.
                            media.getRealBrickAssociated().clear();
                            for (Brick brickIte2 : brickList) {
                                // Lookup is by brick id among valid bricks only, so ids of invalid
                                // or unknown bricks are skipped. For example, a decision-tree
                                // media listing ids 7 and 9 collects the bricks with those ids,
                                // and those bricks then leave the top-level list.
                                if (media.getBricksAssociated().contains(brickIte2.getId())) {
                                    media.getRealBrickAssociated().add(brickIte2);
                                    // One brick can belong to several medias; it is queued for
                                    // removal once but kept in each media's list.
                                    if (!bricksToRemove.contains(brickIte2)) {
                                        bricksToRemove.add(brickIte2);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Removal happens after the loops so that brickList is not changed while it is being
            // iterated.
            brickList.removeAll(bricksToRemove);
            bricks = brickList;
        }
    }

    /*
     * Getters
     */
    public ARROW_ANIMATION getArrowAnimation() {
        // Null or unknown values give NO, whose drawable is a transparent image.
        ARROW_ANIMATION finalAnimation = ARROW_ANIMATION.NO;

        if (arrowAnimation != null) {
            for (ARROW_ANIMATION animationIte : ARROW_ANIMATION.values()) {
                if (arrowAnimation.equals(animationIte.getType())) {
                    finalAnimation = animationIte;
                    break;
                }
            }
        }

        return finalAnimation;
    }

    public Background getBackground() {
        return background;
    }

    public List<Brick> getBricks() {
        return bricks;
    }

    public Header getHeader() {
        return header;
    }

    public long getId() {
        return id;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public String getPixelTracker() {
        return pixelTracker;
    }

    public long getStartWatchingTime() {
        return startWatchingTime;
    }

    public int getSumOfBricksDisplayed() {
        return sumOfBricksDisplayed;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Counts only top-level bricks, so bricks moved under decision-tree medias are excluded.
     */
    public int getTotalNumberOfBricks() {
        return bricks != null ? bricks.size() : 0;
    }

    public long getWatchingTime() {
        return watchingTime;
    }

    public void increaseSumOfBricksDisplayed() {
        sumOfBricksDisplayed++;
    }

    public boolean isThereNeedForMuteIcon() {

        if (bricks != null) {
            for (Brick brickIte : bricks) {
                if (brickIte.isThereNeedForMuteIcon()) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
     * Setters
     */
    public void setStartWatchingTime(long startWatchingTime) {
        this.startWatchingTime = startWatchingTime;
    }

    public void setWatchingTime(long watchingTime) {
        this.watchingTime = watchingTime;
    }

    /*
     * Enum
     */
    public enum ARROW_ANIMATION {

        BLACK("black", R.drawable.pleiads_arrow_scroll_black), WHITE("white", R.drawable.pleiads_arrow_scroll_white), NO("no", R.drawable.transparent_image);

        private String type;
        private int gfxId;

        ARROW_ANIMATION(String type, int gfxId) {
            this.type = type;
            this.gfxId = gfxId;
        }

        public int getGfxId() {
            return gfxId;
        }

        public String getType() {
            return type;
        }
    }
}
