package enginestub;

import android.graphics.Bitmap;

import com.alvaza.ot.ObjectTrackEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's native object tracker (ObjectTrackEngine's natives in libAlvaZaEffect, not
 * rebuilt): a Robolectric shadow that accepts a start region (left, top, width, height) lying inside
 * the frame and then reports the object where it was, i.e. the same box for each frame; a region
 * outside the frame (or empty) is refused, and a tracker that was not started finds nothing. Nothing
 * in the picture is looked at. Registered in robolectric.properties (instrumentedPackages
 * com.alvaza.ot) for the tests and the start command.
 */
@Implements(value = ObjectTrackEngine.class, isInAndroidSdk = false)
public class ShadowObjectTrackEngine {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    /** The started trackers' boxes by handle. */
    private static final Map<Long, int[]> boxes = new ConcurrentHashMap<>();
    private static volatile int[] lastStart;

    @Resetter
    public static void reset() {
        boxes.clear();
        lastStart = null;
    }

    /** The region (left, top, width, height) the last accepted start was given, or null. */
    public static int[] lastStart() {
        return lastStart;
    }

    @Implementation
    protected static long init(int type) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static void uninit(long handle) {
        boxes.remove(handle);
    }

    @Implementation
    protected static int startTrack(long handle, Bitmap original, int[] roi) {
        boolean inside = roi[2] > 0 && roi[3] > 0 && roi[0] >= 0 && roi[1] >= 0
                && roi[0] + roi[2] <= original.getWidth() && roi[1] + roi[3] <= original.getHeight();
        if (!inside) {
            boxes.remove(handle);
            return 0;
        }
        boxes.put(handle, roi.clone());
        lastStart = roi.clone();
        return 1;
    }

    @Implementation
    protected static int tracking(long handle, Bitmap original, int[] roi) {
        int[] box = boxes.get(handle);
        if (box == null) {
            return 0;
        }
        System.arraycopy(box, 0, roi, 0, 4);
        return 1;
    }
}
