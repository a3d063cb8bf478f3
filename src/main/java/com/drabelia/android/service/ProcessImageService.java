/*
 * Copies a picked or captured image, or a PDF, into app storage, writes the resized result files a
 * caller asks for, and reports the outcome through local broadcasts. The static starters put the
 * source path, action, MIME type, destination list and optional custom field details into an
 * intent, and the IntentService then handles that intent on its worker thread in onHandleIntent. A
 * PDF is copied to the first destination and its first page is drawn as a JPEG thumbnail into the
 * second. An image may first be copied to the device gallery, then moved or downloaded into local
 * storage, re-encoded for every destination with its EXIF orientation applied, converted from
 * HEIC/HEIF, and tagged with EXIF. sendFile then broadcasts success directly, or first stores an
 * ImageCustomFieldUpdate and tags the field pending when a custom field id was supplied.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.util.BitmapUtil;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.EXIFUtil;
import com.drabelia.android.util.VWLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import linc.com.heifconverter.HeifConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Results reach callers as local broadcasts: PROCESS_SUCCEEDED_BROADCAST carries the file path and
 * MIME type, PROCESS_FAILED_BROADCAST carries no extras.
 */
public class ProcessImageService extends IntentService {

    public static final String TAG = "vwork.ProcessImageService";
    /**
     * The success broadcast puts the path under FILE_TO_UPLOAD_EXTRA and the MIME type under
     * POSTPROCESS_MIME_TYPE.
     */
    public static final String PROCESS_FAILED_BROADCAST = "com.drabelia.android.service.ProcessImageService.failure";
    public static final String PROCESS_SUCCEEDED_BROADCAST = "com.drabelia.android.service.ProcessImageService.success";
    /**
     * Extra keys for the request intent; the values "gallery" and "camera" decide how
     * moveImageToLocalStorage obtains the local image.
     */
    public static final String PROCESS_IMAGE_ACTION = "action";
    public static final String PROCESS_IMAGE_PATH = "path";
    public static final String PROCESS_IMAGE_ACTION_GALLERY = "gallery";
    public static final String PROCESS_IMAGE_ACTION_CAMERA = "camera";
    public static final String PROCESS_DESTINATIONS_LIST = "destinations";
    public static final String PROCESS_MIME_TYPE = "mimetype";

    public static final String FILE_TO_UPLOAD_EXTRA = "uploadfile";
    public static final String POSTPROCESS_MIME_TYPE = "postprocess_mime_type";
    public static final String POSTPROCESS_ACTION = "postprocess_action";
    public static final String POSTPROCESS_ACTION_CREATE_UPDATE = "postprocess_action_create_update";
    public static final String POSTPROCESS_ADD_EXIF = "add_exif";
    /**
     * Custom field details for the update; sendFile reads a missing custom field id as 0, which
     * means no update is stored.
     */
    public static final String POSTPROCESS_ACTION_CREATE_UPDATE_JOB_ID = "postprocess_action_create_update_job_id";
    public static final String POSTPROCESS_ACTION_CREATE_UPDATE_HAZARD_UUID = "postprocess_action_create_update_hazard_uuid";
    public static final String POSTPROCESS_ACTION_CREATE_UPDATE_CUSTOM_FIELD_ID = "postprocess_action_create_update_custom_field_id";
    public static final String POSTPROCESS_ACTION_CREATE_UPDATE_CUSTOM_FIELD_LABEL = "postprocess_action_create_update_custom_field_label";


    /**
     * Created in onHandleIntent only when still null, so an instance set through setFileManager
     * before an intent is handled is the one used.
     */
    public CustomFieldFileManager fileManager;

    //constructor
    public ProcessImageService() {
        // IntentService uses this name for its worker thread.
        super("ProcessImageService");
    }


    public ProcessImageService(String name) {
        super(name);
    }

