package com.alvaza.graphics;

/** A region of the engine's canvas, as android.graphics.Region. */
public class Region extends android.graphics.Region {

    public Region() {
        super();
    }

    public Region(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
