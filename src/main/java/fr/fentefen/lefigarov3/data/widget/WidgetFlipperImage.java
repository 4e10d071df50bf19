package fr.fentefen.lefigarov3.data.widget;

import fr.fentefen.lefigarov3.R;

/**
 * Type 3 must match case 3 in WidgetService: headline items with their image and time.
 */
public class WidgetFlipperImage extends WidgetProvider {
    public static final int LAYOUT_TYPE = R.layout.widget_flipper_image_layout;
    public static final int WIDGET_TYPE = 3;

    @Override
    public int getWidgetLayout() {
        return LAYOUT_TYPE;
    }

    @Override
    public int getWidgetType() {
        return WIDGET_TYPE;
    }
}
