package com.drabelia.android.ui.animation;

import android.animation.TypeEvaluator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's height: each step sets the interpolated height as the view's layout height
 * and asks for a new layout. Used with ValueAnimator.ofObject(new HeightEvaluator(view), from, to).
 */
public class HeightEvaluator implements TypeEvaluator<Integer> {

    private final View view;

    public HeightEvaluator(View view) {
        this.view = view;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int height = (int) (startValue + (endValue - startValue) * fraction);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
        view.requestLayout();
        return height;
    }
}
