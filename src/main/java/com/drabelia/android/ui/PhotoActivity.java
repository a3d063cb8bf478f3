/*
 * Shows, captures, discards and saves the proof-of-delivery photo for one job. onResume loads the
 * newest stored photo path for the job and, on a first launch with none, starts a camera capture
 * through PhotoActivityPermissionsDispatcher. The camera writes to a temp file shared through
 * FileProvider, and onActivityResult has that file rotated in place by its EXIF orientation before
 * keeping its path in memory. The photo fields survive recreation through the saved-state bundle,
 * since the activity may be destroyed while the camera runs. Nothing reaches the database until
 * the home button or the dialog's positive button calls savePhoto.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.ProofOfDelivery;
import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.BitmapUtil;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lets the user take, retake or discard the proof of delivery photo for a job.
 * No image can also be an option if the device has no camera/the photo is irrelevant.
 */
public class PhotoActivity extends TrackedActionBarActivity {

    private static final String TAG = "PhotoActivity";
    /**
     * Read from the launching intent in onCreate (see newIntent); -1 only until then.
     */
    long jobId = -1;
    private ImageView photoView;
    private TextView noPhotoView;
    /**
     * Path of the photo being shown; null means no photo, either because none is stored or because
     * the user discarded it.
     */
    private String photoFilename;
    /**
     * Set by a capture or a discard; it makes back press ask before leaving and stops onResume
     * from reloading the stored photo over the user's change.
     */
    private boolean photoChanged = false;
    private Uri imageUri;
    /**
     * File handed to the camera as its output; kept in saved state so processPhoto can still find
     * it if the activity was recreated while the camera ran.
     */
    private File tempImageFile;

