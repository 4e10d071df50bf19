/*
 * Feeds a ViewPager with one FocusPointImageView per PleiadsMedia, loading each image at the width
 * given to setData and applying the media's focus point. setData must run before the pager counts
 * pages, because every page indexes into the stored list. In cube mode the page count is inflated
 * and positions wrap back onto the list.
 */
package fr.fenbelix.pleiads.data.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fentefen.lefigarov3.ui.views.FocusPointImageView;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Carrousel.
 */
public class CarrouselAdapter extends PagerAdapter {

    private List<PleiadsMedia> items = new ArrayList<>();
    private boolean isCube;
    private Context context;
    /**
     * Width passed to UtilsBase.buildImageUrl for every page; it stays 0 until setData is called.
     */
    private int pleiadsWidth;

    public CarrouselAdapter(Context context, boolean isCube) {
        this.context = context;
        this.isCube = isCube;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        // For CUBES, this returns 10 times the number of items
        // so the user has the feeling of scrolling in a loop. In instantiateItem,
        // '% size' maps each position back to an item.
        return isCube ? 10 * items.size() : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FocusPointImageView image = new FocusPointImageView(context);
        image.setScaleType(ImageView.ScaleType.MATRIX);

        // Positions wrap with % size: with 3 medias in cube mode getCount is 30, and page 17 shows
        // media 17 % 3 = 2. A media with an empty url gets a page but no image request.
        if (!TextUtils.isEmpty(items.get(position % items.size()).getUrl())) {
            String finalUrl = UtilsBase.buildImageUrl(items.get(position % items.size()).getUrl(), pleiadsWidth, 0, false, false, false);
            UtilsBase.setImage(image, finalUrl, false);
        }

        if (items.get(position % items.size()).getFocusPoint() != null) {
            image.setFocusPoint(items.get(position % items.size()).getFocusPoint().getX(), items.get(position % items.size()).getFocusPoint().getY());
        }

        // The view added to the container is also the returned key, which isViewFromObject
        // compares against and destroyItem removes.
        container.addView(image, 0);
        return image;
    }

    public void setData(int pleiadsWidth, List<PleiadsMedia> mediaList) {
        this.pleiadsWidth = pleiadsWidth;
        // The caller's list is stored as given, not copied. It must not be null, because getCount
        // calls size() on it.
        items = mediaList;

        notifyDataSetChanged();
    }

}