    /**
     * Process an image selected by the user and save the resulting file to the given destinations.
     *
     * @param context          the context
     * @param action           the action taken
     * @param path             the location of the image
     * @param value            the destinations for the file
     * @param mimetyoeextensio the mime type and extension
     */
    public static void process(Context context, String action, String path, ArrayList<DestinationFormat> value, String mimetyoeextensio, boolean add_exif) {
        // POSTPROCESS_ACTION is set here but no custom field id, so sendFile reads id 0 and only
        // sends the success broadcast with the saved path.
        Intent intent = new Intent(context, ProcessImageService.class);
        intent.putExtra(PROCESS_IMAGE_ACTION, action);
        intent.putExtra(PROCESS_IMAGE_PATH, path);
        intent.putExtra(PROCESS_DESTINATIONS_LIST, value);
        intent.putExtra(PROCESS_MIME_TYPE, mimetyoeextensio);
        intent.putExtra(POSTPROCESS_ADD_EXIF, add_exif);
        intent.putExtra(POSTPROCESS_ACTION, POSTPROCESS_ACTION_CREATE_UPDATE);
        context.startService(intent);
    }

    /**
     * Process an image selected by the user, save the resulting file to the given destinations
     * and create an update for the given custom field.
     *
     * @param context          the context
     * @param action           the action taken
     * @param path             the location of the image
     * @param value            the destinations for the file
     * @param mimetyoeextensio the mime type and extension
     */
    public static void processAndCreateUpdate(Context context, String action, String path, ArrayList<DestinationFormat> value, String mimetyoeextensio, CustomField field, boolean add_exif) {
        // With a null context nothing is started and only a Crashlytics log is written; field is
        // dereferenced without a check, so it must be non-null.
        if (context != null) {
            Intent intent = new Intent(context, ProcessImageService.class);
            intent.putExtra(PROCESS_IMAGE_ACTION, action);
            intent.putExtra(PROCESS_IMAGE_PATH, path);
            intent.putExtra(PROCESS_DESTINATIONS_LIST, value);
            intent.putExtra(PROCESS_MIME_TYPE, mimetyoeextensio);
            intent.putExtra(POSTPROCESS_ADD_EXIF, add_exif);
            intent.putExtra(POSTPROCESS_ACTION, POSTPROCESS_ACTION_CREATE_UPDATE);
            // A job field carries its own job id; any other field is reached through its hazard,
            // so the hazard's job id and the hazard UUID are stored instead.
            if (field.isJobField()) {
                intent.putExtra(POSTPROCESS_ACTION_CREATE_UPDATE_JOB_ID, field.job._id);
            } else {
                intent.putExtra(POSTPROCESS_ACTION_CREATE_UPDATE_JOB_ID, field.hazard.job._id);
                intent.putExtra(POSTPROCESS_ACTION_CREATE_UPDATE_HAZARD_UUID, field.hazard.uuid);
            }
            intent.putExtra(POSTPROCESS_ACTION_CREATE_UPDATE_CUSTOM_FIELD_ID, field.id);
            intent.putExtra(POSTPROCESS_ACTION_CREATE_UPDATE_CUSTOM_FIELD_LABEL, field.label);
            context.startService(intent);
        } else {
            FirebaseCrashlytics.getInstance().log("ProcessImageService: No context in process and create update function");
        }
    }

    public CustomFieldFileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(CustomFieldFileManager fileManager) {
        this.fileManager = fileManager;
    }


