package fr.fenbelix.pleiads.ui.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page on the right slides in at half speed from under the current one, like a drawer.
 */
public class DrawerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(position > 0f && position < 1f ? -page.getWidth() * position / 2f : 0f);
    }
}
