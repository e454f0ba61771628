/*
 * A directional shader transition that uses filter type 3 and direction (-1, 0). It also hosts
 * createParam, which TLeft, TUp and TDown use for their own vectors.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;

public class TRight extends TCustomShaderBase {

    private TRight() {
    }

    public TRight(MGroup g1, MGroup g2) {
        this(g1, g2, 0);
    }

    public TRight(MGroup g1, MGroup g2, int duration) {

        super(g1, g2, FILTER_TYPE_T_DIRECTION, createParam(-1, 0), duration);
    }

    /**
     * Wraps the two values in a PointF under the "direction" key; for example, createParam(0, -1)
     * gives the vector that TUp uses.
     */
    public static VisualM.FilterParameters createParam(float row0Value, float row1Value) {
        return new VisualM.FilterParameters().put("direction", new PointF(row0Value, row1Value));
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        // Only the duration is copied; the direction is fixed.
        return new TRight(g1, g2, transitionTime);
    }

    public static final Parcelable.Creator<TRight> CREATOR = new Parcelable.Creator<TRight>() {
        @Override
        public TRight createFromParcel(Parcel source) {
            TRight right = new TRight();
            right.readFromParcel(source);
            return right;
        }

        @Override
        public TRight[] newArray(int size) {

            return new TRight[size];
        }
    };
}
