package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editing screens' thumbnail strip whose items are dragged by a handle bitmap at each end:
 * the strip is one handle wider than the thumbnails on either side.
 */
public class ThumbNailLines extends OSDThumbNailLines {

    public ThumbNailLines(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width (px) of a handle bitmap.
     */
    public int getSelectedBmpWidth() {
        return thumbIconWidth;
    }

    /**
     * Size (px) of the strip for duration ms: the thumbnails plus a handle at each end.
     */
    public int[] computeSize(int duration, int start) {
        int[] size = measureSize(duration, start);
        return new int[]{size[0] + 2 * getSelectedBmpWidth(), size[1]};
    }

    /**
     * Sets the strip to duration ms over the size (px, handles included) the host laid out.
     */
    public void setDurationAndSize(int duration, int[] size) {
        totalDuration = Math.max(100, duration);
        thumbSize[0] = size[0] - 2 * getSelectedBmpWidth();
        thumbSize[1] = size[1];
        updateBounds();
    }

    /**
     * The editor's video whose scenes the strip shows (the cover screen hands it); the thumbnails
     * themselves come from the scene list through the strip's own snapshot loader.
     */
    public com.alvaza.VirtualVideo virtualVideo;

    public void setVirtualVideo(com.alvaza.VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
    }
}
