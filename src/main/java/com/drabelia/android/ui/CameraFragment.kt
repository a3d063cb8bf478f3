/*
 * Shows, captures, picks and deletes the image or PDF attached to one custom field, whether stored
 * in the database or new and known only by an attachment id. onActivityCreated loads the field and
 * its edit rights and shows any local file or queues a download; toggleViews then derives from
 * hasImage, isCameraMode and the PDF type which views and buttons are visible. Photos and picked
 * files go to ProcessImageService, downloads go to WorkManager workers, and both report back
 * through local broadcasts to one receiver, which reloads the view or finishes the host activity.
 */
package com.drabelia.android.ui

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Flash
import com.drabelia.android.App
import com.drabelia.android.R
import com.drabelia.android.api.worker.ImageDownloadWorker
import com.drabelia.android.api.worker.PDFDownloadWorker
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.CustomFieldDao
import com.drabelia.android.events.CustomFields
import com.drabelia.android.model.Asset
import com.drabelia.android.model.CustomField
import com.drabelia.android.model.Hazard
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.Job
import com.drabelia.android.service.DestinationBuilder
import com.drabelia.android.service.ProcessImageService
import com.drabelia.android.util.CustomFieldFileManager
import com.drabelia.android.util.JobStateChecker
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.Util
import com.drabelia.android.util.VWLog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.sql.SQLException

import kotlin.io.use
import kotlin.jvm.JvmStatic
import kotlin.ranges.random

import org.apache.commons.io.FileUtils
import org.greenrobot.eventbus.EventBus

import uk.co.senab.photoview.PhotoViewAttacher

/**
 * Top-level, so one zoom attacher is shared by every CameraFragment instance. onActivityCreated
 * replaces it for the current image view, the load and delete paths call update() after changing
 * the drawable, and onDestroyView cleans it up and clears it.
 */
internal var attacher: PhotoViewAttacher? = null

/**
 * Request code for the ACTION_PICK gallery intent; onActivityResult accepts only this and
 * FIND_FILE_REQUEST_CODE and passes any other code straight to super.
 */
private const val IMAGE_PICK_CODE = 1000

/**
 * Permission request codes, matched in onRequestPermissionsResult to decide whether to start the
 * camera or open the gallery.
 */
private const val CAMERA_PERMISSIONS_CODE = 10

private const val GALLERY_PERMISSIONS_CODE = 11

private const val FIND_FILE_REQUEST_CODE = 1001

/**
 * Every entry must be granted for cameraPermissionsGranted to return true, and this same array is
 * what prepareCamera requests.
 */
internal val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * Only checked below Android 13; from TIRAMISU on, the add dialog uses the system photo picker,
 * which needs no runtime permission.
 */
internal val GALLERY_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

private val NEW_GALLERY_PERMISSIONS = emptyArray<String>()

class CameraFragment : BaseFragment() {

    private lateinit var cameraViewButtons: LinearLayout

    private lateinit var captureButton: ImageButton
    private lateinit var shareButton: ImageButton
    private lateinit var addButton: ImageButton
    private lateinit var deleteButton: ImageButton
    private lateinit var cameraButton: ImageButton
    private lateinit var pdfView: PDFView
    private lateinit var cameraFlashButton: ImageButton
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private var receiver: BroadcastReceiver? = null
    private lateinit var cameraView: CameraView
    private lateinit var imageView: ImageView
    // Whether an image or PDF is shown or on its way. It is set from the load methods' results,
    // cleared on delete, and read by toggleViews and the back key handler.
    private var hasImage = false
    // True while the user is in the camera preview. It is saved under "isCameraMode" and restored
    // in onActivityCreated, and the host activity also sets it from its own saved state.
    var isCameraMode = false
    // Makes startCamera bind the camera and the capture button only once per fragment instance,
    // however often toggleViews or the permission result calls it.
    var isCameraStarted = false
    @JvmField
    var customField: CustomField? = null
    @JvmField
    var customFieldAttachmentId: String? = null
    // Controls every editing button and whether a capture listener is attached; it is always true
    // for new fields and computed from the field's owner in setupForExistingField.
    @JvmField
    var allowEditing = false
    @JvmField
    var forceReadonly = false
    @JvmField
    var startable = false
    // A value above 0 selects the existing-field path everywhere in this class; the default -1
    // selects the new-field path.
    @JvmField
    var existingCustomFieldId: Long = -1
    @JvmField
    var newCustomFieldSourceId: Long = -1 // can exist for 'new' ones
    // Returned to the caller as "custom_field_order" with RESULT_OK when a new field's image is
    // saved or deleted. -1 means none was given, and the save path then sets no result.
    @JvmField
    var customFieldOrder: Int = -1

    private val TAG = "CameraFragment"

