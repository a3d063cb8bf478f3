package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drabelia.android.databinding.CustomFieldTypeHeaderBinding;
import com.drabelia.android.databinding.CustomFieldTypeHeaderCreateJobBinding;
import com.drabelia.android.model.CustomFieldBase;

/**
 * A section header among the custom fields: the field's label with the expand/collapse arrow
 * (custom_field_section_header_button) that the screens turn, and on the job's screens the badge
 * (badge_textview). The job creator (createJob) uses the variant without the badge.
 */
public class HeaderCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx, boolean createJob) {
        View v;
        if (createJob) {
            CustomFieldTypeHeaderCreateJobBinding binding = CustomFieldTypeHeaderCreateJobBinding.inflate(LayoutInflater.from(ctx));
            binding.customFieldSectionHeaderText.setText(cf.getLabel());
            v = binding.getRoot();
        } else {
            CustomFieldTypeHeaderBinding binding = CustomFieldTypeHeaderBinding.inflate(LayoutInflater.from(ctx));
            binding.customFieldSectionHeaderText.setText(cf.getLabel());
            v = binding.getRoot();
        }
        v.setTag(cf.getUUID());
        return v;
    }
}
