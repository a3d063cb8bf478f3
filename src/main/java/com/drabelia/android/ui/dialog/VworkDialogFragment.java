/*
 * A shared base for the dialog fragments shown here. onCreate applies R.style.DialogTheme before
 * the dialog is built, and onCreateDialog simply passes the call to the parent.
 */
package com.drabelia.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.drabelia.android.R;

public class VworkDialogFragment extends AppCompatDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
