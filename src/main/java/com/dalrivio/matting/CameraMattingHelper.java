/*
 * Turns a camera bitmap into a mask frame and hands it to a MattingCallback. mattingFrame picks
 * the path from the mode set in init. Modes 1 and 2 run Detector matting through matte, either
 * inline or on a pool thread. Other modes pass the bitmap to the segmentation engine and turn its
 * bitmap result back upright. When wait is true, the engine path blocks the caller on waitLock
 * until one of the listener methods sets the done flag.
 */
package com.dalrivio.matting;

import android.graphics.Bitmap;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.matting.Detector;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.dalrivio.lite.demo.matting.analyzer.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

public class CameraMattingHelper extends BaseMattingHelper {
    public Object waitLock = new Object();


    /**
     * Runs on the calling thread. The mask is computed on the upright image and turned back by 360
     * - rotation, e.g. 90 then 270. With rotation 0 the back turn is 360, which still makes a
     * copy, so uprightMask is then recycled.
     */
    public final void matte(Bitmap bitmap, int rotation, MattingCallback callback) {
        Bitmap rotated = rotateBitmap(bitmap, rotation);
        Bitmap uprightMask = Bitmap.createBitmap(rotated.getWidth(), rotated.getHeight(), Bitmap.Config.ARGB_8888);
        Detector.matting(rotated, uprightMask);
        Bitmap drawBitmap = rotateBitmap(uprightMask, 360 - rotation);
        // Only the intermediate bitmaps are recycled, on a pool thread. The input bitmap and the
        // drawBitmap sent to the callback are left alone.
        ThreadPoolUtils.executeEx(() -> {
            if (bitmap != rotated)
                rotated.recycle();
            if (drawBitmap != uprightMask)
                uprightMask.recycle();
        });
        callback.onResult(new ExtraDrawMaskFrame(drawBitmap));
    }


    public void mattingFrame(boolean wait, Bitmap bitmap, final int rotation, MattingCallback callback, int mirror) {
        // A helper that is not ready reports failure at once and never reaches Detector or a null
        // engine.
        if (!initialized) {
            callback.onFailed();
            return;
        }
        if (mode == 1 || mode == 2) {
            if (wait)
                matte(bitmap, rotation, callback);
            else
                ThreadPoolUtils.executeEx(() -> matte(bitmap, rotation, callback));
        } else {
            if (segmentationEngine == null) {
                callback.onFailed();
                return;
            }
            // A one-element array lets the anonymous listener set a flag that the waiting thread
            // reads. Both sides touch it only under waitLock.
            final boolean[] done = new boolean[1];
            segmentationEngine.segment(bitmap, rotation, new OnEngineSegmentationListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {

                    // 抠出来的图是旋转了rotation
                    // 转正：
                    Bitmap result = rotateBitmap(bitmap, 360 - rotation);
                    callback.onResult(new ExtraDrawMaskFrame(result));
                    // 二者也可能一样
                    if (result != bitmap) {
                        // Recycled only when rotateBitmap made a new bitmap, which happens unless
                        // rotation is 360. The recycle is queued after the callback already has
                        // the rotated result.
                        ThreadPoolUtils.executeEx(() -> bitmap.recycle());
                    }
                    if (wait) {
                        synchronized (waitLock) {
                            done[0] = true;
                            waitLock.notifyAll();
                        }
                    }
                }

                @Override
                public void onSuccess(ByteBuffer buffer, int width, int height) {
                    callback.onResult(new ExtraDrawMaskFrame(buffer, width, height));
                    if (wait) {
                        synchronized (waitLock) {
                            done[0] = true;
                            waitLock.notifyAll();
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    callback.onFailed();
                    if (wait) {
                        synchronized (waitLock) {
                            done[0] = true;
                            waitLock.notifyAll();
                        }
                    }
                }
            }, mirror);
            if (wait) {
                synchronized (waitLock) {
                    try {
                        // The loop covers spurious wakeups and also the case where the listener
                        // finishes before this thread reaches wait. Because done is set under
                        // waitLock, no notify is lost.
                        while (!done[0])
                            waitLock.wait();
                    } catch (InterruptedException e) {
                        // On interrupt the wait ends early, and the method can return before any
                        // result has arrived.
                        e.printStackTrace();
                    }
                }
            }
        }


    }
}
