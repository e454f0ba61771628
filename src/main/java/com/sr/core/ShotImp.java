/*
 * Takes one screenshot from a MediaProjection. A virtual display mirrors the real screen size into
 * an ImageReader; after 300 ms the latest frame is copied into a bitmap, saved to a file and
 * inserted into the gallery. Results go back through the owning RecSdkService as message type 12:
 * code 0 with the gallery path, or -1 with a message. Either way the screenshot notification is
 * updated, and the virtual display and reader are released at the end of the delayed task.
 */
package com.sr.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sr.uisdk.R;
import com.sr.uisdk.api.SdkEntry;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;

import java.io.File;
import java.nio.ByteBuffer;

class ShotImp {
    public RecSdkService service;

    public ShotImp(RecSdkService service) {
        this.service = service;
    }

    /**
     * App-specific external directory used when no save path is given.
     */
    public final File getShotDirectory(String directory) {
        return service.getExternalFilesDir(directory);
    }


    public void capture(MediaProjection mediaProjection, String path, int action) {
        final String savePath = path;
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metricsReal = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metricsReal);
        int width = metricsReal.widthPixels;
        int height = metricsReal.heightPixels;
        // Four bytes per pixel, matching the ARGB_8888 bitmap filled later; the reader holds one
        // image, enough for a single frame.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
            }
        }, null);
        // Mirrors the default display at the system density into the reader's surface.
        final VirtualDisplay vd = mediaProjection.createVirtualDisplay("screen-mirror", width, height, Resources.getSystem().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);

        //延迟取帧，等待虚拟屏幕输出画面
        handler.postDelayed(() -> {
            // Only one frame is read; if none has arrived after the delay, the attempt is reported
            // as failed.
            Image img = reader.acquireLatestImage();
            if (img != null) {
                int width1 = img.getWidth();
                int height1 = img.getHeight();
                Image.Plane[] planes = img.getPlanes();

                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows can be wider than the image; for example, width 1080, pixel stride 4 and
                // row stride 4352 give padding 32, so the bitmap is 1088 pixels wide to match the
                // buffer layout.
                int rowPadding = rowStride - pixelStride * width1;
                int bitmapWidth = width1 + rowPadding / pixelStride;

                Bitmap origin = Bitmap.createBitmap(bitmapWidth, height1, Bitmap.Config.ARGB_8888);
                origin.copyPixelsFromBuffer(buffer);
                img.close();

                // Crops the padding columns off again, giving exactly width1 by height1.
                Bitmap dst = Bitmap.createBitmap(origin, 0, 0, width1, height1);
                if (dst != null) {
                        String filePath;
                        // Without a save path the file goes to Shot/IMG_<millis>.jpg; a given path
                        // is used as it is.
                        if (TextUtils.isEmpty(savePath)) {
                            File file = new File(getShotDirectory("Shot"), "IMG_" + System.currentTimeMillis() + ".jpg");
                            filePath = file.getAbsolutePath();
                        } else {
                            filePath =  savePath;
                        }

                    try {
                        // Saved at quality 100; any exception from saving, gallery insertion or
                        // sending is reported as a single failure.
                        BitmapUtils.saveBitmapToFile(dst, 100, filePath);
                        String value = service.getString(R.string.app_name);
                        String saved = InsertToGalleryUtils.insert2Gallery(service, filePath, value, SdkEntry.getSaveDir());
                        //通知页面 返回文件路径
                        service.sendMessage(12, 0,
                                new RecSdkService.NameValuePair("intent_extra_rec_save_file_list", saved),
                                new RecSdkService.NameValuePair("intent_action", "" + action));
                        SRNotificationShotManager.getInstance().showNotification(service, R.string.shot_success);

                    } catch (Exception e) {
                        e.printStackTrace();
                        reportError("IO Exption");
                        SRNotificationShotManager.getInstance().showNotification(service, R.string.shot_failed);
                    }
                    if (!dst.isRecycled()) {
                        dst.recycle();
                    }
                } else {
                    reportError("Screenshot failed");
                    SRNotificationShotManager.getInstance().showNotification(service, R.string.shot_failed);
                }
                // createBitmap may return its source, so origin is recycled only when it is a
                // different object.
                if (dst != origin && !origin.isRecycled()) {
                    origin.recycle();
                }
            } else {
                reportError("Screenshot failed");
                SRNotificationShotManager.getInstance().showNotification(service, R.string.shot_failed);
            }
            // Freed in every branch, so each capture builds and releases its own display.
            vd.release();
            reader.close();
        }, 300);
    }

    /**
     * Bound to the looper of the thread that creates the ShotImp; it only serves postDelayed and
     * handles no messages.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Failure reply: message type 12 with code -1 and the text in result_msg.
     */
    public final void reportError(String msg) {
        service.sendMessage(12, -1,
                new RecSdkService.NameValuePair("result_msg", msg));
    }
}
