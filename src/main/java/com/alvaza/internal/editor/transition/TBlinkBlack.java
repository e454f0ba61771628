package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;

/**
 * Dip-to-black transition: the fade shader run on two groups that never overlap, so the outgoing
 * group fades to black before the incoming one fades in from black.
 */
public class TBlinkBlack extends TCustomShaderBase {

    /**
     * Only for CREATOR, which restores state through readFromParcel.
     */
    private TBlinkBlack() {
    }

    public TBlinkBlack(MGroup g1, MGroup g2) {
        this(g1, g2, 0);
    }

    public TBlinkBlack(MGroup g1, MGroup g2, int duration) {

        super(g1, g2, FILTER_TYPE_T_OVERLAP, duration);

        setOverlap(false);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        return new TBlinkBlack(g1, g2, transitionTime);
    }

    @Override
    public void setOverlap(boolean overlap) {
        // The argument is ignored: overlapping groups would cross-fade instead of dipping to black.
        super.setOverlap(false);
    }

    public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {
        @Override
        public TBlinkBlack createFromParcel(Parcel source) {
            TBlinkBlack black = new TBlinkBlack();
            black.readFromParcel(source);
            return black;
        }

        @Override
        public TBlinkBlack[] newArray(int size) {

            return new TBlinkBlack[size];
        }
    };
}
