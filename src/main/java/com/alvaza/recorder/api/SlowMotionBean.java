package com.alvaza.recorder.api;

import android.util.Size;

/** A high-speed (slow motion) recording mode a camera offers: frame rate, video size, and which camera. */
public class SlowMotionBean {
    private final int fps;
    private final Size previewSize;
    private final boolean front;

    public SlowMotionBean(int fps, Size previewSize, boolean front) {
        this.fps = fps;
        this.previewSize = previewSize;
        this.front = front;
    }

    public int getFps() {
        return fps;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public boolean isFront() {
        return front;
    }

    @Override
    public String toString() {
        return "SlowMotionBean{fps=" + fps + ", size=" + previewSize + ", front=" + front + "}";
    }
}
