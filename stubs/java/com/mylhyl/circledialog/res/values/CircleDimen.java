package com.mylhyl.circledialog.res.values;

/** Stand-in (CircleDialog library): default dimensions. */
public final class CircleDimen {
    /** Offset of a dialog from the edge it is pinned to, in pixels. */
    public static final int DIALOG_Y_OFFSET = 0;
}
