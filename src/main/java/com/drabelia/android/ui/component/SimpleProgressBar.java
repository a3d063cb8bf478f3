/*
 * Draws a flat horizontal progress bar. The left part, sized by progress over maxProgress, is
 * filled in one color and the rest in another. Both Paints are built on the first draw; the color
 * setters recolor an existing Paint, and otherwise only store the color until the Paint is built.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleProgressBar extends View {

	public static final String TAG = "vwork.SimpleProgressBar";
	private Paint backgroundPaint, filledPaint;
	private int progress = 0, maxProgress = 100, backgroundColor = 0xff939393, filledColor = 0xff60c9f1;

	public SimpleProgressBar(Context context) {
		super(context);
	} /* constructor */

	public SimpleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	} /* constructor */

	@Override
	public void onDraw(Canvas c) {
		int xp /* x point */, yp = this.getHeight() /* y point */;


		// If a setter has nulled just one Paint, both are rebuilt here, which replaces any custom
		// Paint set for the other.
		if (filledPaint == null || backgroundPaint == null) {
			setupPaint();
		}

		xp = this.getWidth();
		// Width 200, progress 25 and max 100 give 50, so pixels 0 to 50 are filled; nothing clamps
		// the result, and maxProgress is expected to be above zero.
		float xOffset =  xp * ((float) progress / (float) maxProgress);

		c.drawRect(0, 0, xOffset, yp, filledPaint);
		c.drawRect(xOffset, 0, xp, yp, backgroundPaint);

	} /* onDraw */


	private void setupPaint() {
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(backgroundColor);
		this.backgroundPaint.setAntiAlias(true);

		this.filledPaint = new Paint();
		this.filledPaint.setColor(filledColor);
		this.filledPaint.setAntiAlias(true);
	} /* setupPaint */

	public int getFilledColor() {
		return filledColor;
	}

	public void setFilledColor(int filledColor) {
		this.filledColor = filledColor;
		if (filledPaint != null) {
			filledPaint.setColor(filledColor);
		}
		this.invalidate();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		if (backgroundPaint != null) {
			backgroundPaint.setColor(backgroundColor);
		}
		this.invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate can be called from any thread, so progress may be set off the UI thread.
		this.postInvalidate();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		this.invalidate();
	}

	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public void setBackgroundPaint(Paint backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
		this.invalidate();
	}

	public Paint getFilledPaint() {
		return filledPaint;
	}

	public void setFilledPaint(Paint filledPaint) {
		this.filledPaint = filledPaint;
		this.invalidate();
	}
}
