/*
 * A directional shader transition that uses filter type 3 with direction (0, 1), built through
 * TRight.createParam. The public constructors go straight to the base; the private one serves
 * parcel restoration only.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;

public class TDown extends TCustomShaderBase {

    private TDown() {
    }

    public TDown(MGroup g1, MGroup g2) {
        this(g1, g2, 0);
    }

    public TDown(MGroup g1, MGroup g2, int duration) {

        // The direction is (0, 1); TUp uses the sign-flipped (0, -1).
        super(g1, g2, FILTER_TYPE_T_DIRECTION, TRight.createParam(0, 1), duration);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        // The direction is rebuilt from constants, so only the duration needs copying.
        return new TDown(g1, g2, transitionTime);
    }

    public static final Parcelable.Creator<TDown> CREATOR = new Parcelable.Creator<TDown>() {
        @Override
        public TDown createFromParcel(Parcel source) {
            TDown down = new TDown();
            down.readFromParcel(source);
            return down;
        }

        @Override
        public TDown[] newArray(int size) {

            return new TDown[size];
        }
    };
}
