package com.drabelia.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One output file of ProcessImageService: where to write it and the largest size it may have
 * (maxX and maxY are 0 when there is no limit, as for a PDF). The output flagged useAsResult is the
 * file that becomes the field's result.
 */
public class DestinationFormat implements Parcelable {
    public String fileName;
    public int maxX;
    public int maxY;
    public boolean useAsResult;

    public DestinationFormat() {
    }

    protected DestinationFormat(Parcel in) {
        fileName = in.readString();
        maxX = in.readInt();
        maxY = in.readInt();
        useAsResult = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(maxX);
        dest.writeInt(maxY);
        dest.writeByte((byte) (useAsResult ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DestinationFormat> CREATOR = new Creator<DestinationFormat>() {
        @Override
        public DestinationFormat createFromParcel(Parcel in) {
            return new DestinationFormat(in);
        }

        @Override
        public DestinationFormat[] newArray(int size) {
            return new DestinationFormat[size];
        }
    };
}
