/*
 * Lets the user view an image custom field and replace its picture. onCreate reads the field's ids
 * and mode from the intent, loads the field and works out whether editing is allowed, which also
 * decides whether the buttons are shown. A chosen or captured picture goes to process, which
 * registers a local receiver and then starts ProcessImageService. The success broadcast ends in
 * onProcessed, which reports the change and closes; the failure broadcast re-enables the buttons.
 * The static active flag spans onCreate to onDestroy.
 */
package com.drabelia.android.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import com.google.android.material.snackbar.Snackbar;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.events.CustomFields;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Job;
import com.drabelia.android.service.DestinationBuilder;
import com.drabelia.android.service.ProcessImageService;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Random;

/**
 * Shows the picture of an image custom field and replaces it with a photo from the camera or the
 * gallery. The picture goes through ProcessImageService: a stored field (mode 1) gets an update
 * record, a field of a job being created (mode 2) gets its files in the upload folder and the
 * caller receives RESULT_OK with "custom_field_order".
 */
@RuntimePermissions
public class ImageFieldEditor extends TrackedActionBarActivity {

    private static final String TAG = "vwork.ImageFieldEditor";

    /** True while an editor exists, so a second tap on an image field opens no second editor. */
    public static boolean active = false;

    private static final int MODE_CUSTOM_FIELD = 1;
    private static final int MODE_NEW_CUSTOM_FIELD = 2;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_TAKE_PHOTO = 1001;

    ImageView imageView;
    ProgressBar processingBar;
    LinearLayout emptyView;
    TextView emptyViewText;
    Button choosePicButton;
    Button takePicButton;

    private Unbinder unbinder;
    private BroadcastReceiver receiver;

    private String attachmentId;
    private Long existingCustomFieldId;
    private Long newCustomFieldSourceId;
    private boolean readOnly;
    private int mode;
    private int order;

    private CustomField customField;
    private boolean allowEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;

        setContentView(R.layout.activity_image_field_editor_layout);
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        attachmentId = intent.getStringExtra("custom_field_attachment_id");
        existingCustomFieldId = longExtra(intent, "existing_custom_field_id");
        newCustomFieldSourceId = longExtra(intent, "new_custom_field_source_id");
        readOnly = intent.getBooleanExtra("read_only", false);
        // A missing mode defaults to a stored field. Any value other than 1 is treated as a field
        // of a job being created.
        mode = intent.getIntExtra("custom_field_mode", MODE_CUSTOM_FIELD);
        // Stays -1 when the launcher gives no order; in mode 2 it is returned unchanged in the
        // result.
        order = intent.getIntExtra("custom_field_order", -1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (mode == MODE_CUSTOM_FIELD) {
            setupForExistingField();
        } else {
            setupForNewField();
        }

        choosePicButton.setOnClickListener(v -> pickImage());
        takePicButton.setOnClickListener(v -> {
            // From API 33 the photo flow asks for READ_MEDIA_IMAGES instead of the storage
            // permissions. The generated dispatcher runs takePhoto only after the needed
            // permissions are granted.
            if (Build.VERSION.SDK_INT >= 33) {
                ImageFieldEditorPermissionsDispatcher.takePhoto33WithPermissionCheck(this);
            } else {
                ImageFieldEditorPermissionsDispatcher.takePhoto32WithPermissionCheck(this);
            }
        });
        // Both buttons are hidden whenever setup left allowEditing false.
        int buttons = allowEditing ? View.VISIBLE : View.GONE;
        choosePicButton.setVisibility(buttons);
        takePicButton.setVisibility(buttons);
        processingBar.setVisibility(View.GONE);

        showImage();
    }

    /** The launcher puts the ids as boxed Longs, which may be null. */
    private static Long longExtra(Intent intent, String key) {
        // A missing extras bundle, a missing key or a value of another type, such as an Integer,
        // all give null.
        Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
        return value instanceof Long ? (Long) value : null;
    }

