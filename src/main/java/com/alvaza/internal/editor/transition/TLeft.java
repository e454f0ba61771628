/*
 * A directional shader transition that uses filter type 3 and direction (1, 0). It follows the
 * same construction and parcel pattern as TRight, which supplies the parameter helper.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;

public class TLeft extends TCustomShaderBase {

    private TLeft() {
    }

    public TLeft(MGroup g1, MGroup g2) {
        this(g1, g2, 0);
    }

    public TLeft(MGroup g1, MGroup g2, int duration) {

        // Sign-flipped from TRight's (-1, 0).
        super(g1, g2, FILTER_TYPE_T_DIRECTION, TRight.createParam(1, 0), duration);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        // Only the duration is copied; the direction comes from constants.
        return new TLeft(g1, g2, transitionTime);
    }

    public static final Parcelable.Creator<TLeft> CREATOR = new Parcelable.Creator<TLeft>() {
        @Override
        public TLeft createFromParcel(Parcel source) {
            TLeft left = new TLeft();
            left.readFromParcel(source);
            return left;
        }

        @Override
        public TLeft[] newArray(int size) {

            return new TLeft[size];
        }
    };
}
