/*
 * Holds the four corner points of a quadrilateral. It can shift the corners together, write them
 * to and read them from Android Parcels, and pack each corner into a single long in fixed-point
 * form. The point constructor and the setters keep the caller's PointF references, while the copy
 * constructor builds fresh points. offset edits those points in place, so anyone holding the same
 * PointF sees the move. Parceling writes and reads the corners in the order top-left, top-right,
 * bottom-left, bottom-right, and both sides must keep that order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Quad2 implements Parcelable {
    /**
     * Rebuilds a Quad2 through the Parcel constructor, which reads the corners in the same order
     * writeToParcel writes them.
     */
    public static final Creator<Quad2> CREATOR;
    private static final String TAG = "Quad2(Renderer)";
    private PointF bottomLeft;
    private PointF bottomRight;
    private PointF topLeft;
    private PointF topRight;

    static {
        CREATOR = new Creator<Quad2>() {
            public Quad2 createFromParcel(Parcel parcel) {
                return new Quad2(parcel);
            }
            public Quad2[] newArray(int size) {
                return new Quad2[size];
            }
        };
    }

    public Quad2(Quad2 other) {
        // Copies the coordinates into new PointF objects, so a later offset on either quad leaves
        // the other unchanged; a null other or a null corner throws here.
        this(new PointF(other.getTopLeft().x, other.getTopLeft().y), new PointF(other.getTopRight().x, other.getTopRight().y), new PointF(other.getBottomLeft().x, other.getBottomLeft().y), new PointF(other.getBottomRight().x, other.getBottomRight().y));
    }

    /**
     * Stores the given points themselves, not copies.
     */
    public Quad2(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    public Quad2(Parcel in) {
        this.topLeft = (PointF) in.readParcelable(PointF.class.getClassLoader());
        this.topRight = (PointF) in.readParcelable(PointF.class.getClassLoader());
        this.bottomLeft = (PointF) in.readParcelable(PointF.class.getClassLoader());
        this.bottomRight = (PointF) in.readParcelable(PointF.class.getClassLoader());
    }

    // Packs x into the low and y into the high 32 bits; each keeps 30 bits of magnitude, bit 30 marks a negative value.
    private long getMergeResult(PointF p) {
        try {
            // Scaling by 100000 keeps five decimal places. For example, x = -1.25 gives -125000,
            // whose magnitude fits in 30 bits, so the low word is 125000 with bit 30 set. Scaled
            // magnitudes above 1073741823, roughly 10737.4 before scaling, lose their high bits to
            // the mask.
            int x = (int) (p.x * 100000.0f);
            long low = x < 0 ? (Math.abs(x) & 1073741823) | 1073741824 : x & 1073741823;
            int y = (int) (p.y * 100000.0f);
            int high = y < 0 ? (Math.abs(y) & 1073741823) | 1073741824 : y & 1073741823;
            // high is widened to long before the shift, and both halves are masked to 31 bits, so
            // neither half sign-extends into the other.
            return ((long) high << 32) | low;
        } catch (Exception e) {
            return 0;
        }
    }

    public int describeContents() {
        return 0;
    }

    public PointF getBottomLeft() {
        return this.bottomLeft;
    }

    public PointF getBottomRight() {
        return this.bottomRight;
    }

    /**
     * Each of the four Range getters packs one corner through getMergeResult.
     */
    public long getButtomLeftRange() {
        return getMergeResult(this.bottomLeft);
    }

    public long getButtomRightRange() {
        return getMergeResult(this.bottomRight);
    }

    public PointF getTopLeft() {
        return this.topLeft;
    }

    public long getTopLeftRange() {
        return getMergeResult(this.topLeft);
    }

    public PointF getTopRight() {
        return this.topRight;
    }

    public long getTopRightRange() {
        return getMergeResult(this.topRight);
    }

    /**
     * Every corner moves by (dx, dy), and the PointF objects are edited rather than replaced.
     */
    public void offset(float dx, float dy) {
        PointF pointF = this.topLeft;
        pointF.x += dx;
        pointF = this.topLeft;
        pointF.y += dy;
        pointF = this.topRight;
        pointF.x += dx;
        pointF = this.topRight;
        pointF.y += dy;
        pointF = this.bottomLeft;
        pointF.x += dx;
        pointF = this.bottomLeft;
        pointF.y += dy;
        pointF = this.bottomRight;
        pointF.x += dx;
        pointF = this.bottomRight;
        pointF.y += dy;
    }

    public void setBottomLeft(PointF bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public void setBottomRight(PointF bottomRight) {
        this.bottomRight = bottomRight;
    }

    public void setTopLeft(PointF topLeft) {
        this.topLeft = topLeft;
    }

    public void setTopRight(PointF topRight) {
        this.topRight = topRight;
    }

    public String toString() {
        // Formats with the default locale, so the decimal separator can differ between devices; a
        // null corner throws.
        return "Quad2: " + String.format(Locale.getDefault(), "tl:(%f,%f),tr:(%f,%f),bl:(%f,%f),br:(%f,%f)", new Object[]{Float.valueOf(this.topLeft.x), Float.valueOf(this.topLeft.y), Float.valueOf(this.topRight.x), Float.valueOf(this.topRight.y), Float.valueOf(this.bottomLeft.x), Float.valueOf(this.bottomLeft.y), Float.valueOf(this.bottomRight.x), Float.valueOf(this.bottomRight.y)});
    }

    /**
     * This order must match the order the Parcel constructor reads in.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.topLeft, flags);
        dest.writeParcelable(this.topRight, flags);
        dest.writeParcelable(this.bottomLeft, flags);
        dest.writeParcelable(this.bottomRight, flags);
    }
}
