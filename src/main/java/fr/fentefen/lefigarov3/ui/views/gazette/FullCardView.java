/*
 * Photo slide: the content becomes a single centre-cropped ImageView. The image URL is built from
 * the slide media's image URL for the screen width in pixels and loaded with UtilsBase.setImage.
 */
package fr.fentefen.lefigarov3.ui.views.gazette;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * A photo slide: the image fills the card.
 */
public class FullCardView extends DefaultCardView {

    public FullCardView(Context context) {
        super(context);
    }

    @Override
    protected void setContent(ViewGroup content, GazetteSlide slide) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // slide.getMedia() must not be null here.
        UtilsBase.setImage(image, UtilsBase.buildImageUrl(slide.getMedia().getImageUrl(), getResources().getDisplayMetrics().widthPixels, 0, false, false, false), false);
    }
}
