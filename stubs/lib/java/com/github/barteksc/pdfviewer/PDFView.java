// Stand-in for the barteksc android-pdf-viewer library (not served by the registry): only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * PDF renderer view. This stand-in shows one page (the default page) of a file, drawn by
 * {@link PdfRenderer} into an ImageView that fills the view. There is no scrolling between pages,
 * so the swipe and double-tap options are accepted and have no effect. A file that cannot be
 * rendered leaves the view empty and is logged.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";

    private final ImageView pageView;
    private Bitmap pageBitmap;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageView.setAdjustViewBounds(true);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Drops the rendered page and its bitmap. */
    public void recycle() {
        pageView.setImageBitmap(null);
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    private void render(File file, int pageIndex) {
        recycle();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (renderer.getPageCount() == 0) {
                return;
            }
            int index = Math.max(0, Math.min(pageIndex, renderer.getPageCount() - 1));
            try (PdfRenderer.Page page = renderer.openPage(index)) {
                // Page size is in points; scale it to the view's width once the view has one.
                int width = getWidth() > 0 ? getWidth() : page.getWidth();
                int height = Math.max(1, Math.round((float) page.getHeight() * width / page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                pageBitmap = bitmap;
                pageView.setImageBitmap(bitmap);
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // Encrypted files (PdfRenderer takes no password here), damaged files, or no native
            // renderer on this host.
            Log.e(TAG, "Unable to render " + file, e);
        }
    }

    /** Options for one file, applied by {@link #load()}. */
    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        /** PdfRenderer opens unencrypted files only, so a password is not used. */
        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public void load() {
            render(file, defaultPage);
        }
    }
}
