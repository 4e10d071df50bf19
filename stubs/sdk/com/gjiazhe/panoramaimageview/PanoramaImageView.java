// Stand-in for PanoramaImageView (not served): an image view that fits a wide image to its height and
// pans it sideways as the device turns (progress -1..1 from the GyroscopeObserver).
package com.gjiazhe.panoramaimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PanoramaImageView extends ImageView {

    private float mProgress;

    public PanoramaImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public PanoramaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setGyroscopeObserver(GyroscopeObserver observer) {
        if (observer != null) {
            observer.addView(this);
        }
    }

    void updateProgress(float progress) {
        mProgress = progress;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) height / drawable.getIntrinsicHeight(), (float) width / drawable.getIntrinsicWidth());
        float overflow = drawable.getIntrinsicWidth() * scale - width;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centred at progress 0; at -1 or 1 one edge of the image meets the view's edge.
        matrix.postTranslate(-overflow / 2f * (1f + mProgress), (height - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }
}
