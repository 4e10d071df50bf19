/*
 * Describes a button inside a brick: alignment, background, height, text, an optional call to
 * action and a width mode. The width string is mapped to WIDTH_TYPE each time it is read.
 */
package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

public class Button {

    private String alignment, width;
    private Background background;
    private CTA cta;
    private Height height;
    private Text text;

    /*
     * Getters
     */
    public String getAlignment() {
        return alignment;
    }

    public Background getBackground() {
        return background;
    }

    public CTA getCta() {
        return cta;
    }

    public Height getHeight() {
        return height;
    }

    public Text getText() {
        return text;
    }

    public WIDTH_TYPE getWidth() {
        // Falls back to WRAP when the width is null, empty or unknown, so callers always get a
        // usable mode.
        WIDTH_TYPE finalWidthType = WIDTH_TYPE.WRAP;

        if (!TextUtils.isEmpty(width)) {
            for (WIDTH_TYPE widthTypeIte : WIDTH_TYPE.values()) {
                if (widthTypeIte.getWidth().equals(width)) {
                    finalWidthType = widthTypeIte;
                    break;
                }
            }
        }

        return finalWidthType;
    }

    /*
     * Enum
     */
    public enum WIDTH_TYPE {
        WRAP("wrap"), FULL_WIDTH("full_width");

        private String width;

        WIDTH_TYPE(String width) {
            this.width = width;
        }

        public String getWidth() {
            return width;
        }
    }
}
