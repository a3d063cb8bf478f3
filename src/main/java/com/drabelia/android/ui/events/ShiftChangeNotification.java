package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() when the worker's shift state has changed.
 */
public class ShiftChangeNotification {
    private final boolean shiftOn;

    public ShiftChangeNotification(boolean shiftOn) {
        this.shiftOn = shiftOn;
    }

    public boolean isShiftOn() {
        return shiftOn;
    }
}
