package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() after comparing the device clock with the server's Date header: correct is
 * false when they differ by more than the allowed offset.
 */
public class DeviceClockEvent {
    private final boolean correct;

    public DeviceClockEvent(boolean correct) {
        this.correct = correct;
    }

    public boolean isCorrect() {
        return correct;
    }
}
