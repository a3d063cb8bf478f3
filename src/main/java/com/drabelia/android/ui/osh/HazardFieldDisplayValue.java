package com.drabelia.android.ui.osh;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.HazardField;

/**
 * The text a read-only hazard row shows for a field's value. Yes/no fields read as the same words
 * the editor offers (HazardFieldView); text and pick-list values are shown as stored.
 */
public class HazardFieldDisplayValue {

    public static String getForReadOnly(HazardField field) {
        String value = field.value;
        if (value == null) {
            return "";
        }
        if (HazardField.TYPE_BOOLEAN.equals(field.getType())) {
            if (HazardField.VALUE_BOOLEAN_TRUE.equalsIgnoreCase(value)) {
                return App.get().getString(R.string.boolean_yes);
            }
            if (HazardField.VALUE_BOOLEAN_FALSE.equalsIgnoreCase(value)) {
                return App.get().getString(R.string.boolean_no);
            }
        }
        return value;
    }
}
