package com.drabelia.android.util;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.model.NewCustomField;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * A not so simple utility class that helps correctly store and access files that
 * correspond with the various types of {@link CustomFieldBase}. This file manager is
 * also able to access files for non-persisted custom field types. Beware these helpers
 * use the internal storage of the device.
 */
public class CustomFieldFileManager {

    /**
     * Log tag shared by the log calls in this class.
     */
    public static final String TAG = "vwork.CustomFieldFileManager";

    public static final String IMAGE_TYPE_LARGE = "large";
    public static final String IMAGE_TYPE_ORIGINAL ="original";
    public static final String IMAGE_TYPE_THUMB = "thumb";
    public static final String IMAGE_TYPE_PDF = "vworkfile.pdf";
        
    /**
     * Resolves to <filesDir>/files/cf/<field id>/<local attachment id>/<type>, so each attachment
     * gets its own directory and each type a file inside it.
     */
    private static final String FILE_TEMPLATE = "%s/files/cf/%s/%s/%s";
    /**
     * Parent of every per-field directory; deleteUnwantedFields matches its children against field
     * ids.
     */
    private static final String CF_ROOT_DIR_TEMPLATE = "%s/files/cf";
    private static final String TMP_DIR_TEMPLATE = "%s/tmp/";
    private static final String UPLOAD_DIR_TEMPLATE = "%s/files/upload/";

    private Context appContext;
    private File internalStorageDir;
    
    
    /**
     * Resolves the base directory once from the application context, so instances do not hold an
     * activity.
     */
    public CustomFieldFileManager() {
        this.appContext = App.get();
        this.internalStorageDir = appContext.getFilesDir();
    }
    
    public File getRootDir() {
        String file = String.format(CF_ROOT_DIR_TEMPLATE, internalStorageDir.getAbsolutePath());
        return new File(file);
    }
    
