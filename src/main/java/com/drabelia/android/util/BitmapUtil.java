package com.drabelia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helper methods to load and reduce size of Bitmaps.
 */
public class BitmapUtil {
    /**
     * Decodes the image at path and scales it so its longer side matches the requested size (width
     * for landscape, height otherwise). Returns null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(final String path, final int mWidth, final int mHeight) {
        Bitmap tempBitmapPhoto;

        // create options instance
        final BitmapFactory.Options opt = new BitmapFactory.Options();

        // retrieve resource only to get metadata
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);

        // calculate sample size and decode the full bitmap
        opt.inSampleSize = calculateInSampleSize(opt, mWidth, mHeight);

        // Must be reset before the second decode; with it still true, decodeFile returns null
        // instead of pixels.
        opt.inJustDecodeBounds = false;

        tempBitmapPhoto = BitmapFactory.decodeFile(path, opt);

        if (tempBitmapPhoto == null) {
            //could not load the bitmap at that path (missing file?)
            return null;
        }

        int photoWidth = tempBitmapPhoto.getWidth();
        int photoHeight = tempBitmapPhoto.getHeight();

        // Example: a sampled 1000x750 photo with mWidth 800 gives ratio 0.8, so 800x600. Smaller
        // photos are scaled up.
        float resizeRatio = (photoWidth > photoHeight) ? (mWidth * 1.0f) / (photoWidth * 1.0f) : (mHeight * 1.0f) / (photoHeight * 1.0f);

        Bitmap tempBitmap = Bitmap.createScaledBitmap(tempBitmapPhoto, (int) (photoWidth * resizeRatio), (int) (photoHeight * resizeRatio), false);

        // createScaledBitmap can return the same instance; recycling it would invalidate the
        // result.
        if (tempBitmap != tempBitmapPhoto && !tempBitmapPhoto.isRecycled()) {
            tempBitmapPhoto.recycle();
        }

        VWLog.i("BitmapUtil", String.format("loadBitmap: loaded.isRecycled()=%b, result.isRecycled()=%b",
                tempBitmapPhoto.isRecycled(), tempBitmap.isRecycled()));

        // return loaded bitmap
        return tempBitmap;
    }

    /**
     * Calculates sample size for a bitmap
     *
     * @param _BitmapOptions bitmap options
     * @param _ReqWidth      requested width
     * @param _ReqHeight     requested height
     * @return sample size
     */
    private static int calculateInSampleSize(final BitmapFactory.Options _BitmapOptions, final int _ReqWidth, final int _ReqHeight) {
        // original image size
        final int lHeight = _BitmapOptions.outHeight;
        final int lWidth = _BitmapOptions.outWidth;

        if (lHeight <= _ReqHeight && lWidth <= _ReqWidth) {
            return 1;
        }

        // Example: 4000x3000 requested at 800x600 gives halves 2000x1500; 1000>800 and 750>600, so
        // 4; 500 is not above 800, so 4 is returned and 1000x750 is decoded.
        int lInSampleSize = 1;
        final int lHalfHeight = lHeight / 2;
        final int lHalfWidth = lWidth / 2;

        // keep doubling the sample size while both halved dimensions stay above the requested ones
        while (lHalfHeight / lInSampleSize > _ReqHeight && lHalfWidth / lInSampleSize > _ReqWidth) {
            lInSampleSize *= 2;
        }

        // return sample size
        return lInSampleSize;
    }
}
