/*
 * A directional shader transition that uses filter type 3 and direction (0, -1) from
 * TRight.createParam. The two-argument constructor uses a duration of 0.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;

public class TUp extends TCustomShaderBase {

    private TUp() {
    }

    public TUp(MGroup g1, MGroup g2) {
        this(g1, g2, 0);
    }

    public TUp(MGroup g1, MGroup g2, int duration) {

        // Sign-flipped from TDown's (0, 1).
        super(g1, g2, FILTER_TYPE_T_DIRECTION, TRight.createParam(0, -1), duration);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        return new TUp(g1, g2, transitionTime);
    }

    public static final Parcelable.Creator<TUp> CREATOR = new Parcelable.Creator<TUp>() {
        @Override
        public TUp createFromParcel(Parcel source) {
            // Restored through the base readFromParcel; this class adds no fields of its own.
            TUp up = new TUp();
            up.readFromParcel(source);
            return up;
        }

        @Override
        public TUp[] newArray(int size) {

            return new TUp[size];
        }
    };
}