    /**
     * Creates the directory on every call so callers can write into it straight away.
     */
    public File getTempDir() {
        String file = String.format(TMP_DIR_TEMPLATE, internalStorageDir.getAbsolutePath());
        File dir = new File(file);
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns the temporary photo file in the first external media directory.
     */
    public File getTempPhotoFile() {
        // Same name on every call, so a new capture overwrites the previous temporary photo.
        return new File(appContext.getExternalMediaDirs()[0], "photo");
    }
    /**
     * Class for aggregating multiple items related to pending image field changes.
     */
    private static class PendingImageResult {
        boolean hasPendingUpdate = false;      // Is there an pending update for image field?
        boolean isPendingDeletion = false;     // Is this a pending deletion of the file?
        File file = null;                      // The current replacement file
    }

    /**
     * Flags the image custom field as having a pending attachment in the local database.
     * @param cfSakerId The custom field id.
     */
    public void tagImageFieldPending(long cfSakerId) {
        // The pending flag is written through a column update rather than by saving the whole
        // object, so other columns of the row are left untouched.
        UpdateBuilder<CustomField,String> cfUpdateBuilder = Daos.getStringId(CustomField.class).updateBuilder();
        try {
            CustomFieldDao customFieldDao = (CustomFieldDao) Daos.get(CustomField.class);
            CustomField customField = customFieldDao.queryForId(cfSakerId);
            Where<CustomField,String> cfWhere= cfUpdateBuilder.where();
            cfWhere.eq("id", cfSakerId);
            cfUpdateBuilder.updateColumnValue("attachment_pending", true);
            customFieldDao.update(cfUpdateBuilder.prepare());

            // refresh the saker customField object so that that customField.attachment_pending reflects what's in the database
            customFieldDao.refresh(customField);
            // Logged after the refresh so the output shows the stored flag value.
            VWLog.i(TAG, "%s", customField);
        } catch (SQLException sqle) {
            // Failures are only printed; callers cannot tell whether the flag was set.
            sqle.printStackTrace();
        }

    }

    /**
     * Clears the image pending flag on the database.
     * @param cfSakerId The custom field id.
     */
    public void clearImageFieldPending(long cfSakerId) {
        UpdateBuilder<CustomField, String> cfUpdateBuilder = Daos.getStringId(CustomField.class).updateBuilder();
        try {
            Where<CustomField, String> cfWhere = cfUpdateBuilder.where();
            cfWhere.eq("id", cfSakerId);
            cfUpdateBuilder.updateColumnValue("attachment_pending", false);
            Daos.getStringId(CustomField.class).update(cfUpdateBuilder.prepare());
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    /**
     * A newer pending replacement or deletion wins over the stored thumbnail; if the pending file
     * is gone, this falls back to the stored one.
     */
    public File getThumbnailIfExists(CustomFieldBase field) {
        // Check for a pending update
        PendingImageResult pendingUpdate = checkPendingImageUpdate(field);
        if (pendingUpdate.hasPendingUpdate) {
            if (pendingUpdate.isPendingDeletion)  // Pending deletion, therefore no image
                return null;
            else if (pendingUpdate != null && pendingUpdate.file != null && pendingUpdate.file.exists())
                return pendingUpdate.file;      // Return the replacement file
        }
        // No pending update for replacement file so just return default behavior:
        File file = buildFileName(field, IMAGE_TYPE_THUMB);
        if(file == null) return null;
        if(file.exists()) return file;
        else return null;
    }

    /**
     * Gets the file containing the thumbnail. If none exists return null.
     */
    public File getPDFThumbnailIfExists(CustomFieldBase field) {
        File file = buildFileName(field, IMAGE_TYPE_THUMB);
        if(file == null) return null;
        if(file.exists()) return file;
        else return null;
    }

    /**
     * Checks for any pending update to the file associated with this image field and
     * returns a PendingImageResult.
     */
    private PendingImageResult checkPendingImageUpdate(CustomFieldBase field) {
        // Fields other than CustomField, including NewCustomField, never have pending updates and
        // get the empty result.
        PendingImageResult pendingResult = new PendingImageResult();
        // Check for a pending update:
        if (field == null || !(field instanceof CustomField))
            return pendingResult;

        CustomField cfSaker = (CustomField) field;
        try {
            QueryBuilder<ImageCustomFieldUpdate, Long> cfPending = Daos.get(ImageCustomFieldUpdate.class)
                    .queryBuilder();
            cfPending.where().eq("cf_id", cfSaker.id);
            // Newest row first, so with the limit only the latest pending change for this field
            // counts.
            cfPending.orderBy("id", false);
            cfPending.limit(1L);

            List<ImageCustomFieldUpdate> pendingList = Daos.get(ImageCustomFieldUpdate.class).query(cfPending.prepare());
            if (pendingList != null && !pendingList.isEmpty()) {
                pendingResult.hasPendingUpdate = true;
                ImageCustomFieldUpdate imageCustomFieldUpdate = pendingList.get(0);
                // A pending row with no file name is a deletion; callers report no image.
                if (imageCustomFieldUpdate.file_name == null) { // Indicates pending deletion
                    pendingResult.isPendingDeletion = true;
                } else {
                    File imageFile = new File(imageCustomFieldUpdate.file_name);
                    // A missing replacement file leaves file null while hasPendingUpdate stays
                    // true, so callers use the stored file.
                    if (imageFile.exists())
                        pendingResult.file = imageFile;
                }
            }
        } catch (SQLException sqle) {
            // Query errors give an empty result, as if nothing were pending.
            VWLog.e(TAG, "Error querying for pending image update: ", sqle);
        }

        return pendingResult;
    }

    /**
     * Returns the file for this media type only if it exists, otherwise null.
     */
    public File getFileIfExists(CustomFieldBase field, String type) {
        File file = buildFileName(field, type);
        if(file == null) return null;
        if(file.exists()) return file;
        else return null;
    }
    
    /**
     * Two levels above the large image, always built from FILE_TEMPLATE, is the field-id
     * directory, so every attachment of the field is removed, and the thumbnail too.
     */
    public void deleteAllFiles(CustomFieldBase field) {
        File file = buildFileName(field, IMAGE_TYPE_LARGE);
        FileUtils.deleteQuietly(file.getParentFile().getParentFile());
        FileUtils.deleteQuietly(buildFileName(field, IMAGE_TYPE_THUMB));
    }
    
    public void deleteFileForType(CustomFieldBase field, String type) {
        File file = buildFileName(field, type);
        FileUtils.deleteQuietly(file);
    }

    /**
     * Only deletes the thumbnail.
     */
    public void deleteThumbnail(CustomFieldBase field) {
        FileUtils.deleteQuietly(buildFileName(field, IMAGE_TYPE_THUMB));
    }

    /**
     * Creates the directory to hold the file and returns the file of that type.
     */
    public File getFileForWriting(CustomFieldBase field, String type) {
        File file = buildFileName(field, type);
        file.getParentFile().mkdirs();
        if (file.getParentFile().isDirectory())
            return file;
        else
            return null;
    }
    
    /**
     * Returns null only for a null field; both branches give a path that may not exist.
     */
    private File buildFileName(CustomFieldBase field, String type) {
        if(field == null) return null;


        boolean isNewCF = (field instanceof NewCustomField);

        // A new field that replaced a template image keeps its thumbnail under the upload
        // directory, keyed by attachment identifier, until the replacement is created.
        if (isNewCF && ((NewCustomField) field).isTemplateImageWasReplaced() && IMAGE_TYPE_THUMB.equals(type)) {
            // thumbnail stored temporarily in the UPLOAD directory until replacement is created
            File tempUploadDir = new File(getUploadDirectory(), field.getAttachmentIdentifier());
            return new File(tempUploadDir, IMAGE_TYPE_THUMB + ".jpg");
        }

        // New fields are stored under the field they were created from, so they share a directory
        // with that field's files.
        String fileName = String.format(FILE_TEMPLATE,
                internalStorageDir.getAbsolutePath(),
                isNewCF ? ((NewCustomField) field).created_from_field : field.getCustomFieldId(),
                field.getAttachmentIdLocal(),
                type);
        return new File(fileName);
    }
    
    /**
     * Gets the image associated with the field if it exists.
     */
    public File getImageIfExists(CustomFieldBase field) {
        // Check for a pending update
        PendingImageResult pendingUpdate = checkPendingImageUpdate(field);
        if (pendingUpdate.hasPendingUpdate) {
            if (pendingUpdate.isPendingDeletion)  // Pending deletion, therefore no image
                return null;
            else if (pendingUpdate != null && pendingUpdate.file != null && pendingUpdate.file.exists())
                return pendingUpdate.file;      // Return the replacement file
        }
        // No pending update for replacement file so just return default behavior:
        File file = buildFileName(field, IMAGE_TYPE_LARGE);
        if(file == null)
            return null;
        if(file.exists())
            return file;
        else
            return null;
    }
    
    /**
     * Empties the photo directory inside tmp but keeps the directory.
     */
    public void deleteTmpFiles() {
        VWLog.i(TAG, "****************************** Cleaning up the tmp file cache");
        File rootDir = getInternalPhotoStorageLocation();
        File[] fileList = rootDir.listFiles();
        if(fileList !=null) {
            for(File file : fileList) {
                FileUtils.deleteQuietly(file);
           }
         }
    }
    
    /**
     * Deletes unwanted fields and their files. However files that are less than 5 days old are
     * not deleted.
     * 
     * @param fieldIds ids of the fields whose files are kept
     */
    public void deleteUnwantedFields(Set<String> fieldIds) {
        // Directory names under the root are field ids and are matched against fieldIds as
        // strings.
        File rootDir = getRootDir();
        File[] fileList = rootDir.listFiles();
        
        if(fileList !=null) {
            for(File file : fileList) {
                VWLog.i(TAG, "****************************** File name is %s, attachment ids is %s", file.getName(), fieldIds);
                VWLog.i(TAG, "****************************** File location is %s", file.getAbsolutePath());
                if (! fieldIds.contains(file.getName())) {
                    // 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms (5 days), which still fits in an
                    // int. The age comes from the directory's own modified time.
                    if (System.currentTimeMillis() - file.lastModified() > 1000 * 60 * 60 * 24 * 5) {
                        FileUtils.deleteQuietly(file);
                        VWLog.i("FILES-DEL-NOW", file.getName());
                    } else {
                        VWLog.i(TAG, "****************************** ~ Not deleting %s", file.getName());
                        VWLog.i("FILES-DEL-LATER", file.getName());
                    }
                } else {
                    VWLog.i(TAG, "****************************** ~ Keeping %s", file.getName());
                    VWLog.i("FILES-KEEP", file.getName());
                }
            }
        }
    }

    /**
     * Returns the upload directory, creating it if it does not exist. It is separate
     * from the regular cf folder.
     */
    public File getUploadDirectory() {
        String file = String.format(UPLOAD_DIR_TEMPLATE, internalStorageDir.getAbsolutePath());
        File dir = new File(file);
        dir.mkdirs();
        return dir;
    }

    /**
     * Gets a directory to store photos.
     */
    public File getInternalPhotoStorageLocation() {
          // Lives under the tmp directory, so deleteTmpFiles clears it.
          File dir = new File(getTempDir(), "drabeLia");
          dir.mkdirs();
          return dir;
    }
    
    /**
     * Names have one-second resolution; two calls in the same second return the same name.
     */
    public static String getUniqueFileName() {
        Date time = new Date();
        // Locale.US keeps the timestamp digits ASCII whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timestamp = dateFormat.format(time);
        return "drabelia" + "_" + timestamp +".jpeg";
    }

    public static String getUniquePDFName() {
        Date time = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timestamp = dateFormat.format(time);
        return "drabelia_" + timestamp +".pdf";
    }

    /**
     * Does not create the directory; only its parent is created.
     */
    public File getNewFieldDestinationDir(String tempId) {
        return new File(getUploadDirectory(), tempId);
    }
}
