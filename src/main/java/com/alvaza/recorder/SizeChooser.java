package com.alvaza.recorder;

import android.util.Size;

/**
 * Picks the camera size that best fits a view: the closest aspect ratio (the camera's sizes are
 * landscape, so a portrait view is compared turned), and of those the largest.
 */
public final class SizeChooser {
    private SizeChooser() {
    }

    /**
     * Null when there are no choices.
     */
    public static Size chooseOptimalSize(Size[] choices, int viewWidth, int viewHeight) {
        if (choices == null || choices.length == 0) {
            return null;
        }
        float target = viewWidth > 0 && viewHeight > 0
                ? Math.max(viewWidth, viewHeight) * 1f / Math.min(viewWidth, viewHeight) : 0f;
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : choices) {
            float ratio = Math.max(size.getWidth(), size.getHeight()) * 1f
                    / Math.min(size.getWidth(), size.getHeight());
            float diff = target > 0 ? Math.abs(ratio - target) : 0f;
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && area(size) > area(best))) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }
}