    /*  When taking a photo, we assume the activity will be destroyed, and create a new one when
     *  the photo is taken.
     *  This state machine tracks the photo activity.
     *  STATE_FIRST_LAUNCH - fresh start, or increment to pending
     *  STATE_PHOTO_PENDING - means restarted with intent of taking photo (so set to cancelled)
     *  STATE_PHOTO_CANCELLED - not first instance, and not pending, means returned from photo with no result
     */
    private static final int STATE_FIRST_LAUNCH = 0;
    private static final int STATE_PHOTO_PENDING = 1;
    private static final int STATE_PHOTO_CANCELLED = 2;
    /**
     * Trace: first onResume with no photo sets PENDING and asks for the camera; when the activity
     * resumes after the camera, onResume turns PENDING into CANCELLED, so the automatic launch is
     * not repeated even if nothing was captured.
     */
    private int photoState = STATE_FIRST_LAUNCH;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_layout);

        photoView = (ImageView) findViewById(R.id.photo_view);
        noPhotoView = (TextView) findViewById(R.id.photo_text_no_image);

        jobId = Arguments.getJobId(getIntent());

        setupActionBar();

        // Restored here as well as in onRestoreInstanceState so the fields are set before onResume
        // decides whether to reload or to start the camera.
        if(savedInstanceState != null) {
            photoState = savedInstanceState.getInt("photoState");
            photoFilename = savedInstanceState.getString("photoFilename");
            photoChanged = savedInstanceState.getBoolean("photoChanged");
            String tempPath = savedInstanceState.getString("tempImageFile");
            tempImageFile = tempPath == null ? null : new File(tempPath);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("photoState", photoState);
        outState.putString("photoFilename", photoFilename);
        outState.putBoolean("photoChanged", photoChanged);
        // The file is stored as its path string, and a null file stays null on restore.
        outState.putString("tempImageFile", tempImageFile == null ? null : tempImageFile.getPath());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same four fields as onCreate, with the same keys.
        if(savedInstanceState == null) return;
        photoState = savedInstanceState.getInt("photoState");
        photoFilename = savedInstanceState.getString("photoFilename");
        photoChanged = savedInstanceState.getBoolean("photoChanged");
        String tempPath = savedInstanceState.getString("tempImageFile");
        tempImageFile = tempPath == null ? null : new File(tempPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_photo_retake) {
            // Retake goes through the permission check; with CAMERA already granted it captures at
            // once.
            PhotoActivityPermissionsDispatcher.takePhotoWithCameraWithPermissionCheck(this);
            return true;
        }

        // The home button, shown with a done icon by setupActionBar, saves whatever photoFilename
        // holds (null included) and closes without a prompt, even when nothing changed.
        if (item.getItemId() == android.R.id.home) {
            // Confirm other's discard their work, but not you!
            savePhoto();
            finish();
            return true;
        }

        // Discarding only clears the in-memory path; the stored record keeps its photo until a
        // save writes the null, and the image file on disk is left as it is.
        if (item.getItemId()==R.id.menu_photo_discard) {
            photoFilename = null;
            photoChanged = true;
            updatePhotoPreview();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending state seen here means the activity came back from the camera, whatever its
        // result.
        if(photoState == STATE_PHOTO_PENDING) photoState = STATE_PHOTO_CANCELLED;
        // The database is read only when nothing is held in memory and nothing was discarded, so
        // a captured, restored or discarded photo is not replaced by the stored one.
        if(this.photoFilename == null && !photoChanged) {
            loadPhoto();
            updatePhotoPreview();
        }
        // The camera is started automatically only when no photo was found, none was discarded,
        // and no launch has yet been tried in this activity's saved life.
        if(photoFilename == null && !photoChanged && photoState == STATE_FIRST_LAUNCH) {
            photoState = STATE_PHOTO_PENDING;
            PhotoActivityPermissionsDispatcher.takePhotoWithCameraWithPermissionCheck(this);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar there is no title and no done button, so only back press can
        // leave.
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.activity_photo_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);

        actionBar.show();
    }

    /**
     * The positive button saves and then falls through into the negative case, so both buttons
     * finish; the negative one finishes without saving, leaving the stored record as it was. Other
     * button values do nothing.
     */
    private class KeepDiscardPhotoListener implements  DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case AlertDialog.BUTTON_POSITIVE:
                    savePhoto();
                case AlertDialog.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With no change, back closes without saving; with a change, the dialog wording depends on
        // whether the photo was removed (null) or replaced.
        if(photoChanged) {
            String msg;
            String posTxt;
            String negTxt;
            AlertDialog.Builder posbuilder = new AlertDialog.Builder(this);
            if(photoFilename == null) {
                // Assume a change, that's a delete
                msg = getResources().getString(R.string.photo_prompt_deleted);
                posTxt = getResources().getString(R.string.btn_save);
                negTxt = getResources().getString(R.string.btn_undo);
            } else {
                msg = getResources().getString(R.string.photo_prompt_changed);
                posTxt = getResources().getString(R.string.btn_keep);
                negTxt = getResources().getString(R.string.btn_discard);
            }
            posbuilder.setMessage(msg)
                    .setPositiveButton(posTxt, new KeepDiscardPhotoListener())
                    .setNegativeButton(negTxt, new KeepDiscardPhotoListener())
                    .setTitle(getResources().getString(R.string.photo_title_change_dialog))
                    .show();
            return;
        }

        // Otherwise, discount(!) the dialog
        super.onBackPressed();
    }

    /**
     * Rotates image into correct orientation and shows the updated image.
     **/
    private void updatePhotoPreview() {
        // Decoding failures are only printed, so the view stays visible with whatever drawable it
        // held before.
        if(this.photoFilename != null) {
            photoView.setVisibility(View.VISIBLE);
            noPhotoView.setVisibility(View.GONE);
            try {
                Bitmap bmp = orientImageFrom(this.photoFilename);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                photoView.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            photoView.setVisibility(View.GONE);
            noPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores the rest.
        PhotoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher when the camera permission is refused.
     */
    public void cameraPermissionDenied() {
        Snackbar.make(this.photoView, R.string.permissions_take_picture_requires_storage_and_camera, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Entry point for the dispatcher, which cannot reach the private takePhoto.
     */
    public void takePhotoWithCamera() {
        takePhoto();
    }

    /**
     * Order matters: the output file is created before any intent checks, and tempImageFile and
     * imageUri are set only once a camera app is known to exist. The content URI uses the
     * authority packageName + ".provider", and read and write access is granted to every package
     * that can handle the capture intent so the chosen camera app can write to a file in this
     * app's own storage.
     */
    private void takePhoto() {
        // Create the File where the photo should go
        File photoFile = createImageFile();
        if(photoFile == null) {
            VWLog.e(TAG, "Failed to create image file");
            Snackbar.make(this.photoView, "Failed to create image file", Snackbar.LENGTH_SHORT).show();
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            VWLog.e(TAG, "No camera app available");
            Snackbar.make(this.photoView, "No camera app available", Snackbar.LENGTH_SHORT).show();
            return;
        }

        tempImageFile = photoFile;
        imageUri = FileProvider.getUriForFile(this,
            getApplicationContext().getPackageName() + ".provider",
            photoFile);

        // Grant URI permissions to all apps that can handle the intent
        List<ResolveInfo> resolvedIntentActivities = getPackageManager()
                .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;
            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            // The state becomes pending only after the launch succeeded; a failed launch leaves it
            // unchanged and shows the error text.
            this.photoState = STATE_PHOTO_PENDING;
            VWLog.i(TAG, "Camera intent launched successfully");
        } catch(Exception e) {
            VWLog.e(TAG, "Failed to launch camera intent", e);
            Snackbar.make(this.photoView, "Failed to launch camera: " + e.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the prefix "JPEG_" + yyyyMMdd_HHmmss + "_"; createTempFile appends its own unique
     * part and ".jpg", so two captures within the same second still get distinct files in
     * Pictures/pod_storage under the app's external files directory. Returns null when that
     * directory is unavailable, cannot be created, or the file cannot be made.
     */
    private File createImageFile() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/pod_storage");
            if (storageDir != null && !storageDir.exists()) {
                if(!storageDir.mkdirs()) {
                    VWLog.e(TAG, "Failed to create storage directory: " + storageDir.getAbsolutePath());
                    return null;
                }
            }
            if (storageDir == null) {
                VWLog.e(TAG, "Storage directory is null");
                return null;
            }
            File imageFile = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir     /* directory */
            );
            VWLog.i(TAG, "Created image file: " + imageFile.getAbsolutePath());
            return imageFile;
        } catch (IOException e) {
            VWLog.e(TAG, "Failed to create image file", e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK processes the file; a cancel keeps the previous photo and leaves the
        // empty temp file created before the launch.
        if(requestCode == REQUEST_IMAGE_CAPTURE) {
            switch(resultCode) {
                case RESULT_OK:
                    processPhoto();
                    VWLog.i(TAG, "Photo capture success");
                    break;
                case RESULT_CANCELED:
                    VWLog.i(TAG, "Photo capture cancelled");
                    break;
                default:
            }
        }
    }
    /**
     * Request code matched in onActivityResult; the permission request uses its own code in the
     * dispatcher.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onDestroy() {
        // Remember to recycle the bitmaps
        super.onDestroy();
        // Only the bitmap still held by the preview is recycled; this also runs when the activity
        // is destroyed while the camera is open, and onResume redraws the preview from the saved
        // path.
        Drawable drawable =  photoView.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)(drawable)).getBitmap();
            if(bitmap != null) bitmap.recycle();
        }
    }

    /**
     * The job id is written with Arguments.putJobIds and read back by Arguments.getJobId in
     * onCreate.
     */
    public static Intent newIntent(Context context, long jobId) {
        Intent intent = new Intent(context, PhotoActivity.class);
        Arguments.putJobIds(intent, jobId);
        return intent;
    }

    /**
     * On success the temp file itself becomes the shown photo, and photoChanged makes back press
     * ask before leaving; any failure leaves the previous photo in place and shows a short
     * message.
     */
    private void processPhoto() {
        try {
            // First rotate and update the image file in place
            File rotatedFile = rotateAndSaveImage(tempImageFile);
            if (rotatedFile == null) {
                VWLog.e(TAG, "Failed to rotate image");
                Snackbar.make(this.photoView, "Failed to process image", Snackbar.LENGTH_SHORT).show();
                return;
            }

            this.photoFilename = rotatedFile.getPath();
            this.photoChanged = true;

            // Update photo preview (don't save to database yet; user must click checkmark to confirm)
            updatePhotoPreview();

        } catch (Exception e) {
            VWLog.e(TAG, "Error processing photo", e);
            Snackbar.make(this.photoView, "Error processing image", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Rotates the image in place to correct the orientation based on EXIF data
     * @param sourceFile The temporary image file from camera
     * @return The rotated file (same path as sourceFile), or null on error
     */
    private File rotateAndSaveImage(File sourceFile) {
        // Returns the same file, or null on failure. For NORMAL, UNDEFINED or any unknown
        // orientation the file is returned untouched without being decoded. Otherwise the image is
        // loaded through BitmapUtil.loadBitmap with 1024, 1024, transformed by the matrix, written
        // back over the file as JPEG at quality 90, and its EXIF orientation is set to NORMAL so
        // orientImageFrom does not apply the same rotation a second time.
        if (sourceFile == null || !sourceFile.exists()) {
            VWLog.e(TAG, "Source file is null or doesn't exist");
            return null;
        }

        FileOutputStream fos = null;
        try {
            // Read EXIF orientation from the source file
            ExifInterface exif = new ExifInterface(sourceFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

            VWLog.i(TAG, "Image EXIF orientation: " + orientation);

            // Create transformation matrix based on orientation
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // -90 degrees turns the image the same way as 270.
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A vertical flip is built as a half turn followed by a horizontal mirror.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    // No rotation needed
                    VWLog.i(TAG, "Image already correctly oriented");
                    return sourceFile;
            }

            // Load the bitmap
            Bitmap sourceBitmap = BitmapUtil.loadBitmap(sourceFile.getAbsolutePath(), 1024, 1024);
            if (sourceBitmap == null) {
                VWLog.e(TAG, "Failed to load bitmap");
                return null;
            }

            // Create rotated bitmap
            Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

            // Save the rotated bitmap back to the SAME file (overwrite)
            fos = new FileOutputStream(sourceFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();

            // Update EXIF orientation to NORMAL
            exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();

            // Clean up
            if (sourceBitmap != rotatedBitmap) {
                sourceBitmap.recycle();
            }
            rotatedBitmap.recycle();

            VWLog.i(TAG, "Image rotated and saved successfully");
            return sourceFile;

        } catch (IOException | NullPointerException e) {
            VWLog.e(TAG, "Failed to rotate and save image", e);
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Orients image based on EXIF orientation data (used for preview display)
     */
    public Bitmap orientImageFrom(String path){
        // Uses the same orientation matrices as rotateAndSaveImage, but with no default case: for
        // NORMAL or UNDEFINED the matrix stays the identity and a copy is still made. On an
        // IOException or NullPointerException it returns the loaded bitmap without any rotation.
        Bitmap bitmap = BitmapUtil.loadBitmap(path, 1024, 1024);

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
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
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
            }

            return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            VWLog.e(TAG, "Orient Image failed", e);
            return bitmap;
        }
    }

    /**
     * Picks the newest record for this job that has a photo, ordered by signed_at with the newest
     * first. With no rows, photoFilename stays null, and onResume may then start the camera. A
     * query error is only printed.
     */
    private void loadPhoto() {
        try {
            QueryBuilder<ProofOfDelivery, Long> lastReceipt = Daos.get(ProofOfDelivery.class).queryBuilder();
            lastReceipt
                    .where()
                    .eq("job_id", this.jobId)
                    .and()
                    .isNotNull("photo_filename");
            lastReceipt.orderBy("signed_at", false);

            List<ProofOfDelivery> rcpts = lastReceipt.query();
            if(rcpts.size() > 0) {
                this.photoFilename = rcpts.get(0).getPhotoFilename();
                updatePhotoPreview();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the newest record for the job by signed_at, whether or not it has a photo, and
     * creates a new record when none exists or the lookup throws. It writes the current path (null
     * after a discard) and the current time, then adds a ProofOfDeliveryUpdate built from the
     * record with location data. Write errors are only printed.
     */
    private void savePhoto() {
        ProofOfDelivery rcpt = null;
        try {
            QueryBuilder<ProofOfDelivery, Long> lastReceipt = Daos.get(ProofOfDelivery.class).queryBuilder();
            lastReceipt
                    .where()
                    .eq("job_id", jobId);
            lastReceipt.limit(1L);
            lastReceipt.orderBy("signed_at", false);
            List<ProofOfDelivery> pods = lastReceipt.query();
            if (pods.size() > 0) {
                rcpt = pods.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If there's no receipt as yet, then we'll have to make one.
        if(rcpt == null) {
            rcpt = new ProofOfDelivery();
            rcpt.setJobId(jobId);
        }
        rcpt.setPhotoFilename(this.photoFilename);
        rcpt.setTime(System.currentTimeMillis());
        try {
            Daos.get(ProofOfDelivery.class).createOrUpdate(rcpt);
            ProofOfDeliveryUpdate podUpdate = new ProofOfDeliveryUpdate(rcpt);
            podUpdate.setLocationData(getApplicationContext());

            Daos.get(ProofOfDeliveryUpdate.class).create(podUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
