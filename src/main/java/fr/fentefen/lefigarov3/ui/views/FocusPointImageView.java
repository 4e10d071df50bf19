package fr.fentefen.lefigarov3.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fills its frame like a centre crop, but keeps the focus point (fractions of the
 * image's width and height) as near the middle as the image allows.
 */
public class FocusPointImageView extends ImageView {

    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;

    public FocusPointImageView(Context context) {
        this(context, null);
    }

    public FocusPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setFocusPoint(float x, float y) {
        mFocusX = x;
        mFocusY = y;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
        float dx = clamp(viewWidth / 2f - mFocusX * imageWidth * scale, viewWidth - imageWidth * scale);
        float dy = clamp(viewHeight / 2f - mFocusY * imageHeight * scale, viewHeight - imageHeight * scale);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** Keeps the image covering the frame: the offset stays between min (<= 0) and 0. */
    private static float clamp(float offset, float min) {
        return Math.max(min, Math.min(0f, offset));
    }
}