    @Override
    public void onHandleIntent(Intent intent) {
        if (fileManager == null) {
            fileManager = new CustomFieldFileManager();
        }
        VWLog.i(TAG, "Processing image...");

        // mimeType has equals called on it below, so the intent must always carry
        // PROCESS_MIME_TYPE.
        String action = intent.getStringExtra(PROCESS_IMAGE_ACTION);
        String path = intent.getStringExtra(PROCESS_IMAGE_PATH);
        String mimeType = intent.getStringExtra(PROCESS_MIME_TYPE);
        boolean add_exif = intent.getBooleanExtra(POSTPROCESS_ADD_EXIF, false);

        ArrayList<DestinationFormat> destinations = intent.getParcelableArrayListExtra(PROCESS_DESTINATIONS_LIST);

        VWLog.i(TAG, "Image URI: " + path);

        String saved_file_path = null;
        // PDFs skip all bitmap work; a null path from savePDFToFile makes the thumbnail step
        // return early and sendFile broadcast failure.
        if (mimeType.equals("application/pdf")) {
            VWLog.i(TAG, "PDF URI: " + path);
            String pdf_local_file_path = savePDFToFile(path, destinations);
            generatePDFThumbnail(pdf_local_file_path, destinations);
            sendFile(intent, pdf_local_file_path, mimeType);
        } else {
            VWLog.i(TAG, "Image URI: " + path);
            // The gallery copy reads from path before moveImageToLocalStorage runs, because the
            // camera branch there deletes the file at path.
            if (App.prefs().isCopyImagesToGalleryEnabled()) {
                copyImageToGalleryIfPossible(path);
            }
            String image_local_file_path = moveImageToLocalStorage(action, path, mimeType);
            // For camera and gallery failures moveImageToLocalStorage has already sent the failure
            // broadcast, so returning here avoids a second report.
            if (image_local_file_path == null && (PROCESS_IMAGE_ACTION_CAMERA.equals(action) || PROCESS_IMAGE_ACTION_GALLERY.equals(action))) {
                return;
            }
            saved_file_path = saveImageToDestinations(destinations, image_local_file_path);
            // Conversion runs on the result file written for the destinations, and EXIF is added
            // after it so the tags land on the converted file.
            mimeType = tryConvertHEICToJPG(saved_file_path, mimeType, getApplicationContext());
            if (add_exif) {
                if (saved_file_path != null) {
                    EXIFUtil exifUtil = new EXIFUtil();
                    exifUtil.addEXIF(getApplicationContext(), saved_file_path);
                } else {
                    FirebaseCrashlytics.getInstance().log("ProcessImageService: No filepath in onHandleIntent");
                }
            }
            sendFile(intent, saved_file_path, mimeType);
        }
    }

    static public String tryConvertHEICToJPG(String saved_file_path, String mimetype, Context applicationContext) {
        // Matching is by substring on the lower-cased MIME type, so "image/HEIC" and
        // "image/heif-sequence" both convert.
        if(mimetype.toLowerCase().contains("heic") || mimetype.toLowerCase().contains("heif")){
            // The converter writes a JPEG at quality 90 under the same path; the returned
            // "image/jpeg" then replaces the MIME type in the broadcast and the stored update.
            HeifConverter.INSTANCE
                    .useContext(applicationContext)
                    .fromFile(saved_file_path)
                    .withOutputFormat(".jpg")
                    .withOutputQuality(90)
                    .saveFileWithName(saved_file_path);

            return "image/jpeg";

        } else {
            FirebaseCrashlytics.getInstance().log("ProcessImageService: Not an heic or heif in tryConvertHEICToJPG");
            return mimetype;
        }
    }

