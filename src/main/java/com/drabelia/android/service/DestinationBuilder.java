/*
 * Produces the list of output targets for a custom field's image or PDF: each DestinationFormat
 * gives a file path and, for images, a maximum width and height. Paths for existing fields come
 * from CustomFieldFileManager.getFileForWriting. New fields get a subdirectory named after the id
 * under the upload directory, which is created on demand. In each image list exactly one entry
 * sets useAsResult; the PDF lists set it on none.
 */
package com.drabelia.android.service;

import android.content.Context;

import com.drabelia.android.model.CustomField;
import com.drabelia.android.util.CustomFieldFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DestinationBuilder
{

    /**
     * Three targets: a 1024x1024 large image and a 256x256 thumbnail at the file manager's paths,
     * plus a 1200x1800 copy in the upload directory marked as the result. The copy's name joins
     * the field id and the current epoch milliseconds, so id 42 at 123456789 gives
     * 42_123456789.jpg, and calls made in different milliseconds never reuse a name.
     */
    public static ArrayList<DestinationFormat> forExistingCustomField(CustomField customField, Context context)
    {

        ArrayList<DestinationFormat> destinationFormats = new ArrayList<DestinationFormat>(3);

        CustomFieldFileManager customFieldFileManager = new CustomFieldFileManager();
        DestinationFormat fullSize = new DestinationFormat();
        fullSize.fileName = customFieldFileManager.getFileForWriting(customField, "large").getAbsolutePath();
        fullSize.maxX = 1024;
        fullSize.maxY = 1024;


        DestinationFormat thumbNail = new DestinationFormat();
        thumbNail.fileName = customFieldFileManager.getFileForWriting(customField, "thumb").getAbsolutePath();
        thumbNail.maxX = 256;
        thumbNail.maxY = 256;

        DestinationFormat reOrientate = new DestinationFormat();
        reOrientate.fileName = new File(customFieldFileManager.getUploadDirectory(),
                String.format("%s_%d.jpg", customField.getCustomFieldId(), new Date().getTime())).getAbsolutePath();

        reOrientate.maxX = 1200;
        reOrientate.maxY = 1800;
        reOrientate.useAsResult = true;

        destinationFormats.add(fullSize);
        destinationFormats.add(thumbNail);
        destinationFormats.add(reOrientate);


        return destinationFormats;
    }

    /**
     * The PDF target sets no maxX or maxY, so both keep DestinationFormat's defaults; only the
     * thumbnail is bounded to 256x256.
     */
    public static ArrayList<DestinationFormat> forExistingPDFCustomField(CustomField customField, Context context)
    {

        ArrayList<DestinationFormat> destinationFormats = new ArrayList<DestinationFormat>(2);

        CustomFieldFileManager customFieldFileManager = new CustomFieldFileManager();
        DestinationFormat fullSize = new DestinationFormat();
        fullSize.fileName = customFieldFileManager.getFileForWriting(customField, "vworkfile.pdf").getAbsolutePath();

        DestinationFormat thumbNail = new DestinationFormat();
        thumbNail.fileName = customFieldFileManager.getFileForWriting(customField, "thumb").getAbsolutePath();
        thumbNail.maxX = 256;
        thumbNail.maxY = 256;

        destinationFormats.add(fullSize);
        destinationFormats.add(thumbNail);

        return destinationFormats;
    }

    public static ArrayList<DestinationFormat> forNewCustomField(String customFieldId, Context context)
    {
        // list of destination files for converted images
        ArrayList<DestinationFormat> destinationFormats = new ArrayList<DestinationFormat>(2);

        CustomFieldFileManager fileManager = new CustomFieldFileManager();

        DestinationFormat fullSize = new DestinationFormat();
        File destinationFile = new File(fileManager.getUploadDirectory(), customFieldId);
        // Creates the per-field folder before the paths inside it are handed out; mkdirs returns
        // false when the folder already exists, and that result is not checked.
        destinationFile.mkdirs();
        fullSize.fileName = new File(destinationFile, "large.jpg").getAbsolutePath();
        fullSize.maxX = 1024;
        fullSize.maxY = 1024;
        // Here the 1024x1024 image itself is the result, unlike forExistingCustomField, where a
        // separate 1200x1800 copy is.
        fullSize.useAsResult = true;


        DestinationFormat thumbNail = new DestinationFormat();
        thumbNail.fileName = new File(destinationFile, "thumb.jpg").getAbsolutePath();
        thumbNail.maxX = 256;
        thumbNail.maxY = 256;

        destinationFormats.add(fullSize);
        destinationFormats.add(thumbNail);

        return destinationFormats;
    }

    /**
     * Uses the same per-field folder as forNewCustomField, so a new image and a new PDF for the
     * same id write to the same thumb.jpg.
     */
    public static ArrayList<DestinationFormat> forNewPDFCustomField(String customFieldId, Context context)
    {
        // list of destination files for the PDF and its thumbnail
        ArrayList<DestinationFormat> destinationFormats = new ArrayList<DestinationFormat>(2);

        CustomFieldFileManager fileManager = new CustomFieldFileManager();

        DestinationFormat originalPDF = new DestinationFormat();
        File destinationFile = new File(fileManager.getUploadDirectory(), customFieldId);
        destinationFile.mkdirs();
        originalPDF.fileName = new File(destinationFile, "vworkfile.pdf").getAbsolutePath();


        DestinationFormat thumbNail = new DestinationFormat();
        thumbNail.fileName = new File(destinationFile, "thumb.jpg").getAbsolutePath();
        thumbNail.maxX = 256;
        thumbNail.maxY = 256;

        destinationFormats.add(originalPDF);
        destinationFormats.add(thumbNail);

        return destinationFormats;

    }
}
