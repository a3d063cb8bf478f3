/*
 * Detects PDFs by their leading header bytes and renders the first page of a PDF into a
 * 300-pixel-wide bitmap with Android's PdfRenderer. Both helpers log any exception and then return
 * false or null instead of throwing.
 */
package com.drabelia.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.io.File
import java.io.FileInputStream

/**
 * PDF helpers.
 */
object PDFUtils {

    @JvmStatic
    fun isPdfFile(file: File): Boolean {
        return try {
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(4)
                // The return value of read is ignored. For a file shorter than four bytes the
                // unread slots stay zero, so the comparison fails.
                fis.read(buffer)
                // Only the four-byte "%PDF" signature at the start is checked. The rest of the
                // file is not validated.
                String(buffer, Charsets.UTF_8) == "%PDF"
            }
        } catch (e: Exception) {
            VWLog.e("PDFUtils", "Failed to read PDF header", e)
            return false
        }
    }

    /**
     * Renders the first page of a PDF file into a Bitmap (~300px wide), sized to preserve aspect ratio.
     */
    @JvmStatic
    fun renderFirstPageOfPdf(context: Context, pdfFile: File): Bitmap? {
        var pfd: ParcelFileDescriptor? = null
        var renderer: PdfRenderer? = null
        var page: PdfRenderer.Page? = null
        try {
            pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(pfd)
            page = renderer.openPage(0)
            val width = 300
            // The height keeps the page's aspect ratio and is truncated to an integer. For
            // example, a 600×800 page gives 300/600 × 800 = 400.
            val height = (width / page.width.toFloat() * page.height).toInt()
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            return bitmap
        } catch (e: Exception) {
            VWLog.e("PDFUtils", "PDF render failed", e)
            return null
        } finally {
            // Resources close in reverse order of opening: page, then renderer, then descriptor.
            // The null checks skip whichever ones were never opened.
            page?.close()
            renderer?.close()
            pfd?.close()
        }
    }
}
