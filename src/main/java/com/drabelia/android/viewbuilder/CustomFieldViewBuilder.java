/*
 * Picks the view builder for a custom field from its UI type and returns that builder's view
 * unchanged. The field computes its UI type from the uuidChanges set, so the result can depend on
 * that set as well as on cf. A null field or a HIDDEN type yields null, so callers must handle a
 * missing view. Any type without a case here falls through to UnknownCustomFieldViewBuilder.
 * Several read-only variants reuse the editable builder with a read-only flag set.
 */
package com.drabelia.android.viewbuilder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.jobdetail.AssetDetailsActivity;
import com.drabelia.android.util.VWLog;

import java.util.Set;

public class CustomFieldViewBuilder {

    public static View buildView(CustomFieldBase cf,
                                 FragmentActivity context,
                                 Set<String> uuidChanges,
                                 CustomFieldHost host,
                                 Boolean readOnly)
    {
        if(cf == null)
            return null;
        // uuidChanges is handed to the field to decide its UI type, so the same field may get a
        // different builder between calls.
        CustomFieldBase.UiType uiType = cf.getUiType(uuidChanges);
        // Logs the chosen type with its ordinal, plus the field's label and raw type, to trace
        // which branch ran.
        VWLog.i("vwork.CustomFieldViewBuilder", "getUiType()=%s (%d), Name='%s', getType()='%s'", uiType.name(), uiType.ordinal(), cf.getLabel(), cf.getType());
        View fieldView;
        switch(uiType) {
            case HIDDEN: {
                return null;
            }
            case DATE_TIME: {
                fieldView = DateCustomFieldViewBuilder.build(cf, context, /* readOnly */ false);
                break;
            }
            case DATE_TIME_RO: {
                fieldView = DateCustomFieldViewBuilder.build(cf, context, /* readOnly */ true);
                break;
            }
            case IMAGE_PDF: {
                fieldView = ImageCustomFieldViewBuilder.build(cf, context, uiType, /* readonly */ false);
                break;
            }
            case IMAGE: {
                // IMAGE and IMAGE_PDF both pass false, so a tap opens an editable camera screen.
                // IMAGE_RO passes true, which keeps a click listener on plain images but marks the
                // camera screen read-only.
                fieldView = ImageCustomFieldViewBuilder.build(cf, context, uiType, false);
                break;
            }
            case IMAGE_RO: {
                fieldView = (ImageCustomFieldViewBuilder.build(cf, context, uiType, /*readonly*/true));
                break;
            }
            case NUMBER: {
                fieldView = (NumberCustomFieldViewBuilder.build(cf, context));
                break;
            }
            case PICK_LIST: {
                fieldView = PickListCustomField.build(cf, context, host, /*readOnly*/ false);
                break;
            }
            case PICK_LIST_READ_ONLY: {
                fieldView = PickListCustomField.build(cf, context, host, /*readOnly*/ true);
                break;
            }
            case TEXT: {
                fieldView = FreeTextCustomFieldViewBuilder.build(cf, context);
                break;
            }
            case READ_ONLY:
                if (context instanceof AssetDetailsActivity) {
                    // Asset details show read-only fields differently from the job detail screen
                    fieldView = ReadOnlyCustomFieldViewBuilder.build(cf, context, /* readOnly = */ false);
                } else {
                    fieldView = ReadOnlyCustomFieldViewBuilder.build(cf, context, /* readOnly = */ true);
                }
                break;
            case URL:
                fieldView = UrlCustomFieldViewBuilder.build(cf, context);
                break;
            case CURRENCY:
                // Throws IllegalStateException when no currency symbol is set in preferences.
                fieldView = CurrencyCustomFieldViewBuilder.build(cf, context);
                break;
            case CHECKBOX_RO:
                fieldView = CheckBoxCustomFieldViewBuilder.build(cf, context, host, /*readOnly*/ true);
                break;
            case CHECKBOX:
                // The host receives checkbox edits; with a null host the checkbox still works, but
                // edits are not reported.
                fieldView = CheckBoxCustomFieldViewBuilder.build(cf, context, host, /*readOnly*/ false);
                break;
            case HEADER:
                fieldView = HeaderCustomFieldViewBuilder.build(cf, context, /*readOnly*/ false);
                break;
            case HEADER_CREATE_JOB:
                fieldView = HeaderCustomFieldViewBuilder.build(cf, context, /*readOnly*/ true);
                break;
            case MULTI_PICK_LIST:
                // MultiPickListCustomField dereferences host while building, so both multi pick
                // list cases need a non-null host.
                fieldView = MultiPickListCustomField.buildView(cf, context, host, /*readOnly*/ false);
                break;
            case MULTI_PICK_LIST_READ_ONLY:
                fieldView = MultiPickListCustomField.buildView(cf, context, host, /*readonly*/ true);
                break;
            case SIGNATURE:
                fieldView = SignatureCustomField.buildView(cf, context, host);
                break;
            case SIGNATURE_READ_ONLY:
                fieldView = SignatureCustomField.buildView(cf, context, host);
                break;
            case LOCATION:
                // readOnly is unboxed inside the location builder, so it must not be null when a
                // LOCATION field is built.
                fieldView = LocationCustomFieldViewBuilder.build(cf, context, readOnly);
                break;
            default:
                // Unrecognised types still get a view instead of null, so only null input and
                // HIDDEN produce no view.
                fieldView = UnknownCustomFieldViewBuilder.build(cf, context);
        }

        return fieldView;
    }
}
