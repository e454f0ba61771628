/*
 * Wraps a native object tracker. The constructor gets an engine handle, startTrack seeds it with a
 * box on one frame, and tracing follows that box through later frames. Both calls share one
 * four-int array in left, top, width, height order, so tracing starts from the last box set or
 * found, and it returns the same reused Rect each time.
 */
package com.alvaza.ot;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alvaza.matting.internal.MattingBase;

public class ObjectTrackEngine {

    private static native long init(int type);

    private static native void uninit(long handle);

    /**
     * @param handle   引擎句柄
     * @param original 视频帧原始图像
     * @param roi      待跟踪图像区域
     */
    private static native int startTrack(long handle, Bitmap original, int[] roi);

    private static native int tracking(long handle, Bitmap original, int[] roi);

    private long mHandle;

    private static final int Legacy_CSRT = 7;
    private final int[] mROIData = new int[4];
    private final Rect mLastTrack = new Rect();

    static {
        // Runs once per class, so the native methods can be bound before the constructor calls
        // init.
        MattingBase.loadLibrary();
    }

    public ObjectTrackEngine() {
        this.mHandle = ObjectTrackEngine.init(Legacy_CSRT);
    }


    private void recycle() {
        if (mHandle != 0) {
            uninit(mHandle);
            // Zeroing the handle makes a later recycle do nothing, so uninit runs once per handle.
            mHandle = 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }


    /**
     * 开始跟踪
     *
     * @param original 视频帧原始图像
     * @param roi      待跟踪图像区域
     * @return true成功 false失败
     */
    public boolean startTrack(Bitmap original, final Rect roi) {

        mROIData[0] = roi.left;
        mROIData[1] = roi.top;
        mROIData[2] = roi.width();
        mROIData[3] = roi.height();

        return startTrack(mHandle, original, mROIData) >= 1;
    }

    /**
     * 跟踪图像，返回跟踪结果
     *
     * @param original 视频帧原始图像
     * @return 图像跟踪结果, 可能为空(empty)
     */
    public Rect tracing(Bitmap original) {
        mLastTrack.setEmpty();
        // A result above zero counts as a hit; the box is read back out of mROIData and its width
        // and height are turned into right and bottom edges.
        if (tracking(mHandle, original, mROIData) > 0) {
            mLastTrack.set(mROIData[0], mROIData[1],
                    mROIData[0] + mROIData[2], mROIData[1] + mROIData[3]);
        }
        return mLastTrack;
    }

}
