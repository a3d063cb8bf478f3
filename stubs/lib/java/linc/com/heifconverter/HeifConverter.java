// Stand-in for the HeifConverter library (linc; not served by the registry): only the members this app calls.
package linc.com.heifconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converts a HEIF/HEIC image file to JPEG. Entry point is {@link #INSTANCE}; each
 * {@link #useContext} starts a new conversion, and {@link #saveFileWithName} decodes the source
 * with {@link BitmapFactory} (HEIF decoding needs API 28+) and writes the JPEG.
 */
public final class HeifConverter {
    private static final String TAG = "HeifConverter";

    public static final HeifConverter INSTANCE = new HeifConverter(null);

    private final Context context;
    private String sourcePath;
    private String outputFormat = ".jpg";
    private int outputQuality = 100;

    private HeifConverter(Context context) {
        this.context = context;
    }

    public HeifConverter useContext(Context context) {
        return new HeifConverter(context);
    }

    public HeifConverter fromFile(String path) {
        this.sourcePath = path;
        return this;
    }

    /** Extension of the written file, e.g. ".jpg"; added only when the name given has none. */
    public HeifConverter withOutputFormat(String format) {
        this.outputFormat = format;
        return this;
    }

    public HeifConverter withOutputQuality(int quality) {
        this.outputQuality = quality;
        return this;
    }

    /**
     * Writes the converted image. A name with a directory is the output path itself (it may be the
     * source path: the source is decoded before anything is written); a bare name goes to the
     * context's cache directory. Returns the written path, or null when the source could not be
     * decoded or written, in which case any existing file is left as it was.
     */
    public String saveFileWithName(String name) {
        File output = name.indexOf(File.separatorChar) >= 0 || context == null
                ? new File(name) : new File(context.getCacheDir(), name);
        if (!output.getName().contains(".")) {
            output = new File(output.getParentFile(), output.getName() + outputFormat);
        }
        Bitmap bitmap = sourcePath == null ? null : BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null) {
            Log.w(TAG, "Unable to decode " + sourcePath);
            return null;
        }
        File temp = new File(output.getPath() + ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(temp)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, outputQuality, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            }
            if (!temp.renameTo(output)) {
                throw new IOException("Unable to move " + temp + " to " + output);
            }
            return output.getPath();
        } catch (IOException e) {
            Log.w(TAG, "Unable to write " + output, e);
            temp.delete();
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
