/*
 * Draws a round avatar for a list of names. It fills a circle with the colour AvatarColor picks
 * for the first name, then draws that name's first letter, upper-cased, in white at the centre.
 * setNames stores the names and requests a redraw. onDraw draws nothing while the array is null,
 * empty, or starts with an empty string.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drabelia.android.ui.messaging.AvatarColor;

public class AvatarView extends View {

    private Paint textPaint = new Paint();
    private Paint background = new Paint();
    private Rect textBounds = new Rect();
    private String[] names;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setNames(String... names){
        this.names = names;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Only names[0] is drawn; any further names are stored but never read. The empty-string
        // test keeps charAt(0) from throwing.
        if (names != null && names.length != 0 && !names[0].isEmpty()) {

            background.setColor(AvatarColor.forName(names[0]));
            background.setAntiAlias(true);
            String string = String.valueOf(names[0].toUpperCase().charAt(0));

            float xPos = canvas.getWidth();
            float yPos = canvas.getHeight();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Text size and the circle below both scale with height: a 100-pixel-tall view gets
            // 70-pixel text and a circle of radius 50 centred in the view.
            textPaint.setTextSize(canvas.getHeight() * 0.7f);

            canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, canvas.getHeight() / 2.0f, background);

            textPaint.getTextBounds(string, 0, string.length(), textBounds);

            // drawText positions the baseline, so adding half the glyph's bound height lowers it
            // to centre the letter vertically; glyph bounds 50 tall in a 100-tall view put the
            // baseline at 75.
            canvas.drawText(string, xPos / 2 + 0, yPos / 2 + 0 + (textBounds.bottom - textBounds.top) / 2.0f, textPaint);
        }
    }

}
