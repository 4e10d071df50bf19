/*
 * Flipper widget provider: supplies its layout and type code 2, which gives it a next button and
 * text-only rows without cached images.
 */
package fr.fentefen.lefigarov3.data.widget;

import fr.fentefen.lefigarov3.R;

public class WidgetFlipper  extends WidgetProvider {
    public static final int LAYOUT_TYPE = R.layout.widget_flipper_layout;
    public static final int WIDGET_TYPE = 2;

    @Override
    public int getWidgetLayout() {
        return LAYOUT_TYPE;
    }

    @Override
    public int getWidgetType() {
        return WIDGET_TYPE;
    }
}
