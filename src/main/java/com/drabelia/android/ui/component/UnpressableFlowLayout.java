/*
 * A FlowLayout whose setPressed override has an empty body. Pressed state is therefore never
 * stored here and is never passed down to this layout's children.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.wefika.flowlayout.FlowLayout;

public class UnpressableFlowLayout extends FlowLayout {
	public UnpressableFlowLayout(Context context) {
		super(context);
	}

	public UnpressableFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnpressableFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This makes it stop highlighting the background grey.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}
}
