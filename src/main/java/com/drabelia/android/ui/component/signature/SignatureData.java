/*
 * Records a signature as strokes of points and turns those strokes into Android Path objects or
 * SVG path strings, scaling each point by a target width and height. A drawing surface calls
 * addPath at the start of each stroke and then addPointToCurrentPath for each point; the points go
 * into the list that addPath created last. getPaths and getSvgPaths walk the strokes the same way,
 * so both outputs follow the same curve. The signer name, signing time and skip details travel
 * with the strokes through the Parcelable methods, which must read fields in the same order they
 * write them.
 */
package com.drabelia.android.ui.component.signature;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SignatureData implements Parcelable {

    public List<List<NormalizedPoint>> getPointLists() {
        return pointLists;
    }

    public Date getSkippedAt() {
        return skipped_at;
    }

    public void setSkippedAt(Date skipped_at) {
        this.skipped_at = skipped_at;
    }

    public Long getSkippedByUserId() {
        return skipped_by_user_id;
    }

    public void setSkippedByUserId(Long skipped_by_user_id) {
        this.skipped_by_user_id = skipped_by_user_id;
    }

    /**
     * One inner list per stroke, in drawing order. It stays null until the first addPath, and both
     * render methods treat null as having no strokes.
     */
    private List<List<NormalizedPoint>> pointLists;
    /**
     * Points of the stroke being drawn now. It is transient, so Gson leaves it out, and it is not
     * parcelled either, so any restored copy has it null until addPath runs again.
     */
    private transient List<NormalizedPoint> currentList;

    private String signed_by;
    private Date skipped_at;
    private Long skipped_by_user_id;

    private Date signed_at;

    public SignatureData() {

    }

    /**
     * addPath must be called first, because currentList starts out null.
     */
    public void addPointToCurrentPath(float x, float y){
        currentList.add(new NormalizedPoint(x, y));
    }

    /**
     * Creates the outer list on first use, then starts a new stroke. The new list is added by
     * reference, so points added later show up in pointLists without any copying.
     */
    public void addPath() {
        if (pointLists == null){
            pointLists = new LinkedList<>();
        }
        currentList = new LinkedList<>();
        pointLists.add(currentList);
    }

    /**
     * Returns one Path per stroke, or an empty list when there are no strokes. For scaled points
     * (0,0), (10,0), (10,10) the walk gives moveTo(0,0), quadTo(0,0,5,0), lineTo(10,10). A stroke
     * with one point gives only a moveTo, and an empty stroke gives an empty Path.
     */
    public List<Path> getPaths(int width, int height) {
        if(pointLists == null)
            return new LinkedList<>();
        List<Path> ret = new LinkedList<>();
        for(List<NormalizedPoint> points : pointLists){
            int size = points.size();
            float lastX = 0, lastY = 0;
            int index = 0;
            Path p = new Path();
            for(NormalizedPoint point : points){
                // Coordinates are multiplied by the target size, so an x of 0.5 on a width of 200
                // becomes 100.
                float x = (float)(point.x * width), y = (float)(point.y * height);
                if (index == 0){
                    p.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                }else if (index == size - 1) {
                    p.lineTo(x, y);
                }else{
                    // The curve uses the previous point as its control and ends at the midpoint
                    // between the previous and current points, so each curve starts where the one
                    // before it ended.
                    float cx = (x + lastX) / 2;
                    float cy = (y + lastY) / 2;
                    p.quadTo(lastX, lastY, cx, cy);
                    lastX = x;
                    lastY = y;
                }
                index++;
            }
            ret.add(p);
        }
        return ret;
    }

    /**
     * Walks the strokes the same way as getPaths but writes each one as an SVG path element
     * string: M for the first point, Q with control and midpoint for inner points, and T to the
     * last point.
     */
    public List<String> getSvgPaths(int width, int height) {
        List<String> ret = new LinkedList<>();
        if (pointLists == null)
            return ret;
        for (List<NormalizedPoint> points : pointLists) {
            int size = points.size();
            float lastX = 0, lastY = 0;
            int index = 0;
            StringBuilder sb = new StringBuilder();
            sb.append("<path d=\"");
            for (NormalizedPoint point : points) {
                float x = (float) (point.x * width), y = (float) (point.y * height);
                if (index == 0) {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is; without it, %f would follow local number formatting.
                    sb.append(String.format(Locale.US, "M%f %f", x, y));
                    lastX = x;
                    lastY = y;
                } else if (index == size - 1) {
                    sb.append(String.format(Locale.US, " T%f %f", x, y));
                } else {
                    float cx = (x + lastX) / 2;
                    float cy = (y + lastY) / 2;
                    sb.append(String.format(Locale.US, " Q%f,%f %f,%f", lastX, lastY, cx, cy));
                    lastX = x;
                    lastY = y;
                }
                index++;
            }
            sb.append("\" />");
            ret.add(sb.toString());
        }
        return ret;
    }

    public String getSignedBy() {
        return signed_by;
    }

    public void setSignedBy(String by){
        this.signed_by = by;
    }

    public Date getSignedAt() {
        return signed_at;
    }

    public void setSignedAt(Date date) {
        this.signed_at = date;
    }

    public static final Creator<SignatureData> CREATOR = new Creator<SignatureData>() {
        @Override
        public SignatureData createFromParcel(Parcel in) {
            return new SignatureData(in);
        }

        @Override
        public SignatureData[] newArray(int size) {
            return new SignatureData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(pointLists);
        dest.writeString(signed_by);
        // -1 marks a null date, and the Parcel constructor turns it back into null.
        dest.writeLong(signed_at == null ? -1 : signed_at.getTime());
        // writeValue can carry the null case of the boxed id, which writeLong could not.
        dest.writeValue(skipped_by_user_id);
        dest.writeLong(skipped_at == null ? -1 : skipped_at.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Points are read into a new list
     * using NormalizedPoint's class loader.
     */
    protected SignatureData(Parcel in) {
        pointLists = new LinkedList<>();
        in.readList(pointLists, NormalizedPoint.class.getClassLoader());
        signed_by = in.readString();
        long signedat = in.readLong();
        signed_at = signedat == -1 ? null : new Date(signedat);
        skipped_by_user_id = (Long) in.readValue(Long.class.getClassLoader());
        long skipped = in.readLong();
        skipped_at = skipped == -1 ? null : new Date(skipped);
    }
}
