package com.drabelia.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, for example while a child page needs horizontal
 * gestures for itself. While paused it neither intercepts nor handles touches; pages can still be
 * changed in code.
 */
public class PausableViewPager extends ViewPager {

    private boolean paused = false;

    public PausableViewPager(Context context) {
        super(context);
    }

    public PausableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !paused && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !paused && super.onTouchEvent(ev);
    }
}
