/*
 * Defines a blink transition that runs the base shader with filter type 4 and passes a cycle value
 * into the filter parameters. Overlap is turned off at construction and stays off, because
 * setOverlap ignores its argument.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;

public class TBlinkWhite extends TCustomShaderBase {
    /**
     * -1 is used when no cycle is given; the value goes into FilterParameters and clone reuses it.
     */
    private int cycle = -1;

    public TBlinkWhite() {
    }

    public TBlinkWhite(MGroup g1, MGroup g2) {
        this(g1, g2, 0);

    }

    public TBlinkWhite(MGroup g1, MGroup g2, int duration) {
        this(g1, g2, duration, -1);
    }

    public TBlinkWhite(MGroup g1, MGroup g2, int duration, int cycle) {

        super(g1, g2, FILTER_TYPE_T_BLINK, new VisualM.FilterParameters(cycle), duration);
        this.cycle = cycle;

        // Dispatches to the override below, which always passes false to the parent.
        setOverlap(false);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        return new TBlinkWhite(g1, g2, transitionTime, cycle);
    }

    @Override
    public void setOverlap(boolean overlap) {
        super.setOverlap(false);
    }

    public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {
        @Override
        public TBlinkWhite createFromParcel(Parcel source) {
            // Only the parent's readFromParcel runs here, so the cycle field keeps its -1 default.
            TBlinkWhite white = new TBlinkWhite();
            white.readFromParcel(source);
            return white;
        }

        @Override
        public TBlinkWhite[] newArray(int size) {

            return new TBlinkWhite[size];
        }
    };
}
