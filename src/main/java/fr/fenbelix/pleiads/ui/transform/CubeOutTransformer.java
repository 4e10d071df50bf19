package fr.fenbelix.pleiads.ui.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the pages as the outside faces of a cube.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // The page on the left turns around its right edge, the one on the right around its left.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
