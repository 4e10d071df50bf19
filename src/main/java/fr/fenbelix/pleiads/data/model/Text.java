/*
 * Holds one styled text block (its string, alignment, colour, font, size, line spacing and
 * animation) and turns the stored font and animation names into usable values. getAnimation and
 * getFont each scan their nested enum for the constant whose name equals the stored string. When
 * the string is empty or matches no constant, they fall back to NO_ANIMATION and to the UNDEFINED
 * typeface. Only the getters are shown; no setters exist, so instances are filled by some other
 * means.
 */
package fr.fenbelix.pleiads.data.model;

import android.graphics.Typeface;
import android.text.TextUtils;

import fr.fenbelix.pleiads.R;
import fr.fentefen.lefigarov3.utils.FontUtils;
import fr.fentefen.lefigarov3.utils.FontUtilsBase;

public class Text {

    private String alignment;

    private String animation;

    private String color;

    private String font;

    private float lineSpacing;

    private float size;

    private String text;

    public String getAlignment() {
        return alignment;
    }

    /**
     * Name matching is exact and case-sensitive. For example, "Flip" matches nothing and yields
     * NO_ANIMATION, while "flip" yields FLIP.
     */
    public ANIMATION getAnimation() {

        ANIMATION anim = ANIMATION.NO_ANIMATION;

        if (!TextUtils.isEmpty(animation)) {
            for (ANIMATION a : ANIMATION.values()) {
                if (a.getName().equals(animation)) {
                    anim = a;
                    break;
                }
            }
        }

        return anim;
    }

    public String getColor() {
        return color;
    }

    /**
     * Returns a Typeface rather than the FONT constant. An empty or unknown name such as "Arial"
     * gives the UNDEFINED entry's Roboto regular typeface.
     */
    public Typeface getFont() {

        Typeface fon = FONT.UNDEFINED.getTypeface();

        if (!TextUtils.isEmpty(font)) {
            for (FONT f : FONT.values()) {
                if (f.getName().equals(font)) {
                    fon = f.getTypeface();
                    break;
                }
            }
        }

        return fon;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    /**
     * Each constant pairs the name used in the data with an animator resource id. NO_ANIMATION and
     * TYPE_ON carry 0 instead of a resource.
     */
    public enum ANIMATION {
        NO_ANIMATION("", 0),
        FLIP ("flip", R.animator.pleiads_flip),
        GROW("grow", R.animator.pleiads_grow),
        ZOOM_L2R("zooml2r", R.animator.pleiads_zoom_l2r),
        ZOOM_R2L("zoomr2l", R.animator.pleiads_zoom_r2l),
        BOUNCE("bounce", R.animator.pleiads_bounce),
        TYPE_ON("typedon", 0),
        FADE_IN("fadein", R.animator.pleiads_fade_in);

        private final String name;
        private final int animation;

        ANIMATION(final String name,
                  final int animation) {
            this.name = name;
            this.animation = animation;
        }

        public int getAnimation() {
            return animation;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Maps each data font name to a Typeface taken from the font utility classes. The match is
     * case-sensitive, so "lato" does not select LATO.
     */
    public enum FONT {
        UNDEFINED("", FontUtilsBase.FONT_ROBOTO_REGULAR),
        LATO("Lato", FontUtils.FONT_LATO_REGULAR),
        CLARENDON("Clarendon", FontUtils.FONT_CLARENDON_BT),
        GEORGIA("Georgia", FontUtils.FONT_GEORGIA);

        private String name;
        private Typeface typeface;

        FONT(final String name,
             final Typeface typeface) {
            this.name = name;
            this.typeface = typeface;
        }

        public String getName() {
            return name;
        }

        public Typeface getTypeface() {
            return typeface;
        }
    }
}