    // On Android 13 and up the add dialog launches this picker with ImageOnly. A null uri, meaning
    // nothing was chosen, shows an error toast; a chosen uri is sent for processing like a gallery
    // pick.
    private val pickImageOrVideo = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri == null) {
            Toast.makeText(context, R.string.image_editor_error_selecting_image, Toast.LENGTH_SHORT).show()
            return@registerForActivityResult
        }

        handlePickedMediaUri(uri)
    }

    // Unlike the media picker, a null uri here ends silently with no toast.
    private val openDocument = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri == null) {
            // User cancelled document picker.
            return@registerForActivityResult
        }

        handlePickedDocumentUri(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.camera_fragment, container, false)
    }

    // Saves only camera mode; the key must match the one read back in onActivityCreated.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isCameraMode", isCameraMode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            isCameraMode = savedInstanceState.getBoolean("isCameraMode")
        }

        cameraFlashButton = requireView().findViewById(R.id.camera_flash_button)
        cameraViewButtons = requireView().findViewById(R.id.camera_view_buttons)

        cameraView = requireView().findViewById(R.id.camera_kit_view)
        imageView = requireView().findViewById(R.id.image_view)
        pdfView = requireView().findViewById(R.id.pdf_view)
        captureButton = requireView().findViewById(R.id.capture_button)
        shareButton = requireView().findViewById(R.id.share_button)
        addButton = requireView().findViewById(R.id.add_button)
        deleteButton = requireView().findViewById(R.id.delete_button)
        cameraButton = requireView().findViewById(R.id.camera_button)
        progressBar = requireView().findViewById(R.id.camera_progress_bar)
        progressBar.visibility = View.GONE

        progressText = requireView().findViewById(R.id.camera_progress_text)
        progressText.visibility = View.GONE

        cameraView.setAudio(Audio.OFF)
        attacher = PhotoViewAttacher(imageView)

        // The receiver is registered before loading because the load methods may enqueue PDF or
        // image downloads, and it handles their completion broadcasts to reload the view.
        setupReceiver()
        // Existing fields are looked up by id and may need a download; new fields read only local
        // files, so their load never queues work.
        if (existingCustomFieldId > 0) {
            setupForExistingField()
            hasImage = loadImageForExistingField()
        } else {
            setupForNewField()
            hasImage = loadImageForNewField()
        }
        // toggleViews runs after hasImage is known, so a field with nothing to show opens straight
        // into the camera controls and prepareCamera.
        toggleViews()
        updateCameraButton()

        shareButton.setOnClickListener {
            customField?.let { cf ->
                val shareIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                }

                // PDF fields use the same fixed file name as the loader, the receiver cleanup and
                // openFile; if that file is missing, the tap does nothing.
                if (cf.isPDFType()) {
                    // PDF
                    val pdfFile = CustomFieldFileManager().getFileForWriting(cf, "vworkfile.pdf")
                    if (pdfFile != null && pdfFile.exists()) {
                        // The authority must match a FileProvider declared as the package name
                        // plus ".provider"; the content URI lets the receiving app read a file
                        // held in private storage.
                        val contentUri: Uri = FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().packageName + ".provider",
                            pdfFile
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        shareIntent.setType("application/pdf")
                        startActivity(Intent.createChooser(shareIntent, "Share PDF To:"))
                    }
                } else {
                    // Image
                    val imageFile = CustomFieldFileManager().getImageIfExists(cf)
                    if (imageFile != null) {
                        val imageUri = FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().packageName + ".provider",
                            imageFile
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        shareIntent.setType("image/*")
                        startActivity(Intent.createChooser(shareIntent, "Share Image To:"))
                    }
                }
            }
        }

        Util.setImageButtonEnabled(context, allowEditing, deleteButton, resources.getDrawable(android.R.drawable.ic_menu_delete))
        Util.setImageButtonEnabled(context, allowEditing, cameraButton, resources.getDrawable(android.R.drawable.ic_menu_camera))
        Util.setImageButtonEnabled(context, allowEditing, addButton, resources.getDrawable(android.R.drawable.ic_menu_add))

        if (allowEditing) {
            deleteButton.setOnClickListener { v: View? ->
                showDeleteConfirmationDialog()
            }

            cameraButton.setOnClickListener { v: View? ->
                // switch to camera view
                isCameraMode = true
                toggleViews()
            }

            cameraFlashButton.setOnClickListener { v: View? ->
                val currentFlashMode = PrefsHelper(context).cameraFlashMode
                val prefsHelper = PrefsHelper(context)
                // Cycles the saved mode AUTO to ON to OFF and back to AUTO, and any other mode
                // resets to AUTO. updateCameraButton then applies the new mode to the preview and
                // swaps the icon.
                val nextFlashMode = when(currentFlashMode) {
                    Flash.AUTO -> Flash.ON
                    Flash.ON -> Flash.OFF
                    else -> Flash.AUTO
                }
                prefsHelper.setCameraFlashMode(nextFlashMode)
                updateCameraButton()
            }

            addButton.setOnClickListener { v: View? ->
                val builder = AlertDialog.Builder(requireContext())
                    .setMessage(null)
                    .setTitle(getString(R.string.image_editor_add))
                    .setPositiveButton(getString(R.string.btn_add_from_gallery)) { dialog, which ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From Android 13 the system photo picker is used, which needs no
                            // storage permission; its result arrives in the pickImageOrVideo
                            // callback, not in onActivityResult.
                            pickImageOrVideo.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                            return@setPositiveButton
                        }

                        // Older versions need READ_EXTERNAL_STORAGE first. If it is missing, the
                        // request result with GALLERY_PERMISSIONS_CODE opens the gallery once it
                        // is granted.
                        if (galleryPermissionsGranted()) {
                            pickImageFromGallery()
                        } else {
                            // gallery permission request
                            requestPermissions(GALLERY_PERMISSIONS, GALLERY_PERMISSIONS_CODE)
                        }
                    }
                    .setNegativeButton(getString(R.string.btn_add_from_files)) { dialog, id ->
                        // pick a file (image or PDF) from the file system:
                        val mimeTypes = arrayOf("image/*", "application/pdf")
                        val intentFile = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "*/*"
                            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                        }
                        // files picker request
                        startActivityForResult(intentFile, FIND_FILE_REQUEST_CODE)
                    }
                    .setNeutralButton(getString(R.string.btn_cancel)) { dialog, id ->
                        dialog.dismiss()
                    }

                builder.show()
            }
        } else {
            // Read-only fields keep only viewing and sharing. The edit buttons are hidden, and
            // because allowEditing is false, startCamera never attaches a capture listener.
            captureButton.setVisibility(View.GONE)
            cameraButton.setVisibility(View.GONE)
            deleteButton.setVisibility(View.GONE)
            addButton.setVisibility(View.GONE)
            cameraFlashButton.setVisibility(View.GONE)
        }

        // prepare the camera when there is no image or PDF to show. it may not always be visible, but we can set it up in the
        // background so that when it is displayed for the user, it is ready to go right away
        if (customField != null && !hasImage && !customField!!.isPDFType()) {
            prepareCamera()
        }

        // Set up a key listener to capture the back button
        requireView().setFocusableInTouchMode(true)
        requireView().requestFocus()
        // Consumes back only when the camera was opened over an existing image, and returns to
        // that image; otherwise returning false leaves back to the activity's default handling.
        requireView().setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && isCameraMode && hasImage) {
                // Handle the back button press
                isCameraMode = false
                toggleViews()
                true
            } else {
                false
            }
        }
    }


    // Derives every view's visibility from three inputs. Example: an image field with hasImage
    // true and isCameraMode false gives showImage true and showControls false, so the image,
    // delete, camera and share buttons show and the preview is gone. Pressing the camera button
    // sets isCameraMode, which flips to the preview with capture, add and flash, and calls
    // prepareCamera.
    private fun toggleViews() {
        // Detect PDF
        val isPdf = customField?.isPDFType() == true

        // Only show the image if it's a non-PDF field
        val showImage = hasImage && !isCameraMode && !isPdf
        // A PDF field shows the PDF view whenever it is not in camera mode, even while hasImage is
        // false, for example while its download is still pending.
        val showPdf = isPdf && !isCameraMode

        // Toggle the visibility of the views based on the current mode
        imageView.visibility = if (showImage) View.VISIBLE else View.GONE
        pdfView.visibility = if (showPdf) View.VISIBLE else View.GONE

        // Controls always visible for images or PDF so user can Share/Delete/Replace
        val showControls = !showImage && !showPdf

        // Show control buttons only in camera mode (or if no image/PDF)
        deleteButton.visibility = if (showControls) View.INVISIBLE else View.VISIBLE
        cameraButton.visibility = if (showControls) View.GONE else View.VISIBLE
        shareButton.visibility = if (showControls) View.GONE else View.VISIBLE
        captureButton.visibility = if (showControls) View.VISIBLE else View.GONE
        addButton.visibility = if (showControls) View.VISIBLE else View.GONE
        cameraFlashButton.visibility = if (showControls) View.VISIBLE else View.GONE

        // Hide the camera preview when showing an image or PDF
        cameraView.visibility = if (showImage || showPdf) View.GONE else View.VISIBLE

        // Prepare the camera if needed
        if (showControls) {
            // Called on every toggle that shows the controls, so startCamera's isCameraStarted
            // guard is what stops the setup from repeating.
            prepareCamera()
        }
    }

    // Runs again after each successful upload or download, so customField is replaced with a fresh
    // copy from the database each time. If the id matches no row, customField becomes null and the
    // flags keep their previous values; an SQLException is printed and leaves customField
    // unchanged.
    private fun setupForExistingField() {
        // get CustomField, and:
        // - if part of Hazard: startable = true;     allowEditing = true;
        // - if part of Asset: startable = true;      allowEditing = false;
        // - if part of Job: startable = job.isEditable();  allowEditing = customField.isEditable();
        try {
            val customFieldDao = Daos.get(CustomField::class.java) as CustomFieldDao
            val queryBuilder = customFieldDao.queryBuilder()
            queryBuilder.where().eq("id", existingCustomFieldId)
            queryBuilder.limit(1)

            val preparedQuery = queryBuilder.prepare()
            val results = customFieldDao.query(preparedQuery)
            val field = results.firstOrNull()

            customField = field

            field?.let { cf ->
                if (cf.isJobField) {
                    val prefs = PrefsHelper(context)
                    val jobDao = Daos.get(Job::class.java)
                    // refresh loads the full job row into the object held by the field, so its
                    // state is current before it is checked.
                    jobDao.refresh(cf.job)
                    startable = JobStateChecker.jobIsEditable(cf.job, prefs.getUserPermissions())
                    // Example: a required field on a completed job is locked even when the job is
                    // still editable. read_only and forceReadonly lock it the same way, and a job
                    // that is not editable locks everything.
                    val editingTheCompletedJob = cf.required && cf.job.isCompleted()
                    allowEditing = startable && !(cf.read_only || editingTheCompletedJob || forceReadonly)
                } else if (cf.isHazardField) {
                    val hazardDao = Daos.get(Hazard::class.java)
                    hazardDao.refresh(cf.hazard)

                    val jobDao = Daos.get(Job::class.java)
                    jobDao.refresh(cf.hazard.job)

                    startable = true
                    allowEditing = true
                } else if (cf.isAssetField) {
                    val assetDao = Daos.get(Asset::class.java)
                    assetDao.refresh(cf.asset)

                    val jobDao = Daos.get(Job::class.java)
                    jobDao.refresh(cf.asset.job)

                    startable = true
                    allowEditing = false
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    // Without a positive source id, customField stays as it was, normally null, and the field is
    // then found only through customFieldAttachmentId in the upload directory.
    private fun setupForNewField() {
        // always allow editing a new field from the job:
        allowEditing = true
        if (newCustomFieldSourceId > 0) {
            // it's possible to add new custom fields to the job screen. they won't yet exist on VWork, so
            // newCustomFieldSourceId will be the real custom field ID in the job:
            try {
                customField =  Daos.get(CustomField::class.java).queryForId(newCustomFieldSourceId)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
    }

    // The preference is the single source of the flash mode: it is copied to the preview here and
    // the matching icon is set. Modes other than the three listed leave the icon as it was.
    private fun updateCameraButton() {
        cameraView.flash = PrefsHelper(context).cameraFlashMode
        when (cameraView.flash) {
            Flash.AUTO -> Util.setImageButtonEnabled(context, allowEditing, cameraFlashButton, resources.getDrawable(R.drawable.camera_flash_auto))
            Flash.ON -> Util.setImageButtonEnabled(context, allowEditing, cameraFlashButton, resources.getDrawable(R.drawable.camera_flash_on))
            Flash.OFF -> Util.setImageButtonEnabled(context, allowEditing, cameraFlashButton, resources.getDrawable(R.drawable.camera_flash_off))
            else -> {}
        }
    }

    // Returns true when something is shown or a download has been queued, so hasImage stays true
    // while the file is fetched; the receiver calls this again when the download finishes. Returns
    // false when the fragment is detached, the field is missing, or there is no local file and
    // nothing to download.
    private fun loadImageForExistingField(): Boolean {
        if (!isAdded) {
            VWLog.w(TAG, "Attempted to load image for field, but fragment is not attached.")
            return false
        }

        val cf = customField
        if (cf == null) {
            Toast.makeText(context, getString(R.string.image_editor_not_available), Toast.LENGTH_SHORT).show()
            return false
        }

        // handle PDFs
        if (cf.isPDFType() && (cf.attachment_id != null || cf.attachment_id_local != null)) {
            progressBar.visibility = View.VISIBLE
            progressText.visibility = View.VISIBLE

            val manager = CustomFieldFileManager()
            val pdfFile = manager.getFileForWriting(cf, "vworkfile.pdf")

            if (pdfFile != null && pdfFile.exists()) {
                openFile()
                return true
            } else if (cf.attachment_id != null) {
                VWLog.i(TAG, "FieldEditor: Creating downloadIntent; field: $cf")
                // PDFDownloadWorker is given the server attachment id under "url" and the target
                // file under "path"; the receiver reloads on its success broadcast.
                val inputData = workDataOf(
                    "url" to cf.attachment_id,
                    "path" to pdfFile.absolutePath
                )
                val downloadPdfRequest = OneTimeWorkRequestBuilder<PDFDownloadWorker>()
                    .setInputData(inputData)
                    .build()
                WorkManager.getInstance(requireContext()).enqueue(downloadPdfRequest)
                return true
            }

            return false
        }


        val manager = CustomFieldFileManager()
        val image = manager.getImageIfExists(cf)
        val thumbnail = manager.getThumbnailIfExists(cf)

        // The full image wins over the thumbnail. With only a thumbnail, the thumbnail is shown at
        // once and ImageDownloadWorker is queued to fetch the "large" size into the field's file
        // path.
        if (image != null) {
            val drawable = Drawable.createFromPath(image.toString())
            imageView.setImageDrawable(drawable)
            attacher?.update()
            return true // we are done loading the image
        } else if (thumbnail != null) {
            VWLog.i(TAG, "ImageFieldEditor: Creating downloadIntent; field: $cf")
            val file = manager.getFileForWriting(cf, "large")
            val path = file!!.absolutePath
            val inputData: Data = workDataOf(
                "attachment_id" to cf.attachment_id,
                "size" to "large",
                "path" to path
            )

            val downloadIntent = OneTimeWorkRequestBuilder<ImageDownloadWorker>().setInputData(inputData).build()
            WorkManager.getInstance(requireContext()).enqueue(downloadIntent)

            // set the temporary thumbnail image on the image view:
            val drawable = Drawable.createFromPath(thumbnail.toString())
            imageView.setImageDrawable(drawable)
            attacher?.update()
            return true // we are done loading the image
        }

        // no image available, so return that it has not been completed
        return false
    }

    // Finds files for a new field either through customField or, failing that, under the upload
    // directory: for attachment id abc the paths are abc/large.jpg and abc/thumb.jpg. The large
    // file is preferred, either one counts as having an image, and nothing is downloaded.
    private fun loadImageForNewField(): Boolean {
        val manager = CustomFieldFileManager()
        var image: File? = null
        var thumbnail: File? = null
        if (customField != null) {
            image = manager.getImageIfExists(customField)
            thumbnail = manager.getThumbnailIfExists(customField)
        } else if (customFieldAttachmentId != null) {
            // this image is being uploaded in the upload dir:
            val base = File(manager.uploadDirectory, customFieldAttachmentId)
            image = File(base, "large.jpg")
            thumbnail = File(base, "thumb.jpg")
        }

        if (image != null && image.exists()) {
            // show the full image
            val drawable = Drawable.createFromPath(image.toString())
            imageView.setImageDrawable(drawable)
            attacher?.update()
            return true
        } else if (thumbnail != null && thumbnail.exists()) {
            // set the temporary thumbnail image on the image view:
            val drawable = Drawable.createFromPath(thumbnail.toString())
            imageView.setImageDrawable(drawable)
            attacher?.update()
            return true
        }
        return false
    }


    // Reapplies the visibility every time the fragment starts, which also prepares the camera if
    // the controls are showing.
    override fun onStart() {
        super.onStart()
        toggleViews()
    }

    // When permission is missing, the camera starts later from onRequestPermissionsResult with
    // CAMERA_PERMISSIONS_CODE if the user grants it.
    private fun prepareCamera() {
        if (cameraPermissionsGranted()) {
            startCamera()
        } else {
            // camera permission request
            requestPermissions(CAMERA_PERMISSIONS, CAMERA_PERMISSIONS_CODE)
        }
    }

    // A new Listener is attached for each capture, and only onPictureTaken does work: it saves the
    // photo to the manager's temp file and hands that path to ProcessImageService.
    private inner class Listener : CameraListener() {
        override fun onPictureTaken(result: PictureResult) {
            // A Picture was taken!
            super.onPictureTaken(result)
            val manager = CustomFieldFileManager()
            val photo: File = manager.tempPhotoFile

            //if (full resolution mode enable then scale the picture accordingly otherwise just save the picture)
            var outputHeight = result.size.height
            var outputWidth = result.size.width
            // Unless full-size attachments are on, the longer side is capped at 1024 and the ratio
            // is kept. Example: 4000x3000 is landscape, ratio 1024/4000 = 0.256, output 1024x768;
            // 3000x4000 gives 768x1024; 800x600 is left as is.
            val maxSize = 1024
            val isLandscape = outputWidth > outputHeight
            if (!PrefsHelper(context).isFullSizeAttachmentsEnabled) {
                if (isLandscape && outputWidth > maxSize) {
                    val ratio = maxSize.toFloat() / result.size.width.toFloat()
                    outputHeight = (result.size.height * ratio).toInt()
                    outputWidth = maxSize
                } else if (outputHeight > maxSize) {
                    val ratio = maxSize.toFloat() / result.size.height.toFloat()
                    outputWidth = (result.size.width * ratio).toInt()
                    outputHeight = maxSize
                }
            }

            // toBitmap decodes asynchronously and calls back with the bitmap, which is written as
            // JPEG at quality 90 into the temp file that the processing call below reads.
            result.toBitmap(outputWidth, outputHeight) {
                    bitmap: Bitmap? -> try {
                FileOutputStream(photo.path).use { out ->
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    out.flush()
                }

                // Re-registers the receiver right before processing so the ProcessImageService
                // success or failure broadcast reaches this fragment.
                setupReceiver()
                val cf = customField
                if (cf != null) {
                    cf.attachment_type = "image/jpeg"
                    // NOTE: if we don't do the following, then issuing new image captures in some instances won't result an image change:
                    cf.attachment_id_local = (0..Long.MAX_VALUE).random()
                    Daos.get(CustomField::class.java).update(cf)
                }

                // Existing fields get processAndCreateUpdate with the field itself, while new
                // fields only have the image processed into their attachment id's destination; a
                // success broadcast then refreshes the view or finishes.
                if (existingCustomFieldId > 0) {
                    val destination = DestinationBuilder.forExistingCustomField(customField, context)
                    ProcessImageService.processAndCreateUpdate(context, "camera", manager.tempPhotoFile.absolutePath, destination, "image/jpeg", customField, true)
                } else if (customFieldAttachmentId != null) {
                    val destination = DestinationBuilder.forNewCustomField(customFieldAttachmentId, context)
                    ProcessImageService.process(context, "camera", manager.tempPhotoFile.absolutePath, destination, "image/jpeg", true)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                progressBar.visibility = View.GONE
                progressText.visibility = View.GONE
                captureButton.isEnabled = true
                shareButton.isEnabled = true
                Toast.makeText(context, R.string.image_editor_error_selecting_image, Toast.LENGTH_SHORT).show()
            }
            }
        }

        override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF?>?) {
            super.onZoomChanged(newValue, bounds, fingers)
        }

        override fun onCameraOpened(options: CameraOptions) {
        }
    }

    // Binding CameraView to the view lifecycle owner lets it open and close the camera together
    // with the fragment's view.
    private fun startCamera() {
        if (!isCameraStarted) {
            isCameraStarted = true
            cameraView.setLifecycleOwner(this.viewLifecycleOwner)
            if (allowEditing) {
                captureButton.setEnabled(true)
                captureButton.setOnClickListener {
                    // Taps during an ongoing capture are ignored. Capture and share stay disabled
                    // until a ProcessImageService broadcast, or a failed save, re-enables them.
                    if (!cameraView.isTakingPicture) {
                        progressBar.setVisibility(View.VISIBLE)
                        progressText.setVisibility(View.VISIBLE)
                        captureButton.setEnabled(false)
                        shareButton.setEnabled(false)
                        // Clearing first leaves exactly one Listener attached, so a picture is
                        // saved and processed only once.
                        cameraView.clearCameraListeners()
                        cameraView.addCameraListener(Listener())
                        cameraView.takePicture()
                    }
                }
            }
        }
    }

    // Can be called repeatedly: the reference is always cleared, and unregistering is skipped when
    // the fragment has no context.
    private fun teardownReceiver() {
        if (null != receiver) {
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver!!) }
        }
        receiver = null
    }

    private fun setupReceiver() {
        // Tearing down first keeps a single registration, since this runs at startup and again
        // before every capture and pick.
        teardownReceiver()
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "com.drabelia.android.service.ImageDownloadWorker.download_failed",
                    "com.drabelia.android.service.ProcessImageService.failure" -> {
                        // Broadcasts can arrive after the fragment is detached, when requireView
                        // and the views are no longer usable, so each branch checks isAdded first.
                        if (!isAdded) {
                            VWLog.w(TAG, "Process failed, but fragment is no longer attached.")
                            return
                        }
                        progressBar.setVisibility(View.GONE)
                        progressText.setVisibility(View.GONE)
                        captureButton.setEnabled(true)
                        shareButton.setEnabled(true)
                        Snackbar.make(requireView(), R.string.image_editor_error_selecting_image, Snackbar.LENGTH_LONG).show()
                    }

                    "com.drabelia.android.service.ProcessImageService.success" -> {
                        if (!isAdded) {
                            VWLog.w(TAG, "Process succeeded, but fragment is no longer attached.")
                            return
                        }

                        val filename = intent.getStringExtra("uploadfile")
                        val cf = customField

                        // Only a result whose "uploadfile" name contains the field's id as text
                        // updates the field: the new mime type is stored, the file of the other
                        // kind is deleted, and the activity finishes.
                        if (filename != null && cf != null && filename.contains(cf.id.toString())) {
                            val mimeType = intent.getStringExtra("postprocess_mime_type")
                            cf.attachment_type = mimeType
                            val cfDao = Daos.get(CustomField::class.java)
                            cfDao.update(cf)

                            // Deleting the file of the other type stops the loader from finding a
                            // leftover file of the old kind after a switch between image and PDF.
                            if (mimeType == "application/pdf") {
                                val manager = CustomFieldFileManager()
                                // clean up any previously downloaded image for this field
                                manager.deleteFileForType(cf, "large")
                            } else {
                                val manager = CustomFieldFileManager()
                                // clean up any previously downloaded PDF for this field
                                manager.deleteFileForType(cf, "vworkfile.pdf")
                            }
                            teardownReceiver()
                            // updateAndFinish finishes only after 100 ms, so the code below still
                            // runs first and reloads the field.
                            updateAndFinish()
                        }

                        progressBar.visibility = View.GONE
                        progressText.visibility = View.GONE
                        captureButton.isEnabled = true
                        shareButton.isEnabled = true

                        if (existingCustomFieldId > 0) {
                            // if we are an existing, and the image was posted and processed
                            // fine, then update the fields and show the image

                            setupForExistingField()
                            hasImage = loadImageForExistingField()
                            toggleViews()
                        } else {
                            // if we are a new field, just show the image
                            if (customFieldOrder != -1) {
                                // we are a new custom field: send back the order,
                                // so it can be reported to the job fragment
                                val data = Intent()
                                data.putExtra("custom_field_order", customFieldOrder)
                                activity?.setResult(RESULT_OK, data)
                            }
                            teardownReceiver()
                            activity?.finish()
                        }
                    }

                    "com.drabelia.android.service.PDFDownloadWorker.failure" -> {
                        if (!isAdded) {
                            VWLog.w(TAG, "PDF download failed, but fragment is no longer attached.")
                            return
                        }
                        Snackbar.make(pdfView, R.string.pdf_editor_unable_to_load_pdf, Snackbar.LENGTH_LONG).show()
                        progressBar.visibility = View.GONE
                        progressText.visibility = View.GONE
                    }

                    "com.drabelia.android.service.PDFDownloadWorker.success",
                    "com.drabelia.android.service.ImageDownloadWorker.download_success" -> {
                        if (!isAdded) {
                            VWLog.w(TAG, "Download succeeded, but fragment is no longer attached.")
                            return
                        }

                        progressBar.visibility = View.GONE
                        progressText.visibility = View.GONE
                        captureButton.isEnabled = true
                        shareButton.isEnabled = true

                        if (existingCustomFieldId > 0) {
                            // if we are an existing, and the image was downloaded
                            // fine, then update the fields and show the image
                            setupForExistingField()
                            hasImage = loadImageForExistingField()
                        } else {
                            // if we are a new field, and the image was downloaded fine,
                            // then just show the image
                            setupForNewField()
                            hasImage = loadImageForNewField()
                        }
                        toggleViews()
                    }
                }
            }
        }


        // These six actions match the when branches above; LocalBroadcastManager delivers them
        // only within this app.
        val filter = IntentFilter().apply {
            addAction("com.drabelia.android.service.PDFDownloadWorker.failure")
            addAction("com.drabelia.android.service.PDFDownloadWorker.success")
            addAction("com.drabelia.android.service.ImageDownloadWorker.download_success")
            addAction("com.drabelia.android.service.ImageDownloadWorker.download_failed")
            addAction("com.drabelia.android.service.ProcessImageService.success")
            addAction("com.drabelia.android.service.ProcessImageService.failure")
        }

        receiver?.let { receiver ->
            context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(receiver, filter) }
        }
    }

    // Existing fields are cleared through deleteImage(CustomField). Without a field object the new
    // attachment's directory is removed instead, and with neither, nothing happens.
    private fun showDeleteConfirmationDialog() {
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.image_editor_confirm_delete))
            .setTitle(getString(R.string.image_editor_menu_delete_picture))
            .setPositiveButton(getString(R.string.btn_delete)) { dialog, id ->
                val cf = customField
                if (cf != null) {
                    deleteImage(cf)
                } else {
                    customFieldAttachmentId?.let { deleteImage(it) }
                }
            }
            .setNegativeButton(getString(R.string.btn_do_not_delete)) { dialog, id ->
                // User cancelled the dialog
                dialog.dismiss()
            }
        builder.show()
    }

    // Clears the field's files, pending state and attachment columns, then stores an
    // ImageCustomFieldUpdate with null values. That class is among the tables
    // AutomaticUpdateSender polls, so a row still present at its next check leads to a send-only
    // sync.
    private fun deleteImage(cf: CustomField) {
        // Clean up any stored file(s) for this custom field and clear any pending
        // image-processing state.
        val manager = CustomFieldFileManager()
        manager.deleteAllFiles(cf)
        manager.clearImageFieldPending(cf.id)

        // delete the attachment_id, thereby clearing the image from the job field:
        customField!!.attachment_type = null
        customField!!.attachment_id = null
        customField!!.attachment_id_local = null

        val cfDao = Daos.get(CustomField::class.java)
        cfDao.update(customField)

        // Job fields use the constructor without a hazard; every other field is recorded against
        // cf.hazard.
        val updateIntent = if(cf.isJobField()) {
            ImageCustomFieldUpdate(cf, null, null)
        } else {
            ImageCustomFieldUpdate(cf.hazard, cf, null, null)
        }

        try {
            val icfuDao = Daos.get(ImageCustomFieldUpdate::class.java)
            icfuDao.create(updateIntent)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        imageView.setImageDrawable(null)
        attacher?.update()

        // send an event to the job page to update the field:
        EventBus.getDefault().post(CustomFields.ImageCustomFieldUpdatedEvent(existingCustomFieldId))

        hasImage = false
        toggleViews()
    }

    // Used for new fields with no field object: the preview is cleared, RESULT_OK with the order
    // is set so the caller refreshes, and the attachment's directory is removed with
    // deleteQuietly, which does not throw on failure.
    private fun deleteImage(id: String) {
        imageView.setImageDrawable(null)
        attacher?.update()
        val data = Intent()
        data.putExtra("custom_field_order", customFieldOrder)
        activity?.setResult(RESULT_OK, data)
        val fileDir = CustomFieldFileManager().getNewFieldDestinationDir(id)
        FileUtils.deleteQuietly(fileDir)

        hasImage = false
        toggleViews()
    }

    private fun updateAndFinish() {
        // Handler() binds to the calling thread's looper, the main thread here since
        // LocalBroadcastManager delivers on it. The 100 ms delay lets the receiver finish its
        // current pass before the event is posted and the activity closes.
        val handler = Handler()
        handler.postDelayed({ // send an event to the job page to update the field:
            EventBus.getDefault().post(CustomFields.ImageCustomFieldUpdatedEvent(existingCustomFieldId))
            activity?.finish()
        }, 100)
    }

    // Checks the current permission state rather than grantResults. A granted camera starts the
    // preview, a refused one shows a toast, and a granted gallery permission opens the picker.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 10: camera permission request
        if (requestCode == CAMERA_PERMISSIONS_CODE && cameraPermissionsGranted()) {
            startCamera()
        } else if (requestCode == CAMERA_PERMISSIONS_CODE) {
            Toast.makeText(context, "Camera permission not granted", Toast.LENGTH_SHORT).show()
        } else if (requestCode == GALLERY_PERMISSIONS_CODE && galleryPermissionsGranted()) {
            pickImageFromGallery()
        }
    }

    // The result comes back in onActivityResult under IMAGE_PICK_CODE.
    private fun pickImageFromGallery() {
        //Intent to pick image
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, IMAGE_PICK_CODE)
    }

    // Handles both the ACTION_PICK gallery result and the file picker result; anything cancelled
    // or with another code goes straight to super.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1000: gallery image pick, 1001: files picker
        if (resultCode != RESULT_OK || (requestCode != IMAGE_PICK_CODE && requestCode != FIND_FILE_REQUEST_CODE)) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        if (!isAdded) {
            VWLog.w(TAG, "Activity result received, but fragment is no longer attached.")
            return
        }

        //data?.data is the image gotten from the gallery or file system
        val selectedImageUri = data?.data
        // A result with no uri shows the same error toast as a failed capture and processes
        // nothing.
        if (null == selectedImageUri) {
            Toast.makeText(context, R.string.image_editor_error_selecting_image, Toast.LENGTH_SHORT).show()
            return
        } else {
            setupReceiver()
            val contentResolver = requireContext().contentResolver
            // The provider's mime type picks the path: only "application/pdf" takes the PDF route,
            // and anything else, including a null type, is processed as an image.
            val mimeType = contentResolver.getType(selectedImageUri)
            // so pdfs are with type "application/pdf"
            // jpg type is "image/jpeg
            VWLog.i(TAG, "Mime type %s", mimeType)
            if (mimeType == "application/pdf") {

                // If the query returns no cursor, the size counts as 0 and the PDF passes the
                // check.
                val fileSize = requireContext().contentResolver.query(selectedImageUri, null, null, null, null)?.use { cursor ->
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    cursor.moveToFirst()
                    cursor.getLong(sizeIndex)
                } ?: 0L
                VWLog.e("TAG", "Size: " + fileSize.toString())

                // PDFs of 2,000,000 bytes or more are refused with a toast; for example, 1,999,999
                // bytes is processed and 2,000,000 is not.
                if (fileSize < 2000000) {
                    customField?.let { cf ->
                        cf.attachment_id_local = (0..Long.MAX_VALUE).random()
                        Daos.get(CustomField::class.java).update(cf)
                    }
                    if (existingCustomFieldId > 0) {
                        val destination = DestinationBuilder.forExistingPDFCustomField(customField, context)
                        ProcessImageService.processAndCreateUpdate(context, "gallery", selectedImageUri.toString(), destination, mimeType, customField, false)
                    } else if (customFieldAttachmentId != null) {
                        val destination = DestinationBuilder.forNewPDFCustomField(customFieldAttachmentId, context)
                        ProcessImageService.process(context, "gallery", selectedImageUri.toString(), destination, mimeType, false)
                    }
                } else {
                    Toast.makeText(context, R.string.camera_error_pdf_file_size, Toast.LENGTH_SHORT).show()
                }
            } else {
                customField?.let { cf ->
                    cf.attachment_id_local = (0..Long.MAX_VALUE).random()
                    Daos.get(CustomField::class.java).update(cf)
                }
                if (existingCustomFieldId > 0) {
                    val destination = DestinationBuilder.forExistingCustomField(customField, context)
                    ProcessImageService.processAndCreateUpdate(context, "gallery", selectedImageUri.toString(), destination, mimeType, customField, false)
                } else if (customFieldAttachmentId != null) {
                    val destination = DestinationBuilder.forNewCustomField(customFieldAttachmentId, context)
                    ProcessImageService.process(context, "gallery", selectedImageUri.toString(), destination, mimeType, false)
                }
            }
        }
        // Reached only for accepted results; super is still called after they are handled.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Falls back to the application context when the fragment has no context, so the check still
    // works while detached.
    private fun cameraPermissionsGranted(): Boolean {
        for (permission in CAMERA_PERMISSIONS) {
            val appContext = context?.applicationContext ?: App.get().applicationContext
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun galleryPermissionsGranted(): Boolean {
        for (permission in GALLERY_PERMISSIONS) {
            val appContext = context?.applicationContext ?: App.get().applicationContext
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    // Same handling as an image picked from the gallery in onActivityResult, but for the system
    // photo picker's uri.
    private fun handlePickedMediaUri(uri: Uri) {
        if (!isAdded) {
            VWLog.w(TAG, "Media picked, but fragment is no longer attached.")
            return
        }

        setupReceiver()
        val mimeType = requireContext().contentResolver.getType(uri)

        customField?.let { cf ->
            cf.attachment_id_local = (0..Long.MAX_VALUE).random()
            Daos.get(CustomField::class.java).update(cf)
        }

        if (existingCustomFieldId > 0) {
            val destination = DestinationBuilder.forExistingCustomField(customField, context)
            ProcessImageService.processAndCreateUpdate(context, "gallery", uri.toString(), destination, mimeType, customField, false)
        } else if (customFieldAttachmentId != null) {
            val destination = DestinationBuilder.forNewCustomField(customFieldAttachmentId, context)
            ProcessImageService.process(context, "gallery", uri.toString(), destination, mimeType, false)
        }
    }

    private fun newGalleryPermissionsGranted(): Boolean {
        return true
    }



    private fun handlePickedDocumentUri(uri: Uri) {
        if (!isAdded) {
            VWLog.w(TAG, "Document picked, but fragment is no longer attached.")
            return
        }

        setupReceiver()

        // Persist read permission
        try {
            requireContext().contentResolver.takePersistableUriPermission(
                uri,
                android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (_: SecurityException) {
            // Some providers don't support persistable permissions; ignore.
        }

        val contentResolver = requireContext().contentResolver
        val mimeType = contentResolver.getType(uri)

        if (mimeType == "application/pdf") {

            // size check (uses OpenableColumns)
            contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                // Unlike onActivityResult, a missing size column or an empty cursor skips the
                // check; otherwise the same 2,000,000-byte limit applies, and return leaves the
                // whole method, so nothing is processed.
                if (sizeIndex >= 0 && cursor.moveToFirst()) {
                    val fileSize = cursor.getLong(sizeIndex)
                    if (fileSize >= 2000000) {
                        Toast.makeText(context, R.string.camera_error_pdf_file_size, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }

            customField?.let { cf ->
                cf.attachment_id_local = (0..Long.MAX_VALUE).random()
                Daos.get(CustomField::class.java).update(cf)
            }

            if (existingCustomFieldId > 0) {
                val destination = DestinationBuilder.forExistingPDFCustomField(customField, context)
                ProcessImageService.processAndCreateUpdate(
                    context, "gallery", uri.toString(), destination, mimeType, customField, false
                )
            } else if (customFieldAttachmentId != null) {
                val destination = DestinationBuilder.forNewPDFCustomField(customFieldAttachmentId, context)
                ProcessImageService.process(
                    context, "gallery", uri.toString(), destination, mimeType, false
                )
            }

        } else {
            customField?.let { cf ->
                cf.attachment_id_local = (0..Long.MAX_VALUE).random()
                Daos.get(CustomField::class.java).update(cf)
            }

            if (existingCustomFieldId > 0) {
                val destination = DestinationBuilder.forExistingCustomField(customField, context)
                ProcessImageService.processAndCreateUpdate(
                    context, "gallery", uri.toString(), destination, mimeType, customField, false
                )
            } else if (customFieldAttachmentId != null) {
                val destination = DestinationBuilder.forNewCustomField(customFieldAttachmentId, context)
                ProcessImageService.process(
                    context, "gallery", uri.toString(), destination, mimeType, false
                )
            }
        }
    }



    // Requires customField to be non-null; when the PDF is not on disk yet, it only hides the
    // progress indicators.
    fun openFile() {
        if (!isAdded) {
            VWLog.w(TAG, "Attempted to open PDF, but fragment is no longer attached.")
            return
        }

        val manager = CustomFieldFileManager()
        val cf = customField!!

        val pdfFile = manager.getFileForWriting(cf, "vworkfile.pdf")
        if (pdfFile != null && pdfFile.exists()) {
            openFile(pdfFile)
        } else {
            VWLog.i(TAG, "Cannot find file: ${cf.attachment_id}")
            progressBar.visibility = View.GONE
            progressText.visibility = View.GONE
        }
    }

    // Opens at the first page with vertical scrolling, double-tap zoom and no password; progress
    // is hidden whether loading succeeds or throws.
    fun openFile(file: File) {
        if (!isAdded) {
            VWLog.w(TAG, "Attempted to open PDF file, but fragment is no longer attached.")
            return
        }

        try {
            pdfView.fromFile(file)
                .password(null)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .load()

            progressBar.visibility = View.GONE
            progressText.visibility = View.GONE
        } catch (e: Exception) {
            VWLog.e(TAG, "Error loading PDF: ${e.message}", e)
            progressBar.visibility = View.GONE
            progressText.visibility = View.GONE
        }
    }

    // Releases the PDF view, stops broadcasts from reaching a fragment without views, and drops
    // the shared attacher.
    override fun onDestroyView() {
        super.onDestroyView()

        try {
            pdfView.recycle()
        } catch (e: Exception) {
            VWLog.e(TAG, "Error recycling PDF view: ${e.message}", e)
        }
        teardownReceiver()
        attacher?.cleanup()
        attacher = null
    }

    // Arguments are empty; the host sets the public fields directly instead, as CameraActivity
    // does from its Intent extras.
    companion object {
        @JvmStatic
        fun newInstance(): CameraFragment {
            return CameraFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
