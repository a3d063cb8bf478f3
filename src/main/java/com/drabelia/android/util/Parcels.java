/*
 * Moves nullable boxed numbers, strings, dates, lists, serializables and parcelables through a
 * Parcel as matched writer and reader pairs. Every writer goes through writePresence, which writes
 * the marker and tells the caller whether to write a payload. Every reader goes through
 * readPresence and reads a payload only when the marker says one follows. The class keeps no state
 * besides the two marker constants, so the one ordering rule is that readers mirror their writers'
 * sequence and types.
 */
package com.drabelia.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Null-safe Parcel helpers. Each nullable value is written as a presence byte (1 present, 0 null)
 * followed by the value, so a write and its matching read must stay in the same order. Writers
 * take the value first and the Parcel last.
 */
public class Parcels {

    private static final byte NULL = 0;
    private static final byte PRESENT = 1;

    /**
     * Writes the marker in both cases but returns true only for a non-null value, so on null no
     * payload follows and the reader consumes just the one byte.
     */
    private static boolean writePresence(Object value, Parcel dest) {
        dest.writeByte(value == null ? NULL : PRESENT);
        return value != null;
    }

    /**
     * Any byte other than 1 counts as absent, so 0 and any other byte both read as null.
     */
    private static boolean readPresence(Parcel in) {
        return in.readByte() == PRESENT;
    }

    public static void writeLong(Long value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeLong(value);
        }
    }

    public static Long readLong(Parcel in) {
        return readPresence(in) ? in.readLong() : null;
    }

    public static void writeString(String value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeString(value);
        }
    }

    public static String readString(Parcel in) {
        return readPresence(in) ? in.readString() : null;
    }

    public static void writeInteger(Integer value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeInt(value);
        }
    }

    public static Integer readInteger(Parcel in) {
        return readPresence(in) ? in.readInt() : null;
    }

    public static void writeDouble(Double value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeDouble(value);
        }
    }

    public static Double readDouble(Parcel in) {
        return readPresence(in) ? in.readDouble() : null;
    }

    /**
     * Stored as epoch milliseconds.
     */
    public static void writeDate(Date value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeLong(value.getTime());
        }
    }

    public static Date readDate(Parcel in) {
        return readPresence(in) ? new Date(in.readLong()) : null;
    }

    public static void writeBoolean(Boolean value, Parcel dest) {
        if (writePresence(value, dest)) {
            // The boolean reuses the marker constants, so a non-null false is written as the bytes
            // 1, 0 and a true as 1, 1.
            dest.writeByte(value ? PRESENT : NULL);
        }
    }

    /**
     * A null written value reads back as false, so the result can go straight into a primitive.
     */
    public static boolean readBoolean(Parcel in) {
        // Short-circuiting keeps the second byte unread after a 0 marker, since none was written.
        // For example, bytes 1, 0 read false, and a lone 0 also reads false.
        return readPresence(in) && in.readByte() == PRESENT;
    }

    public static void writeStringList(List<String> value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeStringList(value);
        }
    }

    public static ArrayList<String> readStringList(Parcel in) {
        if (!readPresence(in)) {
            return null;
        }
        // A fresh list is filled, so a list written empty comes back as an empty list, not null.
        ArrayList<String> list = new ArrayList<>();
        in.readStringList(list);
        return list;
    }

    public static void writeSerializable(Serializable value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeSerializable(value);
        }
    }

    public static Serializable readSerializable(Parcel in) {
        return readPresence(in) ? in.readSerializable() : null;
    }

    public static <T extends Parcelable> void writeTypedList(List<T> value, Parcel dest) {
        if (writePresence(value, dest)) {
            dest.writeTypedList(value);
        }
    }

    public static <T> List<T> readTypedList(Parcel in, Parcelable.Creator<T> creator) {
        if (!readPresence(in)) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        in.readTypedList(list, creator);
        return list;
    }

    /**
     * Null entries inside the list are not supported.
     */
    public static void writeLongList(List<Long> value, Parcel dest) {
        if (writePresence(value, dest)) {
            long[] values = new long[value.size()];
            for (int i = 0; i < values.length; i++) {
                // Each element is unboxed into the primitive array that writeLongArray stores
                // behind its length.
                values[i] = value.get(i);
            }
            dest.writeLongArray(values);
        }
    }

    public static ArrayList<Long> readLongArrayList(Parcel in) {
        if (!readPresence(in)) {
            return null;
        }
        // Reads back the length-prefixed array, and the list is presized to that length.
        long[] values = in.createLongArray();
        ArrayList<Long> list = new ArrayList<>(values.length);
        for (long v : values) {
            list.add(v);
        }
        return list;
    }

    public static void writeParcelable(Parcelable value, Parcel dest) {
        if (writePresence(value, dest)) {
            // readParcelable needs a class loader that can find the concrete class named in what
            // writeParcelable wrote.
            dest.writeParcelable(value, 0);
        }
    }

    public static Parcelable readParcelable(Parcel in, ClassLoader loader) {
        return readPresence(in) ? in.readParcelable(loader) : null;
    }
}
