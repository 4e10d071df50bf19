/*
 * Holds typefaces and small helpers that set one of them on a TextView. The typefaces are built
 * once, when the class loads, by asking for system font families by name. Setting one replaces
 * whatever typeface the view had, including a bold style.
 */
package fr.fentefen.lefigarov3.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Typefaces of this app (system families in place of the Lato, Georgia and Clarendon faces).
 */
public class FontUtils extends FontUtilsBase {

    public static final Typeface FONT_LATO_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * Medium weight is requested as its own family name, because Typeface styles only offer
     * normal, bold and italic.
     */
    public static final Typeface FONT_LATO_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface FONT_LATO_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface FONT_GEORGIA = Typeface.create("serif", Typeface.NORMAL);
    /**
     * Uses the same serif family as FONT_GEORGIA and differs only by the bold style.
     */
    public static final Typeface FONT_CLARENDON_BT = Typeface.create("serif", Typeface.BOLD);

    public static void applyLatoRegularFont(TextView textView) {
        textView.setTypeface(FONT_LATO_REGULAR);
    }

    public static void applyLatoMediumFont(TextView textView) {
        textView.setTypeface(FONT_LATO_MEDIUM);
    }

    public static void applyLatoBoldFont(TextView textView) {
        textView.setTypeface(FONT_LATO_BOLD);
    }
}
