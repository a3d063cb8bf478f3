package com.drabelia.android.ui;

import androidx.fragment.app.FragmentManager;

/**
 * The host of the shift panel (ShiftDelegate): it lends its fragment manager for the shift dialogs.
 */
public interface ShiftContainer {
    FragmentManager getContainerFragmentManager();
}
