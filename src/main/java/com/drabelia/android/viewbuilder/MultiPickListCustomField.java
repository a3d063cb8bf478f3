/*
 * Builds a multi-select pick list preview for a custom field and, when the field is editable,
 * opens a MultiPicklistDialogFragment on tap to edit its values. The dialog is shown under a tag
 * derived from the field UUID, which lets buildView find a dialog already open for that field and
 * hand it the current host. updateView later pushes the field's current values into the preview,
 * which it finds by the same UUID tag.
 */
package com.drabelia.android.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.MultiPicklistDialogFragment;
import com.drabelia.android.ui.component.MultiPickListPreview;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

public class MultiPickListCustomField {

    private static final String TAG = "MultiPickListCustomField";

    public static View buildView(CustomFieldBase cf, Context ctx, CustomFieldHost host, boolean readOnly) {
        MultiPickListPreview multiPickListPreview = new MultiPickListPreview(ctx, cf.getLabel());

        multiPickListPreview.setReadOnly(readOnly);
        multiPickListPreview.setValues(cf.getMultipleValues());

        if (!readOnly)
            multiPickListPreview.setOnClickListener(new MultiPickListSelectedListener(cf, ctx, host));

        multiPickListPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The pick list id becomes the view id, so it must parse as an int or
        // NumberFormatException is thrown. With no pick list id, the view keeps its default id.
        if(cf.getPickListId() != null)
            multiPickListPreview.setId(Integer.parseInt(cf.getPickListId()));
        multiPickListPreview.setTag(cf.getUUID());
        // host must be non-null here. A dialog found under this field's tag, such as one restored
        // by the fragment manager, is rewired to the current host.
        MultiPicklistDialogFragment multiPicklistDialogFragment = (MultiPicklistDialogFragment) host.getCustomFieldFragmentManager().findFragmentByTag(tagForField(cf));
        if(multiPicklistDialogFragment != null)
            multiPicklistDialogFragment.setCustomFieldHost(host);

        return multiPickListPreview;
    }

    private static String tagForField(CustomFieldBase customField) {
        return "MULTI_SELECT_EDITOR_FIELD_"+customField.getUUID();
    }

    private static class MultiPickListSelectedListener implements View.OnClickListener {
        private final CustomFieldBase cf;
        private final Context ctx;
        private final CustomFieldHost host;

        public MultiPickListSelectedListener(CustomFieldBase cf, Context ctx, CustomFieldHost host) {
            this.cf = cf;
            this.ctx = ctx;
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The view's context must be an Activity; the keyboard is hidden before the dialog
            // opens.
            Activity activity = (Activity)(v.getContext());
            App.hideSoftKeyboard(activity, activity.getCurrentFocus());

            // reload the stored field before opening the editor
            if(cf instanceof CustomField) {
                try {
                    ((CustomFieldDao) Daos.get(CustomField.class)).refresh((CustomField) cf);
                } catch (SQLException e) {
                    VWLog.i(TAG, e.toString());
                }
            }
            MultiPicklistDialogFragment multiPicklistDialogFragment = MultiPicklistDialogFragment.newInstance(cf);
            multiPicklistDialogFragment.setCustomFieldHost(host);
            multiPicklistDialogFragment.show(host.getCustomFieldFragmentManager(), tagForField(cf));
        }
    }

    /**
     * If v contains no view with the field's UUID tag, nothing happens. Any view found with that
     * tag is assumed to be a MultiPickListPreview and is cast to it.
     */
    public static void updateView(View v, CustomFieldBase cf) {
        final View view = v.findViewWithTag(cf.getUUID());
        if (view != null) {
            VWLog.i(TAG, "Setting values as %s", cf.getMultipleValues());
            ((MultiPickListPreview) view).setValues(cf.getMultipleValues());
            // forceLayout marks the preview to be measured again on the next layout pass.
            view.forceLayout();
        }
    }
}
