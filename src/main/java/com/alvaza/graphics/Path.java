package com.alvaza.graphics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A path of the engine's canvas, as android.graphics.Path. nativePtr is the handle the engine knows
 * the path by (engine calls pass it instead of the object).
 */
public class Path extends android.graphics.Path {

    private static final AtomicLong NEXT = new AtomicLong(1);

    public final long nativePtr = NEXT.getAndIncrement();

    public Path() {
        super();
    }

    public Path(Path src) {
        super(src);
    }
}
