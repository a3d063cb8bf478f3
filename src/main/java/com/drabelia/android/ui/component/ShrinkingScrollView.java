package com.drabelia.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Inside a LinearLayout, takes only its content's height while the content fits, and returns to
 * its weighted share once the content is taller.
 */
public class ShrinkingScrollView extends ScrollView {

	private float original_weight = -1;

	public ShrinkingScrollView(Context context) {
		super(context);
	}

	public ShrinkingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShrinkingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent must be a LinearLayout, or this cast throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		float current_weight = lp.weight;
		// -1 marks the weight as not yet recorded. The first weight seen is the one restored
		// later.
		if (original_weight == -1)
			original_weight = lp.weight;
		if (getChildCount() > 0 && getVisibility() != GONE) {

			//Measure without a height limit so the content reports its full height
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			//Get the height of the content
			int childHeight = getChildAt(0).getMeasuredHeight();

			// re-measure with the old constraints, so we know how much space is left
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int maxHeight = getMeasuredHeight();

			if (maxHeight >= childHeight) {
				//Make it so the height is a fixed 'wrap_content'
				//If it's not already
				if (current_weight != 0) {
					lp.weight = 0;
					lp.height = childHeight;
					setLayoutParams(lp);
					// Layout params change during measure, so a posted requestLayout forces
					// another pass once this one ends.
					post(new Runnable() {
						@Override
						public void run() {
							requestLayout();
						}
					});
				}

				// Report the content height as 'wrap_content' would
				setMeasuredDimension(getMeasuredWidth(), childHeight);
			} else {
				if (current_weight == 0) {
					lp.weight = original_weight;
					// A height of 0 with a weight lets the LinearLayout size this view from its
					// weight.
					lp.height = 0;
					setLayoutParams(lp);
					post(new Runnable() {
						@Override
						public void run() {
							requestLayout();
						}
					});
				}
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
