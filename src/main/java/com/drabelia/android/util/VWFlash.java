/*
 * Maps camera flash modes to integer codes and to the camera library's Flash type; fromValue falls
 * back to OFF for unknown codes, and toFlash sends every mode but ON and OFF, TORCH included, to
 * Flash.AUTO.
 */
package com.drabelia.android.util;

import com.otaliastudios.cameraview.controls.Control;
import com.otaliastudios.cameraview.controls.Flash;

public enum VWFlash implements Control {
	OFF(0), ON(1), AUTO(2), TORCH(3);

	static final VWFlash DEFAULT = OFF;

	private int value;

	VWFlash(int value) {
		this.value = value;
	}

	int value() {
		return value;
	}

	static VWFlash fromValue(int value) {
		VWFlash[] list = values();
		for (VWFlash action : list) {
			if (action.value() == value)
				return action;
		}
		return DEFAULT;
	}

	Flash toFlash() {
		if ( this == ON ) {
			return Flash.ON;
		} else if ( this == OFF ) {
			return Flash.OFF;
		} else {
			return Flash.AUTO;
		}
	}

	static VWFlash fromFlash( Flash flash ) {
		if ( flash == Flash.ON ) {
			return ON;
		} else if ( flash == Flash.OFF ) {
			return OFF;
		} else {
			return AUTO;
		}
	}
}
