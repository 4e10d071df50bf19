/*
 * Stack widget provider: supplies its layout and type code 0, which is also the type WidgetService
 * falls back to for missing or unknown codes.
 */
package fr.fentefen.lefigarov3.data.widget;

import fr.fentefen.lefigarov3.R;

public class WidgetStack extends WidgetProvider {
    public static final int LAYOUT_TYPE = R.layout.widget_stack_layout;
    public static final int WIDGET_TYPE = 0;

    @Override
    public int getWidgetLayout() {
        return LAYOUT_TYPE;
    }

    @Override
    public int getWidgetType() {
        return WIDGET_TYPE;
    }


}
