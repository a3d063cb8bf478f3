/*
 * Dismisses the dialog when its neutral button is clicked; clicks on any other button do nothing.
 */
package com.drabelia.android.ui.dialog;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // Dismiss dialog
                dialog.dismiss();
                break;
        }
    }
}
