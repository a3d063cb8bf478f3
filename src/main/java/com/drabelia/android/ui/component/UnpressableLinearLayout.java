/*
 * A LinearLayout whose setPressed override has an empty body. Pressed state is therefore never
 * stored here and is never passed down to this layout's children.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressableLinearLayout extends LinearLayout {
	public UnpressableLinearLayout(Context context) {
		super(context);
	}

	public UnpressableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnpressableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This makes it stop highlighting the background grey.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}
}
