/*
 * Bridges draw-frame requests to a SurfaceRenderer or EnhanceVideoEditor target. The static entry
 * points flatten frame, mask and filter settings into byte arrays with ParcelEx and place them,
 * with bitmaps or buffers, in one five-slot argument array. They then call the target's
 * extraDrawOp with op 0 for a plain frame or 1 for a mask. The invoker is looked up through
 * frame.internalObj. A Long result of zero or more counts as success, while any other result or a
 * missing invoker returns false.
 */
package com.alvaza.models.internal;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.util.Arrays;

public class ExtraDrawInvoker {
    private final Object target;
    private final M model;
    /**
     * Slots are 0 frame bytes, 1 texture bitmap or mask-frame bytes, 2 mask buffer or bitmap, 3
     * filter-config bytes, and 4 the model's native handle. The array is static, so every invoker
     * shares it.
     */
    private final static Object[] sharedArgs = new Object[5];

    public ExtraDrawInvoker(SurfaceRenderer renderer, M model) {
        this.target = renderer;
        this.model = model;
    }

    public static boolean drawExtraFrame(ExtraDrawFrame frame, Bitmap textureBitmap) {
        Object[] args = ExtraDrawInvoker.sharedArgs;
        args[0] = marshallFrame(frame);
        args[1] = textureBitmap;
        try {
            final ExtraDrawInvoker invoker = frame.internalObj;
            if (invoker == null) return false;
            final Object result = invoker.invokeExtraDraw(0, args);
            if (result instanceof Long) return ((Long) result).longValue() >= 0L;
            return false;
        } finally {
            // Clearing the slots drops the references to bitmaps and buffers after each call.
            Arrays.fill(args, null);
        }
    }

    public ExtraDrawInvoker(EnhanceVideoEditor editor, M model) {
        this.target = editor;
        this.model = model;
    }

    public static boolean drawMaskFrame(ExtraDrawFrame frame, ExtraDrawMaskFrame maskFrame, ExtraDrawMaskFilterConfig filterConfig) {
        Object[] args = ExtraDrawInvoker.sharedArgs;
        args[0] = marshallFrame(frame);
        args[1] = marshallMaskFrame(maskFrame);
        // 0 表示 buffer 类型的遮罩数据
        if (maskFrame.getMaskDataType() == 0) {
            args[2] = maskFrame.getBuffer();
        } else {
            args[2] = maskFrame.getBitmap();
        }
        args[3] = marshallMaskConfig(filterConfig);
        // Slot 4 stays null when there is no invoker or model; a missing invoker still returns
        // false below.
        final ExtraDrawInvoker invoker = frame.internalObj;
        if (invoker != null) {
            final M mediaObj = invoker.model;
            if (mediaObj != null) args[4] = mediaObj.getNativeHandle();
        }
        try {
            final ExtraDrawInvoker invoker2 = frame.internalObj;
            if (invoker2 == null) return false;
            final Object result = invoker2.invokeExtraDraw(1, args);
            if (result instanceof Long) return ((Long) result).longValue() >= 0L;
            return false;
        } finally {
            Arrays.fill(args, null);
        }
    }

    /**
     * The whole argument array is passed as one object; a target of any other type yields null,
     * which the callers treat as failure.
     */
    private Object invokeExtraDraw(int what, Object arg) {
        final Object t = this.target;
        if (t instanceof EnhanceVideoEditor) return ((EnhanceVideoEditor) t).extraDrawOp(what, arg);
        if (t instanceof SurfaceRenderer) return ((SurfaceRenderer) t).extraDrawOp(what, arg);
        return null;
    }

    /**
     * Frame 序列化字段顺序：textureId / width / height / degress / flags
     */
    private static byte[] marshallFrame(ExtraDrawFrame frame) {
        // Null input yields null, and the finally block still recycles the parcel.
        ParcelEx parcel = ParcelEx.obtain();
        try {
            if (frame == null) return null;
            parcel.writeInt(frame.textureId);
            parcel.writeInt(frame.width);
            parcel.writeInt(frame.height);
            parcel.writeInt(frame.degress);
            parcel.writeInt(frame.flags);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * MaskFrame 序列化字段顺序：dataType / width / height / channel
     */
    private static byte[] marshallMaskFrame(ExtraDrawMaskFrame maskFrame) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            if (maskFrame == null) return null;
            parcel.writeInt(maskFrame.getMaskDataType());
            parcel.writeInt(maskFrame.getWidth());
            parcel.writeInt(maskFrame.getHeight());
            parcel.writeInt(maskFrame.getChannel());
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * MaskConfig 序列化字段顺序：
     * sigmaSpace / sigmaColor / coverageMin / coverageMax / blendMode / lightWrapping / flags
     */
    private static byte[] marshallMaskConfig(ExtraDrawMaskFilterConfig cfg) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            if (cfg == null) return null;
            parcel.writeFloat(cfg.sigmaSpace);
            parcel.writeFloat(cfg.sigmaColor);
            parcel.writeFloat(cfg.coverageMin);
            parcel.writeFloat(cfg.coverageMax);
            parcel.writeInt(cfg.blendMode);
            parcel.writeFloat(cfg.lightWrapping);
            parcel.writeInt(cfg.flags);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
