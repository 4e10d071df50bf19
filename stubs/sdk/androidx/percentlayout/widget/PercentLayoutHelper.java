// Stand-in for androidx.percentlayout (not served): the percent sizes and aspect ratio of one child,
// read from its layout attributes (app:layout_widthPercent, layout_heightPercent, layout_aspectRatio)
// and applied before the parent measures it.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {

    /** Fractions of the parent's size (0..1), or a negative value when unset. */
    public static class PercentLayoutInfo {
        /**
         * Unlike androidx, which also reads margin percentages such as layout_marginLeftPercent,
         * this stub keeps only width, height and aspect ratio.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        /** Width over height, or 0 or less when unset. */
        public float aspectRatio;

        static PercentLayoutInfo read(Context context, AttributeSet attrs) {
            PercentLayoutInfo info = new PercentLayoutInfo();
            if (attrs != null) {
                TypedArray array = context.obtainStyledAttributes(attrs, fr.fentefen.lefigarov3.R.styleable.PercentLayout_Layout);
                info.widthPercent = array.getFraction(fr.fentefen.lefigarov3.R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
                info.heightPercent = array.getFraction(fr.fentefen.lefigarov3.R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
                info.aspectRatio = array.getFraction(fr.fentefen.lefigarov3.R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1f);
                array.recycle();
            }
            return info;
        }
    }

    interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    private final ViewGroup mHost;

    PercentLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    /** Sets each child's width and height from its percentages and ratio, for the given parent spec. */
    void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - mHost.getPaddingLeft() - mHost.getPaddingRight();
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec) - mHost.getPaddingTop() - mHost.getPaddingBottom();
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (!(params instanceof PercentLayoutParams)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
            boolean widthSet = false;
            boolean heightSet = false;
            if (info.widthPercent >= 0) {
                params.width = Math.round(parentWidth * info.widthPercent);
                widthSet = true;
            }
            if (info.heightPercent >= 0) {
                params.height = Math.round(parentHeight * info.heightPercent);
                heightSet = true;
            }
            if (info.aspectRatio > 0) {
                if (widthSet && !heightSet) {
                    params.height = Math.round(params.width / info.aspectRatio);
                } else if (heightSet && !widthSet) {
                    params.width = Math.round(params.height * info.aspectRatio);
                } else if (!widthSet && !heightSet) {
                    int width = params.width >= 0 ? params.width : parentWidth;
                    params.width = width;
                    params.height = Math.round(width / info.aspectRatio);
                }
            }
        }
    }
}
