/*
 * Records finger strokes as a signature. Each stroke is drawn as a Path and is also stored in
 * SignatureData as points divided by the view's width and height, so the data can go to and from
 * JSON through Gson and be redrawn at any size. A touch runs touch_start, then touch_move, then
 * touch_up; each step relies on the one before it to have set up the current path and the size
 * used for scaling. When pathList is null, onDraw rebuilds it from signatureData. Touch starts and
 * stops are sent as local broadcasts.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drabelia.android.GsonInstance;
import com.drabelia.android.ui.component.signature.SignatureData;
import com.drabelia.android.util.VWLog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignOnGlassView extends View {
    private final float dpScale;
    private float lineWeight = 4f;

    /**
     * Minimum raw-pixel movement on either axis, not scaled by density, before a move adds a
     * point.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private Path mCurrentPath;

    private List<Path> pathList;

    private int touchEventCount = 0;

    private String signedBy;
    private   Date signedAt;
    private Date skippedAt;
    private Long skippedByUserId;
    // Maybe this should be eliminated and we should just listen for edits.
    private boolean isEdited = false;
    private float mX, mY;
    private Paint mPaint;
    private boolean hasMoved;
    private boolean readOnly;
    private int width, height;
    private SignatureData signatureData;
    private boolean erased = false;

    public SignOnGlassView(Context context) {
        super(context);
        dpScale = getResources().getDisplayMetrics().density;
        this.init();
    }

    public SignOnGlassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpScale = getResources().getDisplayMetrics().density;
        this.init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width in pixels is lineWeight times density, e.g. 4 × 2.0 = 8.
        mPaint.setStrokeWidth(lineWeight * dpScale);
        mPaint.setARGB(255, 33, 143, 214);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The Paths are not saved; in a newly built view pathList starts null, so onDraw rebuilds
        // the strokes from the restored data.
        ss.pathDate = signatureData;
        ss.isEdited = isEdited;
        ss.isReadOnly = readOnly;
        ss.lineWeight = lineWeight;
        ss.isErased = erased;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.signatureData = ss.pathDate;
        this.isEdited = ss.isEdited;
        this.readOnly = ss.isReadOnly;
        this.lineWeight = ss.lineWeight;
        this.erased = ss.isErased;
        // Reapplies the restored weight, because init set the stroke width from the default
        // weight.
        if(getPaint() != null) {
            getPaint().setStrokeWidth(lineWeight * dpScale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public String getJsonData() {
         // Builds an empty SignatureData when none exists, so the result is always a serialized
         // object, with signedBy and signedAt copied in just before serializing.
         if (signatureData == null) {
             signatureData = new SignatureData();
        }
        signatureData.setSignedBy(signedBy);
        signatureData.setSignedAt(signedAt);

        return GsonInstance.getSignatureInstance().toJson(signatureData);
    }

    public void setJsonData(String fromServer) {
        signatureData = GsonInstance.getSignatureInstance().fromJson(fromServer , SignatureData.class);
        // Drops the drawn Paths so the next draw rebuilds them from the new data at the current
        // size.
        pathList = null;
        // When parsing gives null, the signed and skipped fields keep their earlier values.
        if(signatureData != null) {
            signedAt = signatureData.getSignedAt();
            signedBy = signatureData.getSignedBy();
            skippedByUserId = signatureData.getSkippedByUserId();
            skippedAt = signatureData.getSkippedAt();
        }
        invalidate();
    }

    /**
     * Clears the strokes and signer details and sets both edited and erased; the skipped fields
     * stay as they are, and the next touch clears erased.
     */
    public void erase() {
        signatureData = null;
        signedAt = null;
        signedBy = null;
        pathList = null;
        isEdited = true;
        erased = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (pathList != null || signatureData != null) {
            if (pathList == null) {
                // Turns the stored fractions back into pixels for the current size.
                pathList =  signatureData.getPaths(this.getWidth(), this.getHeight());
            }
            for (Path path : this.pathList) {
                canvas.drawPath(path, mPaint);
            }
        }
    }

    private void touch_start(float x, float y) {
        if (pathList == null) {
            pathList = new LinkedList<>();
        }
        if (signatureData == null) {
            signatureData = new SignatureData();
        }
        // The size is read once per stroke and used by the move and up steps to turn pixels into
        // fractions, e.g. x 150 on a 300-pixel-wide view is stored as 0.5.
        width = this.getWidth();
        height = this.getHeight();
        signatureData.addPath();

        mCurrentPath = new Path();
        pathList.add(mCurrentPath);
        mCurrentPath.moveTo(x, y);
        // Points are stored relative to the view size
        signatureData.addPointToCurrentPath(x/width, y/height);
        hasMoved = false;
        mX = x;
        mY = y;

        touchEventCount = 0;
        isEdited = true;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Set even for moves below the tolerance; touch_up then ends the stroke at the last
        // accepted point instead of adding a dot.
        hasMoved = true;
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Uses the previous point as the control point and the midpoint as the end to smooth
            // the line: a move from (10, 10) to (20, 10) ends the curve at (15, 10).
            mCurrentPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            signatureData.addPointToCurrentPath(x / width, y / height);

            // Redraws only a box around the segment, padded by 20 pixels plus the movement; for
            // that move the box runs from (-20, -10) to (50, 30).
            this.invalidate((int) (Math.min(mX, x) - 20 - dx), (int) (Math.min(mY, y) - 20 - dy), (int) (Math.max(mX, x) + 20 + dx), (int) (Math.max(mY, y) + 20 + dy));
            mX = x;
            mY = y;
        }

        touchEventCount++;

        // Every tenth move event redraws the whole view, whether or not the move passed the
        // tolerance.
        if (touchEventCount % 10 == 0) {
            this.invalidate();
        }
    }

    private void touch_up() {
        if (hasMoved) {
            // Carries the stroke from the last curve's midpoint to the last accepted point, which
            // the curves alone never reach.
            mCurrentPath.lineTo(mX, mY);
        }
        else {
            // A tap with no movement gets a 0.1-pixel segment, stored in the data as well, so the
            // round cap draws a dot.
            mCurrentPath.lineTo(mX + 0.1f, mY + 0.1f);
            signatureData.addPointToCurrentPath((mX + 0.1f )/ width, (mY + 0.1f) / height);
        }
        mCurrentPath = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isReadOnly()) {
            // Read-only views pass touches to the base View and record nothing.
            return super.onTouchEvent(event);
        }
        erased = false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.touch_start(x, y);
                this.invalidate();

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("sign-on-glass-touch-event").putExtra("event", "touch-start"));
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.touch_up();
                VWLog.i("SignOnGlassView", "Eventcount: " + touchEventCount);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("sign-on-glass-touch-event").putExtra("event", "touch-stop"));

                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_BUTTON_RELEASE: {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("sign-on-glass-touch-event").putExtra("event", "touch-stop"));

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.touch_move(x, y);
                break;
            }
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Date getSignedAt() {
        return signedAt;
    }

    public void setSignedAt(Date signedAt) {
        this.signedAt = signedAt;
    }

    public String getSignedBy() {
        return signedBy;
    }

    public void setSignedBy(String signedBy) {
        // StringUtils.equals treats two nulls as equal, so only a real change sets the flags.
        if(!StringUtils.equals(this.signedBy, signedBy)) {
            // If it's changed, it's changed. If there was something for 'erase', it's been erased.

            // Maybe this should be eliminated and we should just listen for edits instead?
            isEdited = true;
            erased = false;
        }
        this.signedBy = signedBy;
    }

    public void setLineWeight(float size) {
        lineWeight = size;
        if(getPaint() != null) {
            getPaint().setStrokeWidth(lineWeight * dpScale);
        }
        invalidate();
    }

    public boolean isErased() {
        return erased;
    }

    public boolean isSigned() {
        // Depends only on signedAt; setting signedBy alone does not make the view count as signed.
        return signedAt != null;
    }

    public boolean isSkipped() {
        return skippedAt != null;
    }

    static class SavedState extends BaseSavedState {
        SignatureData pathDate;
        boolean isEdited;
        public boolean isReadOnly;
        public float lineWeight;
        public boolean isErased;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads must follow the order writeToParcel uses: data, edited, read-only, erased, weight.
         */
        private SavedState(Parcel in) {
            super(in);
            pathDate = in.readParcelable(getClass().getClassLoader());
            isEdited = in.readInt() == 1;
            isReadOnly = in.readInt() == 1;
            isErased = in.readInt() == 1;
            lineWeight = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(pathDate, 0);
            out.writeInt(isEdited ? 1 : 0);
            out.writeInt(isReadOnly ? 1 : 0);
            out.writeInt(isErased ? 1 : 0);
            out.writeFloat(lineWeight);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
