/*
 * Draws a signature stored as JSON onto a new bitmap with a shared stroke style. The bitmap width
 * is capped at MAX_WIDTH and the aspect ratio is kept.
 */
package com.drabelia.android.ui.component.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.gson.GsonBuilder;

public class SignatureRenderer {

    private static final int MAX_WIDTH = 640;

    /**
     * The stroke width is 4 scaled by display density when a context is given, or 4 raw pixels
     * when context is null, which is the case renderBitmap uses.
     */
    public static Paint getSignaturePaint(Context context) {
        Paint ret = new Paint();
        ret.setAntiAlias(true);
        ret.setDither(true);
        ret.setStyle(Paint.Style.STROKE);
        ret.setStrokeJoin(Paint.Join.ROUND);
        ret.setStrokeCap(Paint.Cap.ROUND);
        ret.setARGB(255, 33, 143, 214);
        if (context == null) {
            ret.setStrokeWidth(4);
        } else {
            ret.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }
        return ret;
    }

    public static Bitmap renderBitmap(String json, int width, int height) {
        SignatureData data = new GsonBuilder().create().fromJson(json, SignatureData.class);

        // Both sides shrink by the same factor. The int compound assignment truncates, so 1000x501
        // gives a factor of 0.64 and a result of 640x320.
        if (width > MAX_WIDTH) {
            float factor = (float) MAX_WIDTH / (1f * width);
            width *= factor;
            height *= factor;
        }

        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint paint = SignatureRenderer.getSignaturePaint(null);

        for (Path p : data.getPaths(width, height)) {
            canvas.drawPath(p, paint);
        }

        return ret;
    }
}
