/*
 * Builds a 128dp square thumbnail view for an image or PDF custom field and wires taps to open the
 * camera screen for that field. When CustomFieldFileManager has a thumbnail file, it is shown
 * through a FileProvider URI; otherwise PDFs show a PDF icon and images show an empty state. The
 * click listener copies the field's attachment id, order, kind and source ids when it is created,
 * so refreshOnClickListener must be called to pick up later changes to the field.
 */
package com.drabelia.android.viewbuilder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.ui.CameraActivity;
import com.drabelia.android.ui.ImageFieldEditor;
import com.drabelia.android.ui.component.ImageCustomFieldView;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.VWLog;

import java.io.File;

public class ImageCustomFieldViewBuilder {

    private static final String TAG = "ImageCustomFieldViewBuilder";

    public static View build(CustomFieldBase cf, FragmentActivity ctx, CustomFieldBase.UiType type, boolean forPreview)
    {
        float density = ctx.getResources().getDisplayMetrics().density;
        // At density 2.0 the view is 256 by 256 pixels.
        int dimension = (int) (128 * density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dimension, dimension);
        if(type == CustomFieldBase.UiType.IMAGE_PDF)
        {
            ImageCustomFieldView iv = new ImageCustomFieldView(ctx);
            iv.setLayoutParams(params);
            iv.setTag(cf.getUUID());
            CustomFieldFileManager cffm = new CustomFieldFileManager();
            File thumbnailFile = cffm.getThumbnailIfExists(cf);
            if(thumbnailFile == null)
                iv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.pdf_icon));
            else
                iv.setImageURI(FileProvider.getUriForFile(ctx,
                        "com.drabelia.android.provider", thumbnailFile));

            // For PDFs, preview mode leaves the view with no click listener at all.
            if(!forPreview)
                iv.setOnClickListener(new ImageFieldOnClickListener
                        (cf, ctx, forPreview));

            return iv;
        }
        ImageCustomFieldView iv = new ImageCustomFieldView(ctx);
        iv.setLayoutParams(params);
        VWLog.i(TAG, "Setting tag as %s", cf.getUUID());
        iv.setTag(cf.getUUID());
        CustomFieldFileManager cffm = new CustomFieldFileManager();
        File thumbnailFile = cffm.getThumbnailIfExists(cf);
        if(thumbnailFile == null)
            iv.setEmpty();
        else
            iv.setImageURI(FileProvider.getUriForFile(ctx,
                    "com.drabelia.android.provider", thumbnailFile));

        // For plain images the listener is always attached; forPreview only becomes its read-only
        // flag.
        iv.setOnClickListener(new ImageFieldOnClickListener
                (cf, ctx, forPreview));
        return iv;
    }

    /**
     * Replaces the view's listener with one built from cf's current state. A null view is ignored.
     */
    public static void refreshOnClickListener(ImageCustomFieldView v, CustomFieldBase cf, FragmentActivity ctx, Fragment parentFragment, boolean read_only) {
        if(v == null)
            return;
        v.setOnClickListener(new ImageFieldOnClickListener
                (cf, ctx, read_only));
    }

    /**
     * Opens the camera screen for one field when its thumbnail is tapped, using values captured
     * from the field at construction. mode is 1 for a stored CustomField and 2 for any other field
     * kind.
     */
    private static class ImageFieldOnClickListener implements View.OnClickListener {
        private final String attachmentId;
        final int mode;
        private final FragmentActivity appContext;
        private final int order;
        private final boolean forceReadOnly;
        private final Long existingCustomFieldId;
        private final Long newCustomFieldSourceId;
        private boolean isTwoTapPhotos = true;

        public ImageFieldOnClickListener(CustomFieldBase b, FragmentActivity appContext, boolean forceReadonly) {
            this.attachmentId = b.getAttachmentIdentifier();
            this.mode = (b instanceof CustomField)?1:2;
            // Only a stored CustomField supplies an id; other kinds keep null here.
            this.existingCustomFieldId = (b instanceof CustomField)?(((CustomField)b).id):(null);
            this.appContext = appContext;
            this.order = b.getOrder();
            this.forceReadOnly = forceReadonly;

            isTwoTapPhotos = true;
            if(b instanceof NewCustomField) {
                NewCustomField ncf = (NewCustomField)(b);
                // When the template image was replaced, the source id is dropped, so the camera
                // screen is not given created_from_field.
                if (ncf.isTemplateImageWasReplaced()) {
                    this.newCustomFieldSourceId = null;
                } else {
                    this.newCustomFieldSourceId = ncf.created_from_field;
                }
            } else {
                this.newCustomFieldSourceId = null;
            }
        }

        @Override
        public void onClick(View v) {
            if (isTwoTapPhotos) {
                Intent i = new Intent(appContext, CameraActivity.class);

                // Each ternary mixes Long and int, so it yields a primitive long, with -1 standing
                // for no id.
                i.putExtra(CameraActivity.mExistingCustomFieldId, existingCustomFieldId != null ? existingCustomFieldId : -1);
                i.putExtra(CameraActivity.mNewCustomFieldSourceId, newCustomFieldSourceId != null ? newCustomFieldSourceId : -1);
                i.putExtra(CameraActivity.mCustomFieldAttachmentId, attachmentId);
                i.putExtra(CameraActivity.mForceReadonly, forceReadOnly);
                i.putExtra(CameraActivity.mCustomFieldOrder, order);

                // Stored fields open the camera screen without expecting a result.
                if (mode == 1) { //CustomField
                    if (forceReadOnly && attachmentId.equals("null")) {  // "null" - a weird string returned in getAttachmentIdentifier()
                        // nothing to show for a read-only field without an attachment
                    } else {
                        appContext.startActivity(i);
                    }
                } else { //NewCustomField
                    // Other field kinds start the screen for a result with request code 1178, so
                    // the hosting activity's onActivityResult receives the outcome.
                    appContext.startActivityForResult(i, 1178);
                }
            } else {
                if (!ImageFieldEditor.active) {
                    Intent i = new Intent(appContext, ImageFieldEditor.class);

                    i.putExtra("custom_field_attachment_id", attachmentId);
                    i.putExtra("existing_custom_field_id", existingCustomFieldId);
                    i.putExtra("read_only", forceReadOnly);
                    i.putExtra("custom_field_mode", mode);
                    i.putExtra("custom_field_order", order);
                    i.putExtra("new_custom_field_source_id", newCustomFieldSourceId);

                    if(mode == 1) { //CustomField
                        appContext.startActivity(i);
                    } else { //NewCustomField
                        appContext.startActivityForResult(i, 1178);
                    }
                }
            }
        }
    }
}
