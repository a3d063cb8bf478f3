/*
 * Draws a circular badge for a job's progress and status. onDraw picks one shape per frame. A
 * cancelled job gets a filled disc with a centred bitmap; otherwise zero steps gives an outlined
 * empty circle, with a question mark while unconfirmed, all steps gives a filled disc with a
 * different bitmap, and anything between gives a wedge of stepsCompleted out of stepsTotal. Small
 * corner badges lettered N, U and ! mark unseen, updated and blocked jobs, all at one top-right
 * spot, so a later one covers an earlier one. State lives in plain fields set through setters that
 * do not call invalidate, so a change shows at the next redraw.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.drabelia.android.R;

public class JobPieChart extends View {

    private Typeface typeface;

    /**
     * Default colours. Most are read from resources in field initializers, which run right after
     * the superclass constructor in every constructor, so the context's resources are already
     * reachable. Only some of them have setters.
     */
    int completedColor = 0xFF727272;
    int pieBackgroundColor = 0xFFFFFFFF;
    int pieForegroundColor = getResources().getColor(R.color.job_in_progress_background);
    int pieBorderColor = getResources().getColor(R.color.job_in_progress);
    int emptyPieBorderColor = getResources().getColor(R.color.job_new);
    int emptyPieFillColor = getResources().getColor(R.color.job_new_background_light);
    int newJobIndicatorBackgroundColor = getResources().getColor(R.color.job_new);
    int updatedJobIndicatorBackgroundColor = getResources().getColor(R.color.job_pending);
    int blockedJobIndicatorBackgroundColor = getResources().getColor(R.color.required);
    int unconfirmedQuestionMarkColor = getResources().getColor(R.color.job_new);

    int canceledBorderColor = getResources().getColor(R.color.required);
    int canceledColor = getResources().getColor(R.color.required_background);
    /**
     * Progress is stepsCompleted out of stepsTotal, with 12 steps by default. onDraw special-cases
     * exactly 0 and exactly stepsTotal.
     */
    int stepsTotal = 12;
    int stepsCompleted = 0;
    /**
     * seen true suppresses the N badge, confirmed false adds the question mark to the empty
     * circle, and canceled true takes over the whole drawing.
     */
    boolean seen = true;
    boolean blocked = false;
    private boolean updated = false;
    boolean confirmed = false;
    boolean canceled = false;

    /**
     * Display density converts dp to pixels; the border is 1 dp, so 2 pixels at density 2.
     */
    final float dpScale;
    final float borderThickness;

    /**
     * Each constructor must assign both final fields; all three do it identically.
     */
    public JobPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dpScale = context.getResources().getDisplayMetrics().density;
        borderThickness =  1.0f * dpScale;
    }

    public JobPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpScale = context.getResources().getDisplayMetrics().density;
        borderThickness =  1.0f * dpScale;
    }

    public JobPieChart(Context context) {
        super(context);
        dpScale = context.getResources().getDisplayMetrics().density;
        borderThickness =  1.0f * dpScale;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Only stores the flag; the ! badge appears or disappears at the next redraw.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isCanceled()) {
            drawCanceledCircle(canvas);
        } else {
            if (stepsCompleted == 0) {
                drawEmptyCircle(canvas);
            } else if (stepsCompleted == stepsTotal) {
                drawCompletedCircle(canvas);
            } else {
                drawPie(canvas);
            }
        }
    }

    /**
     * Badge of radius 5 dp placed in the top-right corner, inset by the border thickness. At
     * density 2 in a 48-pixel view, r is 10, cx is 48 - 10 - 2 = 36 and cy is 12. It draws only
     * while the job is unseen.
     */
    private void drawNewJobIndicator(Canvas canvas){
        if(seen) return;

        final float dp = 10f;
        float r = dpScale * dp / 2;

        float cx = (float)getWidth() - r - borderThickness;
        float cy = 0 + r + borderThickness;

        Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStrokeWidth(0);

        blackPaint.setColor(newJobIndicatorBackgroundColor);
        blackPaint.setStyle(Style.FILL);

        canvas.drawCircle(cx,cy,r,blackPaint);

        blackPaint.setTextAlign(Paint.Align.CENTER);
        blackPaint.setTextSize(dpScale * 7f);
        blackPaint.setColor(0xFFFFFFFF);
        blackPaint.setTypeface(getTypeface());

        // drawText places the baseline, so pushing it 1.3 descents below the badge centre roughly
        // centres the capital letter.
        float y = cy + (blackPaint.descent() * 1.3f);

        canvas.drawText("N", cx, y, blackPaint);
    }

    /**
     * Same geometry and spot as the N badge; when both apply, U is drawn later and covers it.
     */
    private void drawUpdatedJobIndicator(Canvas canvas){
        if(updated == false) return;

        final float dp = 10f;
        float r = dpScale * dp / 2;

        float cx = (float)getWidth() - r - borderThickness;
        float cy = 0 + r + borderThickness;

        Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStrokeWidth(0);

        blackPaint.setColor(updatedJobIndicatorBackgroundColor);

        blackPaint.setStyle(Style.FILL);

        canvas.drawCircle(cx,cy,r,blackPaint);

        blackPaint.setTextAlign(Paint.Align.CENTER);
        blackPaint.setTextSize(dpScale * 7f);
        blackPaint.setColor(0xFFFFFFFF);
        blackPaint.setTypeface(getTypeface());

        float y = cy + (blackPaint.descent() * 1.3f);

        canvas.drawText("U", cx, y, blackPaint);
    }

    /**
     * Drawn after N and U on the wedge and the completed disc, so it covers them; the empty circle
     * never draws it.
     */
    private void drawBlockedJobIndicator(Canvas canvas){
        if (blocked == false) return;

        final float dp = 10f;
        float r = dpScale * dp / 2;

        float cx = (float) getWidth() - r - borderThickness;
        float cy = 0 + r + borderThickness;

        Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStrokeWidth(0);

        blackPaint.setColor(blockedJobIndicatorBackgroundColor);

        blackPaint.setStyle(Style.FILL);

        canvas.drawCircle(cx, cy, r, blackPaint);

        blackPaint.setTextAlign(Paint.Align.CENTER);
        blackPaint.setTextSize(dpScale * 7f);
        blackPaint.setColor(0xFFFFFFFF);
        blackPaint.setTypeface(getTypeface());

        float y = cy + (blackPaint.descent() * 1.3f);

        canvas.drawText("!", cx, y, blackPaint);
    }

    /**
     * Fills the circle and then strokes it, so the border sits on top of the fill. The radius is
     * half the width minus the border, which keeps the stroke inside the view; the height sets
     * only the centre, not the radius.
     */
    private void drawEmptyCircle(Canvas canvas){
        Paint pieBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        pieBackground.setStrokeWidth(borderThickness);

        pieBackground.setAntiAlias(true);

        float measuredWidth = getWidth();
        float measuredHeight = getHeight();

        float cx = measuredWidth/2;
        float cy = measuredHeight/2;
        float r = (measuredWidth/2) - borderThickness;

        pieBackground.setStyle(Style.FILL);
        pieBackground.setColor(emptyPieFillColor);
        canvas.drawCircle(cx,cy,r,pieBackground);
        pieBackground.setStyle(Style.STROKE);
        pieBackground.setColor(emptyPieBorderColor);
        canvas.drawCircle(cx,cy,r,pieBackground);

        // Overlays the question mark when unconfirmed, then the N and U badges.
        drawUnconfirmedIcon(canvas);
        drawCanceledIcon(canvas);
        drawNewJobIndicator(canvas);
        drawUpdatedJobIndicator(canvas);
    }

    /**
     * The glyph is 60% of the view height, so 24 pixels in a 40-pixel view, centred horizontally.
     * The baseline sits 1.5 descents below the centre to centre the glyph vertically. It draws
     * only while unconfirmed.
     */
    private void drawUnconfirmedIcon(Canvas canvas){
        if (isConfirmed()) return;
        float measuredWidth = getWidth();
        float measuredHeight = getHeight();

        float cx = measuredWidth/2;
        float cy = measuredHeight/2;

        Paint pieBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        pieBackground.setStrokeWidth(0);

        pieBackground.setColor(newJobIndicatorBackgroundColor);
        pieBackground.setStyle(Style.FILL);

        pieBackground.setTextAlign(Paint.Align.CENTER);
        pieBackground.setTextSize(measuredHeight * 0.6f);
        pieBackground.setColor(unconfirmedQuestionMarkColor);
        pieBackground.setTypeface(getTypeface());

        float y = cy + (pieBackground.descent() * 1.5f);
        canvas.drawText("?", cx, y, pieBackground);
    }

    /**
     * Same layout as the question mark, but draws ! in canceledBorderColor, and only while
     * canceled is true.
     */
    private void drawCanceledIcon(Canvas canvas){
        if (isCanceled() == false) return;
        float measuredWidth = getWidth();
        float measuredHeight = getHeight();

        float cx = measuredWidth/2;
        float cy = measuredHeight/2;

        Paint pieBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        pieBackground.setStrokeWidth(0);

        pieBackground.setColor(canceledColor);
        pieBackground.setStyle(Style.FILL);

        pieBackground.setTextAlign(Paint.Align.CENTER);
        pieBackground.setTextSize(measuredHeight * 0.6f);
        pieBackground.setColor(canceledBorderColor);
        pieBackground.setTypeface(getTypeface());

        float y = cy + (pieBackground.descent() * 1.5f);
        canvas.drawText("!", cx, y, pieBackground);
    }

    private void drawPie(Canvas canvas){
        Paint pieBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        pieBackground.setAntiAlias(true);
        pieBackground.setColor(pieBackgroundColor);

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        float cx = (float)measuredWidth/2;
        float cy = (float)measuredHeight/2;
        float r = cx - borderThickness;

        // Each step is an equal slice: 12 steps give 30 degrees each, so 5 completed steps sweep
        // 150 degrees.
        float fillStep = 360f / (float)stepsTotal;
        float fillAmount = fillStep *( (float)stepsCompleted);

        pieBackground.setStyle(Style.FILL);
        pieBackground.setColor(pieBackgroundColor);
        // The background disc and its border are drawn first, so the wedge paints over them.
        canvas.drawCircle(cx,cy,r,pieBackground);

        pieBackground.setStrokeWidth(borderThickness);
        pieBackground.setStyle(Style.STROKE);
        pieBackground.setColor(pieBorderColor);
        canvas.drawCircle(cx,cy,r,pieBackground);

        pieBackground.setColor(pieForegroundColor);
        pieBackground.setStyle(Style.FILL);

        // Arc bounds are inset by half the border on every side; a 48-pixel square at density 2
        // gives 1 to 47. The wedge's curved edge follows this oval, while the disc uses radius cx
        // minus the full border.
        RectF pieRect = new RectF();
        float ls = 0 + (borderThickness/2);
        float t = 0 + (borderThickness/2);
        float rt = measuredHeight - (borderThickness/2);
        float b = measuredWidth - (borderThickness/2);

        pieRect.set(ls,t,b,rt);

        // Wedge from the centre, starting at 12 o'clock and sweeping clockwise
        Path path1 = new Path();
        path1.moveTo(cx, cy);
        // The straight edge runs from the centre up to y = ls, the top of the arc's oval, which is
        // where the arc starting at 270 begins, so the two pieces join without a gap.
        path1.lineTo(cx, ls);

        path1.arcTo(pieRect, 270, fillAmount);
        // close() adds the second straight edge back to the centre, completing the wedge.
        path1.close();
        canvas.drawPath(path1,pieBackground);

        // Badges go last so they sit on top of the wedge.
        drawNewJobIndicator(canvas);
        drawUpdatedJobIndicator(canvas);
        drawBlockedJobIndicator(canvas);
    }

    /**
     * A solid disc of radius half the width with a bitmap centred on it; no badges are drawn for
     * cancelled jobs. The resource must yield a BitmapDrawable for the cast to succeed.
     */
    private void drawCanceledCircle(Canvas canvas){
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(canceledColor);
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        float cx = (float)measuredWidth/2;
        float cy = (float)measuredHeight/2;
        float r = (float)measuredWidth/2;
        canvas.drawCircle(cx,cy,r,circlePaint);

        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_exclaim_white_24dp);
        Bitmap bitmap = drawable.getBitmap();
        // Centring uses integer division: a 48-pixel view and a 24-pixel bitmap give left and top
        // of 12; an odd difference rounds toward zero.
        int top = ((measuredHeight - bitmap.getHeight()) / 2);
        int left = (measuredWidth-bitmap.getWidth())/2;
        canvas.drawBitmap(drawable.getBitmap(), left, top, null);
    }

    /**
     * Same disc-and-centred-bitmap layout as the cancelled shape, but in completedColor and
     * followed by all three badges.
     */
    private void drawCompletedCircle(Canvas canvas){
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(completedColor);
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        float cx = (float)measuredWidth/2;
        float cy = (float)measuredHeight/2;
        float r = (float)measuredWidth/2;
        canvas.drawCircle(cx,cy,r,circlePaint);

        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_done_white_24dp);
        Bitmap bitmap = drawable.getBitmap();
        int top = ((measuredHeight - bitmap.getHeight()) / 2);
        int left = (measuredWidth-bitmap.getWidth())/2;
        canvas.drawBitmap(drawable.getBitmap(), left, top, null);
        drawNewJobIndicator(canvas);
        drawUpdatedJobIndicator(canvas);
        drawBlockedJobIndicator(canvas);
    }

    /**
     * @return the canceledColor
     */
    public int getCanceledColor() {
        return canceledColor;
    }

    /**
     * @param canceledColor the canceledColor to set
     */
    public void setCanceledColor(int canceledColor) {
        this.canceledColor = canceledColor;
    }

    /**
     * @return the completedColor
     */
    public int getCompletedColor() {
        return completedColor;
    }

    /**
     * @param completedColor the completedColor to set
     */
    public void setCompletedColor(int completedColor) {
        this.completedColor = completedColor;
    }

    /**
     * @return the pieBackgroundColor
     */
    public int getPieBackgroundColor() {
        return pieBackgroundColor;
    }

    /**
     * @param pieBackgroundColor the pieBackgroundColor to set
     */
    public void setPieBackgroundColor(int pieBackgroundColor) {
        this.pieBackgroundColor = pieBackgroundColor;
    }

    /**
     * @return the pieForegroundColor
     */
    public int getPieForegroundColor() {
        return pieForegroundColor;
    }

    /**
     * @param pieForegroundColor the pieForegroundColor to set
     */
    public void setPieForegroundColor(int pieForegroundColor) {
        this.pieForegroundColor = pieForegroundColor;
    }

    /**
     * @return the emptyPieBorderColor
     */
    public int getEmptyPieBorderColor() {
        return emptyPieBorderColor;
    }

    /**
     * @param emptyPieBorderColor the emptyPieBorderColor to set
     */
    public void setEmptyPieBorderColor(int emptyPieBorderColor) {
        this.emptyPieBorderColor = emptyPieBorderColor;
    }

    /**
     * @return the stepsTotal
     */
    public int getStepsTotal() {
        return stepsTotal;
    }

    /**
     * @param stepsTotal the stepsTotal to set
     */
    public void setStepsTotal(int stepsTotal) {
        // Stored as given; drawPie divides 360 by this value to size each slice.
        this.stepsTotal = stepsTotal;
    }

    /**
     * @return the stepsCompleted
     */
    public int getStepsCompleted() {
        return stepsCompleted;
    }

    /**
     * @param stepsCompleted the stepsCompleted to set
     */
    public void setStepsCompleted(int stepsCompleted) {
        // Stored without clamping; onDraw tests only for exact equality with 0 and with
        // stepsTotal, so any other value goes to the wedge.
        this.stepsCompleted = stepsCompleted;
    }


    /**
     * @return whether the job has been seen
     */
    public boolean isSeen() {
        return seen;
    }

    /**
     * @param aNew whether the job has been seen
     */
    public void setSeen(boolean aNew) {
        // false makes the N badge appear at the next redraw.
        this.seen = aNew;
    }

    /**
     * @return the confirmed
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * @return the canceled
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * @param canceled the canceled to set
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * @param confirmed the confirmed to set
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Creates the light sans-serif typeface on the first call and caches it in the field, so later
     * calls, including every badge and icon draw, reuse the same instance.
     */
    public Typeface getTypeface() {
        if(typeface == null) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }

        return typeface;
    }

}
