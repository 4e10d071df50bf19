/*
 * Crops a bitmap to its centred square and paints that square through a circular mask into a new
 * transparent bitmap, for use as a Picasso transformation.
 */
package fr.fentefen.lefigarov3.ui.views.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation cropping the centre square of an image to a circle (author avatars).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 300x200 source gives size 200, with the crop starting at x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap may return source itself when no crop is needed. Source is recycled here
        // only when a new bitmap was made, which Picasso requires of a transformation that returns
        // a different bitmap.
        if (squared != source) {
            source.recycle();
        }
        // A new ARGB_8888 bitmap starts fully transparent, so the corners outside the circle stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        // squared is no longer needed once drawn. When it is the source itself, this is where
        // source gets recycled.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // A constant key, so Picasso caches one circle variant per image.
        return "circle";
    }
}
