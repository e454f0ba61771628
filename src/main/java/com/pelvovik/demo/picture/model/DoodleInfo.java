package com.pelvovik.demo.picture.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke drawn on the picture, with the paint it was drawn with (pen or eraser).
 */
public class DoodleInfo {
    private Path path;
    private Paint paint;

    public DoodleInfo(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public DoodleInfo(DoodleInfo info) {
        this.path = new Path(info.path);
        this.paint = new Paint(info.paint);
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void recycle() {
        path.reset();
    }
}
