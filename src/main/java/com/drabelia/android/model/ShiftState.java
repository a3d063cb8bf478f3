package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * One shift state of the worker from shifts.json: on or off shift since updated_at, and for an
 * off shift with an automatic end, when the worker goes back on (end_at).
 */
public class ShiftState {
    public static Type shiftStateList = new TypeToken<List<ShiftState>>() {
    }.getType();

    @Expose
    public boolean shift_on;

    @Expose
    public Date updated_at;

    @Expose
    public Date end_at;

    @Override
    public String toString() {
        return String.format("[ShiftState on=%b updated_at=%s end_at=%s]", shift_on, updated_at, end_at);
    }
}
