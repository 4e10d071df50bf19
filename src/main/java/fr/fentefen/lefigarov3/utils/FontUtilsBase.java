package fr.fentefen.lefigarov3.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Typefaces shared by the modules. The app ships no font file: each face is the system family
 * closest to it.
 */
public class FontUtilsBase {

    public static final Typeface FONT_ROBOTO_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * Sets the typeface on every TextView of the view tree.
     */
    public static void overrideFonts(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                overrideFonts(viewGroup.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
