/*
 * Owns one native matting handle, created from marshalled options, and runs matting on it either
 * synchronously or as a pooled task. processSync allocates an ARGB_8888 output the size of the
 * input and calls the native process under the object lock. On a non-negative return code it wraps
 * that output in a result. close() frees the handle and zeroes it, so any later processing returns
 * null; finalize calls close as a fallback.
 */
package com.alvaza.matting.internal;

import android.graphics.Bitmap;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.Mattinger;
import com.alvaza.matting.MattingerFactory;
import com.alvaza.matting.tasks.MattingTask;
import com.alvaza.utils.Log;

public class MattingerImpl implements Mattinger {
    private long nativeHandle;

    static {
        // The same conditional library load as MattingBase, so the library is requested before
        // this class makes its first native call.
        try {
            if (!CoreHelper.isLoadLibraryExternal()) {
                System.loadLibrary("AlvaZaEffect");
            }
        } catch (Error error) {

        }
    }

    public MattingerImpl(MattingerFactory.MattingerOption options) {
        nativeHandle = MattingBase.native_mattingInit(options.marshall(), LogUtil.isDebug());
    }

    @Override
    public synchronized void close() {
        // Shares the object lock with the processing block, so the handle cannot be freed while a
        // native process call is using it. Zeroing the handle makes a second close a no-op.
        if (nativeHandle != 0l) MattingBase.native_mattingClose(nativeHandle);
        nativeHandle = 0l;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            this.close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public MattingTask<MattingResult> process(InputImage image) {
        return new MattingTaskBitmap(image, this).execute();
    }

    @Override
    public MattingResult processSync(InputImage image) {
        Log.d("AlvaZa(MattingTask)", "Matting start");
        try {
            Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            int r;
            synchronized (this) {
                // A zero handle is treated as failure code -1 without making a native call.
                r = nativeHandle != 0l ? MattingBase.native_mattingProcess(nativeHandle, image.getBitmap(), out) : -1;
            }
            if (r >= 0) {
                return new MattingResult(out);
            } else {
                // Recycles the unused output so a failed pass does not keep the bitmap's memory.
                out.recycle();
                return null;
            }
        } finally {
            Log.d("AlvaZa(MattingTask)", "Matting end");
        }
    }
}
