package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() when the automatic shift-on time has been reached or changed.
 */
public class AutoShiftChangedEvent {
}
