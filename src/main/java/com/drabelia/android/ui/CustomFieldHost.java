package com.drabelia.android.ui;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * A screen that shows editable custom fields (job fields, new-job fields, hazard fields, asset
 * fields). The field views and their dialogs report each edit here, keyed by the field's UUID,
 * and show their dialogs on the host's fragment manager.
 */
public interface CustomFieldHost {

    /**
     * @param signatureData the signature as JSON from the sign-on-glass view, or "" when blank
     */
    void onSignatureFieldEdited(String customFieldUUID, String signedByName, String signatureData);

    void onImageFieldEdited(String customFieldUUID);

    void onCheckboxFieldEdited(String customFieldUUID, boolean checked);

    void onMultiSelectFieldEdited(String customFieldUUID, ArrayList<String> values);

    void onSelectFieldEdited(String customFieldUUID, String selectedValue);

    void onPickListEdited(String customFieldUUID, String selectedValue);

    /**
     * True when the fields are shown read-only because the job is finished.
     */
    boolean isJobCompleted();

    FragmentManager getCustomFieldFragmentManager();
}