    /**
     * Loads the stored field. A job field is editable when the job is, the field is not read only
     * and not a required field of a completed job; hazard fields are editable, asset fields are
     * not.
     */
    private void setupForExistingField() {
        allowEditing = false;
        // Without an id, customField stays null and editing stays off. showImage then shows the
        // empty view with the "not available" text.
        if (existingCustomFieldId == null) return;
        try {
            List<CustomField> fields = Daos.get(CustomField.class).queryForEq("id", existingCustomFieldId);
            customField = fields.isEmpty() ? null : fields.get(0);
            if (customField == null) return;
            if (customField.isJobField()) {
                // Refreshes the foreign job so its state fields are loaded before the editability
                // and completion checks read them.
                Daos.get(Job.class).refresh(customField.job);
                boolean editable = JobStateChecker.jobIsEditable(customField.job, new PrefsHelper(this).getUserPermissions());
                boolean requiredOnCompletedJob = customField.required && customField.job.isCompleted();
                // Example: an editable job, a field that is not read only, but required on a
                // completed job gives false. Any single restriction is enough to block editing.
                allowEditing = editable && !(customField.read_only || requiredOnCompletedJob || readOnly);
            } else if (customField.isHazardField()) {
                // Fields that are neither job nor hazard fields, such as asset fields, match no
                // branch and keep allowEditing false.
                allowEditing = !readOnly;
            }
        } catch (SQLException e) {
            VWLog.e(TAG, "Unable to load custom field " + existingCustomFieldId, e);
        }
    }

    /** A field of a job being created is always editable; its template field may hold a picture. */
    private void setupForNewField() {
        allowEditing = !readOnly;
        // Zero or a negative id means there is no template field, so customField stays null.
        if (newCustomFieldSourceId != null && newCustomFieldSourceId > 0) {
            try {
                customField = Daos.get(CustomField.class).queryForId(newCustomFieldSourceId);
            } catch (SQLException e) {
                VWLog.e(TAG, "Unable to load custom field " + newCustomFieldSourceId, e);
            }
        }
    }

