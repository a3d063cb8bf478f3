/*
 * Combines a signature drawing and a photo, either one optional, under a text header with the
 * signer's name and date, into one PNG returned as bytes. Inputs are rendered at bounded size, the
 * canvas is sized from whichever of them exist, the pieces are drawn at fixed offsets, then every
 * bitmap is recycled once its pixels are no longer needed.
 */
package com.drabelia.android.model.builder;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.ui.component.signature.SignatureRenderer;
import com.drabelia.android.util.ApiAdapterFactory;
import com.drabelia.android.util.BitmapUtil;
import com.drabelia.android.util.TimeFunctions;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class ProofOfDeliveryBuilder {
    private static final String TAG = "vwork.PODBuilder";
    
    /**
     * The photo is scaled to fit 330 by 330; the signature is rendered at most 640 wide and 480
     * high.
     */
    public static final int PHOTO_MAX_WIDTH = 330;
    public static final int PHOTO_MAX_HEIGHT = 330;
    public static final int SIG_MAX_WIDTH = 640;
    
    /**
     * Pulls the signature JSON, photo path, signer and signing time from the update and passes
     * them on.
     */
    public static byte[] buildPODImage(ProofOfDeliveryUpdate pod) {
        return buildPODImage(pod.signature_json, pod.photo_filename, pod.signed_by,
                pod.signed_at);
    }
    
    /**
     * A null signature or photo path just leaves that part out; signedAt is in epoch milliseconds.
     */
    public static byte[] buildPODImage(String sigJson, String photoPath, String signerName, long signedAt) {
        Bitmap sigBitmap = null;
        
        if (sigJson != null) {
            sigBitmap = SignatureRenderer.renderBitmap(sigJson, SIG_MAX_WIDTH, 480);
        }
        
        Bitmap photoBitmap = null;
        
        if (photoPath != null) {
            photoBitmap = BitmapUtil.loadBitmap(photoPath, PHOTO_MAX_WIDTH, PHOTO_MAX_HEIGHT);
            ApiAdapterFactory.getApiAdapter().logBitmapSize(TAG, "buildPodImage->photoBitmap", photoBitmap);
        }
        
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(12.0f);
        
        // Space for the two header lines, drawn with baselines at 20 and 40; images start 10
        // pixels higher at y 50, which leaves a 10 pixel margin at the bottom.
        int nameAndDateHeight = 60;
        int height = nameAndDateHeight;
        
        int width = 0;
        
        if (sigBitmap != null && photoBitmap != null) {
            // sig + photo - yield one tall & wide image
            height += Math.max(sigBitmap.getHeight(), photoBitmap.getHeight());
            // The extra 30 covers the 10 pixel left margin, the 10 pixel gap and the 10 pixel
            // right margin: a 640 wide signature beside a 330 wide photo gives 1000.
            width = sigBitmap.getWidth() + photoBitmap.getWidth() + 30;
        } else if (sigBitmap != null && photoBitmap == null) {
            // vertical sig only
            height += sigBitmap.getHeight();
            width = sigBitmap.getWidth();
            // A 10 pixel margin on each side.
            width += 20;
        } else if (sigBitmap == null && photoBitmap != null) {
            // vertical photo only
            height += photoBitmap.getHeight();
            width = photoBitmap.getWidth();
            width += 20;
        } else {
            // no signature, no photo: name and date only
            width = 660;
        }
        
        // Keeps the header from being clipped: a 200 wide signature gives 220, which is raised to
        // 330.
        if (width < 330) {
            width = 330;
        }
        
        // ARGB_8888 takes 4 bytes per pixel, so a 1000 by 540 canvas needs about 2.2 MB.
        Bitmap pod = Bitmap.createBitmap(width, height, Config.ARGB_8888);        
        ApiAdapterFactory.getApiAdapter().logBitmapSize(TAG, "buildPodImage->output", pod);
        
        Canvas canvas = new Canvas(pod);
        canvas.drawText("Name: " + signerName, 10, 20, paint);
        canvas.drawText("Date: " + TimeFunctions.formatPODDateTime(new Date(signedAt)), 10, 40, paint);
        
        if (sigBitmap != null && photoBitmap != null) {
            // sig + photo - yield one tall & wide image
            canvas.drawBitmap(sigBitmap, 10, nameAndDateHeight - 10, null);
            canvas.drawBitmap(photoBitmap, sigBitmap.getWidth() + 20, nameAndDateHeight - 10, null);
        } else if (sigBitmap != null && photoBitmap == null) {
            // vertical sig only
            canvas.drawBitmap(sigBitmap, 10, nameAndDateHeight - 10, null);
        } else if (sigBitmap == null && photoBitmap != null) {
            // vertical photo only
            canvas.drawBitmap(photoBitmap, 10, nameAndDateHeight - 10, null);
        }
        
        // The canvas has already copied these pixels, so the sources can be freed before the
        // costly compress step.
        if (sigBitmap != null) {            
            sigBitmap.recycle();
        }
        
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        pod.compress(CompressFormat.PNG, 100, baos);
        
        // The encoded bytes are already in the stream, so the output bitmap can be freed before
        // returning.
        if (pod != null && !pod.isRecycled()) {
            pod.recycle();
        }
        
        return baos.toByteArray();
    }
}
