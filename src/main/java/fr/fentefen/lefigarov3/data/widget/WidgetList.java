/*
 * List widget provider: supplies its layout and type code 1, which gives it a refresh button and
 * rows with square thumbnails.
 */
package fr.fentefen.lefigarov3.data.widget;

import fr.fentefen.lefigarov3.R;

public class WidgetList extends WidgetProvider {
    public static final int LAYOUT_TYPE = R.layout.widget_list_layout;
    public static final int WIDGET_TYPE = 1;

    @Override
    public int getWidgetLayout() {
        return LAYOUT_TYPE;
    }

    @Override
    public int getWidgetType() {
        return WIDGET_TYPE;
    }
}
