// Stand-in for AspectRatioImageView (com.santalu.aspectratioimageview): an ImageView that keeps an aspect ratio,
// that of its drawable, or 16:9 while it has none. With one side fixed by the layout, the other follows.
package com.santalu.aspectratioimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private static final float DEFAULT_RATIO = 9f / 16f;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float ratio = DEFAULT_RATIO; // height / width
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        }
        boolean widthFixed = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean heightFixed = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (heightFixed && !widthFixed) {
            width = resolveSize(Math.round(height / ratio), widthMeasureSpec);
        } else if (!heightFixed) {
            height = resolveSize(Math.round(width * ratio), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
