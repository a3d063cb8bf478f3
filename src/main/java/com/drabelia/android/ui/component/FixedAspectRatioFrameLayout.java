package com.drabelia.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a fixed width:height ratio (for example 4:3 for the signature pad). It
 * fits the largest box of that ratio into the space it is offered.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    private int aspectRatioWidth = 1;
    private int aspectRatioHeight = 1;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatioWidth(int aspectRatioWidth) {
        this.aspectRatioWidth = Math.max(1, aspectRatioWidth);
        requestLayout();
    }

    public void setAspectRatioHeight(int aspectRatioHeight) {
        this.aspectRatioHeight = Math.max(1, aspectRatioHeight);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean widthFree = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        boolean heightFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;

        int finalWidth;
        int finalHeight;
        if (heightFree || (!widthFree && height == 0)) {
            // Only the width is known: derive the height from it.
            finalWidth = width;
            finalHeight = width * aspectRatioHeight / aspectRatioWidth;
        } else if (widthFree) {
            finalHeight = height;
            finalWidth = height * aspectRatioWidth / aspectRatioHeight;
        } else {
            // Both known: take the full width unless that makes it too tall.
            finalWidth = width;
            finalHeight = width * aspectRatioHeight / aspectRatioWidth;
            if (finalHeight > height) {
                finalHeight = height;
                finalWidth = height * aspectRatioWidth / aspectRatioHeight;
            }
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }
}
