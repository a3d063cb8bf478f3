package com.drabelia.android.ui.component.signature;

import java.io.Serializable;

/**
 * One point of a signature stroke, as a fraction of the drawing's width (x) and height (y).
 * Serializable, so that Parcel.writeList can carry the strokes of a SignatureData.
 */
public class NormalizedPoint implements Serializable {
    public double x;
    public double y;

    public NormalizedPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
