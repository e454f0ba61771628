package com.alvaza.graphics;

/** Paint of the engine's canvas (colour, alpha, style, filters), as android.graphics.Paint. */
public class Paint extends android.graphics.Paint {

    public Paint() {
        super();
    }

    public Paint(int flags) {
        super(flags);
    }

    public Paint(Paint src) {
        super(src);
    }
}
