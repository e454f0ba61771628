/*
 * Exposes the native matting, inpainting and HDR entry points as static synchronized methods. It
 * loads the AlvaZaEffect library when the class initializes, unless CoreHelper reports that the
 * library is loaded externally.
 */
package com.alvaza.matting.internal;

import android.graphics.Bitmap;

import com.alvaza.CoreHelper;

public final class MattingBase {
    public static void loadLibrary() {
        try {
            // A load failure is thrown as an Error and is swallowed here, so a missing library
            // only shows up later, as a link error on the first native call.
            if (!CoreHelper.isLoadLibraryExternal()) {
                System.loadLibrary("AlvaZaEffect");
            }
        } catch (Error e) {
        }
    }

    static {
        loadLibrary();
    }

    /**
     * Every native here locks the class, so calls from any thread run one at a time.
     */
    public static synchronized native long native_mattingInit(byte[] options, boolean logEnable);

    /**
     * 抠图处理，输入图和输出图宽高需要一致
     *
     * @param hdl        抠图操作句柄
     * @param srcBmp     输入图
     * @param outBmp     输出图，输出抠图结果，ARGB_8888格式
     */
    public static synchronized native int native_mattingProcess(long hdl, Bitmap srcBmp, Bitmap outBmp);

    public static synchronized native int native_mattingClose(long hdl);

    public static synchronized native int native_imgInPainting(Bitmap src, Bitmap mask, Bitmap out, int mask_feather, float[] param_tens, float fog_scale);

    public static synchronized native int native_hdrProcess(Bitmap src, Bitmap out);

}