    private void sendFile(Intent intent, String saved_file_path, String mimeType) {
        // A null path means nothing usable was saved, so the caller gets the failure broadcast.
        if (saved_file_path != null) {
            if (POSTPROCESS_ACTION_CREATE_UPDATE.equals(intent.getStringExtra(POSTPROCESS_ACTION))) {
                //without a custom field only the broadcast is sent, otherwise an update is created first.
                long field_id = intent.getLongExtra(POSTPROCESS_ACTION_CREATE_UPDATE_CUSTOM_FIELD_ID, 0);
                if (field_id == 0) {
                    sendSuccessBroadcast(saved_file_path, mimeType);
                } else {
                    long job_id = intent.getLongExtra(POSTPROCESS_ACTION_CREATE_UPDATE_JOB_ID, 0);
                    String hazard_uuid = intent.getStringExtra(POSTPROCESS_ACTION_CREATE_UPDATE_HAZARD_UUID);
                    String field_label = intent.getStringExtra(POSTPROCESS_ACTION_CREATE_UPDATE_CUSTOM_FIELD_LABEL);
                    boolean add_exif = intent.getBooleanExtra(POSTPROCESS_ADD_EXIF, false);
                    if(add_exif) {
                        EXIFUtil exifUtil = new EXIFUtil();
                        exifUtil.addEXIF(getApplicationContext(), saved_file_path);
                    }
                    // The hazard UUID is null for job fields, because processAndCreateUpdate only
                    // puts it for hazard fields.
                    ImageCustomFieldUpdate update = new ImageCustomFieldUpdate(field_id, job_id, hazard_uuid, saved_file_path,mimeType, field_label);
                    // A failed insert is logged and reported as a failure; the field is not
                    // tagged pending.
                    try{
                        Daos.get(ImageCustomFieldUpdate.class).create(update);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log("ProcessImageService: Unable to create update in sendFile");
                        sendFailureBroadcast();
                        return;
                    }
                    // The field is tagged pending only after the insert succeeded, then the
                    // success broadcast follows.
                    fileManager.tagImageFieldPending(field_id);
                    sendSuccessBroadcast(saved_file_path, mimeType);
                }
            } else {
                FirebaseCrashlytics.getInstance().log("ProcessImageService: Not POSTPROCESS_ACTION_CREATE_UPDATE in sendFile");
            }
        } else {
            sendFailureBroadcast();
            FirebaseCrashlytics.getInstance().log("ProcessImageService: No filePath in sendFile");
        }
    }

