package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;

/**
 * Cross-fade shader transition: the outgoing group fades out while the incoming one fades in.
 * Whether the two groups overlap in time is left to setOverlap.
 */
public class TOverlap extends TCustomShaderBase {

    /**
     * Only for CREATOR, which restores state through readFromParcel.
     */
    private TOverlap() {
    }

    public TOverlap(MGroup g1, MGroup g2) {
        this(g1, g2, 0);
    }

    public TOverlap(MGroup g1, MGroup g2, int duration) {

        super(g1, g2, FILTER_TYPE_T_OVERLAP, duration);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        return new TOverlap(g1, g2, transitionTime);
    }

    public static final Parcelable.Creator<TOverlap> CREATOR = new Parcelable.Creator<TOverlap>() {
        @Override
        public TOverlap createFromParcel(Parcel source) {
            TOverlap overlap = new TOverlap();
            overlap.readFromParcel(source);
            return overlap;
        }

        @Override
        public TOverlap[] newArray(int size) {

            return new TOverlap[size];
        }
    };
}