    /** Shows the large picture, else the thumbnail, else the empty view. */
    private void showImage() {
        CustomFieldFileManager manager = new CustomFieldFileManager();
        File image = null;
        File thumbnail = null;
        // A new field's files sit under the upload directory in a folder named after the
        // attachment id, as large.jpg and thumb.jpg.
        if (mode == MODE_NEW_CUSTOM_FIELD && attachmentId != null) {
            File base = new File(manager.getUploadDirectory(), attachmentId);
            image = new File(base, "large.jpg");
            thumbnail = new File(base, "thumb.jpg");
        }
        // When no uploaded large image exists, both the image and the thumbnail are taken from the
        // stored field. This replaces an uploaded thumbnail too, and either may come back null.
        if ((image == null || !image.exists()) && customField != null) {
            image = manager.getImageIfExists(customField);
            thumbnail = manager.getThumbnailIfExists(customField);
        }

        // Prefers the large image, then the thumbnail, and otherwise shows nothing.
        File shown = image != null && image.exists() ? image
                : thumbnail != null && thumbnail.exists() ? thumbnail : null;
        if (shown != null) {
            imageView.setImageDrawable(Drawable.createFromPath(shown.getAbsolutePath()));
            imageView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The empty text is replaced only when editing is off; otherwise the layout's own text
            // stays.
            if (!allowEditing) {
                emptyViewText.setText(R.string.image_editor_not_available);
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void takePhoto32() {
        takePhoto();
    }

    @NeedsPermission({"android.permission.READ_MEDIA_IMAGES", Manifest.permission.CAMERA})
    void takePhoto33() {
        takePhoto();
    }

    /** The camera app writes the photo into the file manager's temporary photo file. */
    private void takePhoto() {
        File photo = new CustomFieldFileManager().getTempPhotoFile();
        // The authority must match the app's FileProvider declaration, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            VWLog.e(TAG, "Unable to launch the camera", e);
            Snackbar.make(imageView, R.string.image_editor_error_selecting_image, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which calls takePhoto32 or takePhoto33 once
        // access is granted.
        ImageFieldEditorPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the field and the screen unchanged.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = data != null ? data.getData() : null;
            if (uri == null) {
                Snackbar.make(imageView, R.string.image_editor_error_selecting_image, Snackbar.LENGTH_LONG).show();
                return;
            }
            // A gallery pick is passed as a content URI string with the resolver's MIME type, and
            // gets no EXIF.
            process(ProcessImageService.PROCESS_IMAGE_ACTION_GALLERY, uri.toString(), getContentResolver().getType(uri), false);
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // Reads the same temporary file that takePhoto gave the camera app, and asks for EXIF
            // to be added.
            process(ProcessImageService.PROCESS_IMAGE_ACTION_CAMERA,
                    new CustomFieldFileManager().getTempPhotoFile().getAbsolutePath(), "image/jpeg", true);
        }
    }

    /**
     * Hands the picture to ProcessImageService, which converts it into the field's destination
     * files and answers with a local broadcast.
     */
    private void process(String action, String path, String mimeType, boolean addExif) {
        // Without a stored field in mode 1, or an attachment id in mode 2, there is nowhere to
        // write, so nothing starts and no progress is shown.
        if (mode == MODE_CUSTOM_FIELD && customField == null) return;
        if (mode == MODE_NEW_CUSTOM_FIELD && attachmentId == null) return;

        // The receiver is registered before the service starts, so an early answer is still
        // caught.
        setupReceiver();
        processingBar.setVisibility(View.VISIBLE);
        // Disabled so a second pick cannot start a parallel run. They are re-enabled only on
        // failure, because success closes the screen.
        choosePicButton.setEnabled(false);
        takePicButton.setEnabled(false);

        if (mode == MODE_CUSTOM_FIELD) {
            // A new local attachment id makes the field show the new picture.
            customField.attachment_id_local = new Random().nextLong() & Long.MAX_VALUE;
            customField.attachment_type = "image/jpeg";
            try {
                // A failed update is only logged; processing still goes ahead.
                Daos.get(CustomField.class).update(customField);
            } catch (SQLException e) {
                VWLog.e(TAG, "Unable to update custom field", e);
            }
            ProcessImageService.processAndCreateUpdate(this, action, path,
                    DestinationBuilder.forExistingCustomField(customField, this), mimeType, customField, addExif);
        } else {
            ProcessImageService.process(this, action, path,
                    DestinationBuilder.forNewCustomField(attachmentId, this), mimeType, addExif);
        }
    }

    private void setupReceiver() {
        // Unregisters any earlier receiver first, so repeated calls never leave two registered.
        teardownReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only the succeeded and failed actions, so every other
                // broadcast here is a failure.
                if (ProcessImageService.PROCESS_SUCCEEDED_BROADCAST.equals(intent.getAction())) {
                    onProcessed();
                } else {
                    processingBar.setVisibility(View.GONE);
                    choosePicButton.setEnabled(true);
                    takePicButton.setEnabled(true);
                    Snackbar.make(imageView, R.string.image_editor_error_selecting_image, Snackbar.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ProcessImageService.PROCESS_SUCCEEDED_BROADCAST);
        filter.addAction(ProcessImageService.PROCESS_FAILED_BROADCAST);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void teardownReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** The picture is stored: tell the caller which field changed and close. */
    private void onProcessed() {
        // Unregisters before finishing, so a second broadcast cannot run onProcessed again.
        teardownReceiver();
        if (mode == MODE_CUSTOM_FIELD) {
            // A stored field is announced on the event bus by its id. A new field instead returns
            // its order, so the caller knows which row changed.
            EventBus.getDefault().post(new CustomFields.ImageCustomFieldUpdatedEvent(existingCustomFieldId));
        } else {
            Intent data = new Intent();
            data.putExtra("custom_field_order", order);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving through Up sets no result, so the caller gets RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the views are unbound, so a late broadcast cannot reach released
        // views.
        teardownReceiver();
        if (unbinder != null) unbinder.unbind();
        active = false;
        super.onDestroy();
    }
}