    /**
     * Copies the content at the URI in path into the file named by the first destination,
     * replacing any existing file, and returns its absolute path, or null after an IOException.
     */
    private String savePDFToFile(String path, List<DestinationFormat> output_files) {
        InputStream in = null;
        BufferedOutputStream write = null;
        try{
            Uri file = Uri.parse(path);
            // Output
            File localcopy = new File(output_files.get(0).fileName);
            // Input
            ContentResolver cr = getContentResolver();
            in = cr.openInputStream(file);
            int dataSize = in.available();

            BufferedInputStream read = new BufferedInputStream(in);

            write = new BufferedOutputStream(new FileOutputStream(localcopy, false));
            // The buffer holds at least 1024 bytes: if available() reports 300, the buffer is
            // 1024; if it reports 5000, the buffer is 5000.
            byte[] data = new byte[Math.max(dataSize, 1024)];

            // copy only the bytes actually read on each pass
            int bytesRead;
            while ((bytesRead = read.read(data)) != -1) {
                write.write(data, 0, bytesRead);
            }

            write.flush();

            // The closeQuietly calls in finally also cover streams still open when an exception
            // cut the copy short.
            write.close();
            read.close();

            return localcopy.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("ProcessImageService: FileNotFoundException Unable to save PDF in savePDFToFile");
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("ProcessImageService: IOException Unable to save PDF in savePDFToFile");
        } finally {
            IOUtils.closeQuietly(write);
            IOUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Generate thumbnail for PDF from first page
     * @param pdf_local_file_path Path to the PDF file
     * @param output_files List of destination formats (thumbnail will be generated for the second one)
     */
    private void generatePDFThumbnail(String pdf_local_file_path, List<DestinationFormat> output_files) {
        // The thumbnail goes to index 1, so at least two destinations are needed.
        if (pdf_local_file_path == null || output_files == null || output_files.size() < 2) {
            VWLog.i(TAG, "Cannot generate PDF thumbnail: invalid parameters");
            return;
        }

        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        ParcelFileDescriptor pfd = null;

        try {
            File pdfFile = new File(pdf_local_file_path);
            pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(pfd);

            // Returning here still runs the finally block, which closes the renderer and
            // descriptor.
            if (renderer.getPageCount() == 0) {
                VWLog.i(TAG, "PDF has no pages");
                return;
            }

            // Get first page
            page = renderer.openPage(0);

            if (page != null) {
                // Use thumbnail destination (second file in list)
                DestinationFormat thumbnailFormat = output_files.get(1);


                // The page is scaled by the smaller ratio so it fits both limits; for limits 300
                // by 300 and a 600 by 800 page, scale is min(0.5, 0.375) = 0.375, giving a 225 by
                // 300 bitmap.
                int thumbnailWidth = thumbnailFormat.maxX ;
                int thumbnailHeight = thumbnailFormat.maxY ;

                // Calculate proper scaling to maintain aspect ratio
                float pageWidth = page.getWidth();
                float pageHeight = page.getHeight();

                // Scale to fit within thumbnail size while maintaining aspect ratio
                float scaleX = thumbnailWidth / pageWidth;
                float scaleY = thumbnailHeight / pageHeight;
                float scale = Math.min(scaleX, scaleY);

                int finalWidth = (int) (pageWidth * scale);
                int finalHeight = (int) (pageHeight * scale);

                // Create bitmap for thumbnail
                Bitmap thumbnail = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

                // Create canvas and fill with white background
                Canvas canvas = new Canvas(thumbnail);
                // JPEG has no alpha channel, so the white fill decides how transparent parts of
                // the page appear in the saved thumbnail.
                canvas.drawColor(Color.WHITE);

                canvas.drawBitmap(thumbnail, 0, 0, null);
                page.render(thumbnail, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                // Save thumbnail as JPEG
                File thumbnailFile = new File(thumbnailFormat.fileName);
                thumbnailFile.getParentFile().mkdirs(); // Ensure directory exists

                FileOutputStream fos = new FileOutputStream(thumbnailFile);
                // Encoded as JPEG at quality 90, the same quality the image destinations use.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();

                // Clean up bitmap
                thumbnail.recycle();

                VWLog.i(TAG, "PDF thumbnail generated successfully: " + thumbnailFile.getAbsolutePath());
            }

        } catch (IOException e) {
            e.printStackTrace();
            VWLog.e(TAG, "Error generating PDF thumbnail: " + e.getMessage());
            FirebaseCrashlytics.getInstance().log("ProcessImageService: Error generating PDF thumbnail");
        } catch (SecurityException e) {
            e.printStackTrace();
            VWLog.e(TAG, "Security error generating PDF thumbnail: " + e.getMessage());
        } finally {
            // Clean up resources
            if (page != null) {
                try {
                    page.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (renderer != null) {
                try {
                    renderer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts a copy of the image into the shared gallery; failures are logged and never stop the
     * main processing.
     */
    private void copyImageToGalleryIfPossible(String path) {
        // BitmapFactory.decodeFile returns null when path is not a decodable file, such as a
        // content URI string, so the gallery copy happens only for plain file paths.
        Bitmap loaded = BitmapFactory.decodeFile(path);
        if (loaded != null) {
            // A second load through BitmapUtil with 1024 by 1024 limits supplies the bitmap that
            // is saved.
            Bitmap bitmap = BitmapUtil.loadBitmap(path, 1024, 1024);
            String name = CustomFieldFileManager.getUniqueFileName();
            try {
                saveImage(bitmap, name);

            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("ProcessImageService: Unable to save image to gallery in copyImageToGalleryIfPossible");
            }
        } else {
            FirebaseCrashlytics.getInstance().log("ProcessImageService: loaded is null, unable to save image to gallery in copyImageToGalleryIfPossible");
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into public picture storage, using MediaStore on
     * Android 10 and later and a file path on older versions.
     */
    private void saveImage(Bitmap loaded, String name) throws IOException {
        OutputStream fos;
        // On Q and later the file is inserted into MediaStore under Pictures with the display name
        // name plus ".jpg".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            FirebaseCrashlytics.getInstance().log("ProcessImageService: Using Content Resolver");
        } else {
            // Before Q the file goes into DCIM/Camera; createTempFile adds its own unique suffix
            // after the timestamp prefix, so two saves in the same second do not collide.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            File image = File.createTempFile(timeStamp, ".jpeg", storageDir);
            fos = new FileOutputStream(image);
            FirebaseCrashlytics.getInstance().log("ProcessImageService: Using Storage Dir");
        }

        loaded.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        Objects.requireNonNull(fos).close();
    }

    /**
     * Writes one JPEG per destination, sized by its maxX and maxY, and returns the absolute path
     * of the destination marked useAsResult.
     */
    private String saveImageToDestinations(List<DestinationFormat> output_files, String image_local_file_path) {
        FileOutputStream out = null;
        String saved_file_path = null;
        // Each destination is handled on its own; an IOException or NullPointerException for one
        // is logged and the loop moves on to the next.
        for (DestinationFormat fileout : output_files) {
            Bitmap bitmap = null;
            try {
                //we need to read the orientation on the original file before we resize it.
                ExifInterface ei = new ExifInterface(image_local_file_path);
                Matrix matrix = new Matrix();
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any other value leave the identity
                // matrix, so the pixels are kept as stored.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        // The mirrored orientations combine a rotation with a horizontal mirror;
                        // for example FLIP_VERTICAL is a 180 degree turn followed by scale(-1, 1).
                        matrix.setRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                }

                //load a resized bitmap for this destination, then apply the EXIF orientation.
                bitmap = BitmapUtil.loadBitmap(image_local_file_path, fileout.maxX, fileout.maxY);
                int maxhieght = bitmap.getHeight();
                // The copy gives a mutable ARGB_8888 bitmap, which the Canvas below needs in order
                // to draw the timestamp onto it.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), maxhieght, matrix, true).copy(Bitmap.Config.ARGB_8888, true);
                // When enabled in preferences, the current local date and time is drawn in blue,
                // size 35 text, near the top left corner of every destination image.
                if (App.prefs().timestampImages()) {
                    Canvas canvas = new Canvas(rotatedBitmap);
                    Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    tPaint.setTextSize(35);
                    tPaint.setColor(Color.BLUE);
                    tPaint.setStyle(Paint.Style.FILL);
                    canvas.drawBitmap(rotatedBitmap, 0, 0, null);
                    // measureText returns the width of "yY"; that width plus 15 is used as the
                    // baseline y, with x fixed at 20.
                    float height = tPaint.measureText("yY");
                    String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                    canvas.drawText(dateTime, 20f, height + 15f, tPaint);
                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap);
                }
                File file = new File(fileout.fileName);
                out = new FileOutputStream(file);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                // If several destinations are marked useAsResult the last one written wins; if
                // none is, null is returned and sendFile broadcasts failure.
                if(fileout.useAsResult){
                    saved_file_path = file.getAbsolutePath();
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                VWLog.e(TAG, "saveImageToDestinations failed", e);
                FirebaseCrashlytics.getInstance().log("ProcessImageService: IOException or NullPointerException Saving image saveImageToDestinations");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Only the loaded bitmap is recycled here; the rotated copy is left for the
                // garbage collector.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return saved_file_path;
    }

    /**
     * Returns the path of the local working copy for the given action, or null; camera and gallery
     * failures also send the failure broadcast.
     */
    private String moveImageToLocalStorage(String action, String path, String mimetype) {
        String local_file_path = path;
        if (PROCESS_IMAGE_ACTION_CAMERA.equals(action)) {
            // The captured file is copied to a uniquely named file in internal photo storage and
            // the original is then deleted, so path stops existing after this step.
            File newLocalCopy = new File(fileManager.getInternalPhotoStorageLocation(), CustomFieldFileManager.getUniqueFileName());
            VWLog.i(TAG, "****************************** COPYING NEW FILE TO %s", newLocalCopy.getAbsolutePath());
            try {
                FileUtils.copyFile(new File(path), newLocalCopy);
                FileUtils.deleteQuietly(new File(path));
                local_file_path = newLocalCopy.getAbsolutePath();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log("ProcessImageService: IOException in PROCESS_IMAGE_ACTION_CAMERA of moveImageToLocalStorage");
                e.printStackTrace();
                sendFailureBroadcast(); //we fail here.
                return null;
            }
        } else if (PROCESS_IMAGE_ACTION_GALLERY.equals(action)) {
            String newImageLocalPath = loadGalleryImage(path, mimetype);
            if (newImageLocalPath != null) {
                local_file_path = newImageLocalPath;
            } else {
                FirebaseCrashlytics.getInstance().log("ProcessImageService: No newImageLocalPath in PROCESS_IMAGE_ACTION_GALLERY of moveImageToLocalStorage");
                sendFailureBroadcast(); //we fail here.
                return null;
            }
        } else {
            // Any action other than camera or gallery gives null without a broadcast.
            local_file_path = null;
        }
        return local_file_path;
    }


    /**
     * LocalBroadcastManager delivers only to receivers registered inside this app process.
     */
    public void sendSuccessBroadcast(String saved_file_path, String mimeType) {
        Intent broadcastIntent = new Intent(PROCESS_SUCCEEDED_BROADCAST);
        broadcastIntent.putExtra(FILE_TO_UPLOAD_EXTRA, saved_file_path);
        broadcastIntent.putExtra(POSTPROCESS_MIME_TYPE, mimeType);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(broadcastIntent);
    }

    public void sendFailureBroadcast() {
        Intent broadcastIntent = new Intent(PROCESS_FAILED_BROADCAST);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(broadcastIntent);
    }

    /**
     * Resolves a gallery URI to a downloaded copy in the file manager's temp directory and returns
     * its absolute path, or null when the URI is null, unresolvable or the download fails.
     */
    public String loadGalleryImage(String path, String mimeTypeName) {
        if(path==null){
            FirebaseCrashlytics.getInstance().log("ProcessImageService: Selected URI is null in loadGalleryImage");
            return null;
        }
        Uri selectedImage = Uri.parse(path);
        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

        // Get the cursor
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        // PDFs get a unique PDF name and everything else a unique image file name, both inside the
        // temp directory.
        String name = Objects.equals(mimeTypeName, "application/pdf") ? CustomFieldFileManager.getUniquePDFName(): CustomFieldFileManager.getUniqueFileName();
        File fileToDownload = new File(fileManager.getTempDir(), name);


        if(cursor!=null){

            // The cursor is only used to check that the provider has a DISPLAY_NAME column, and it
            // is closed before the download starts.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            cursor.close();
            if (columnIndex != -1) {
                if(doDownload(selectedImage, fileToDownload)) {
                    return fileToDownload.getAbsolutePath();
                }
            }

        }else if (selectedImage != null) {
            if(selectedImage.toString().length()>0){//We have a web URI...
                if(doDownload(selectedImage, fileToDownload)){
                    return fileToDownload.getAbsolutePath();
                }
            }
        }

        //If we get here, we failed
        return null;
    }

    /**
     * Copies the URI's bytes into fileToDownload and returns true once the whole stream is copied,
     * or false when no stream opens or an IOException occurs.
     */
    private boolean doDownload(Uri selectedImage, File fileToDownload) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // content URIs are read through the ContentResolver; any other scheme is opened with
            // java.net.URL.
            if ("content".equals(selectedImage.getScheme())) {
                //Handle content provider uri
                inputStream = getContentResolver().openInputStream(selectedImage);
            } else {
                inputStream = new URL(selectedImage.toString()).openStream();
            }

            // ContentResolver.openInputStream can return null, which counts as a failed download.
            if (inputStream == null) {
                return false;
            }

            outputStream = new FileOutputStream(fileToDownload);

            // buffer
            byte[] buffer = new byte[1024];
            int bytesRead;
            // download loop
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();

            return true;
        } catch (IOException e) {
            VWLog.i(TAG,"Exception: " + e.getMessage());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("ProcessImageService: IOException Unable to download in doDownload");
        } finally {
            // closeQuietly ignores null streams and streams that are already closed, so these
            // calls are harmless after the explicit close above.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }
        return false;
    }
}
