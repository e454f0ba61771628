/*
 * Forwards asynchronous MediaCodec events to native code, passing mNativePtr with each one. The
 * constructor registers this object as the codec's callback, and release() unregisters it.
 */
package com.alvaza.internal.editor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;

public class MediaCodecCallback extends MediaCodec.Callback {
    private final static String TAG = "AlvaZa(CodecCB)";

    private final MediaCodec mMediaCodec;
    private final long mNativePtr;

    private HandlerThread mCodecCallbackThread;

    public MediaCodecCallback(MediaCodec mediaCodec, long nativePtr) {
        mNativePtr = nativePtr;
        mMediaCodec = mediaCodec;

        try {
            // From API 23 callbacks run on a dedicated HandlerThread; below that the setCallback
            // without a handler is used. A RuntimeException here is only printed, so the object
            // can exist without being registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCodecCallbackThread = new HandlerThread("AlvaZaCodecCallback");
                mCodecCallbackThread.start();
                mediaCodec.setCallback(this, new Handler(mCodecCallbackThread.getLooper()));
            } else {
                mediaCodec.setCallback(this);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static native void nativeOnError(long nativePtr, int errorCode, int errorKind, String diagnosticInfo);

    private static native void nativeOnInputBufferAvailable(long nativePtr, int index);

    private static native void nativeOnOutputBufferAvailable(long nativePtr, ByteBuffer buffer, MediaCodec.BufferInfo info);

    private static native void nativeOnOutputFormatChanged(long nativePtr, MediaFormat mediaFormat);

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // 0 means neither, 1 transient, 2 recoverable; transient wins when both hold.
        int errorKind = 0;
        if (e.isTransient()) {
            errorKind = 1;
        } else if (e.isRecoverable()) {
            errorKind = 2;
        }
        nativeOnError(mNativePtr, e.getErrorCode(), errorKind, e.getDiagnosticInfo());
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        nativeOnInputBufferAvailable(mNativePtr, index);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
        // The buffer goes back to the codec right after this call, without rendering, so native
        // code must finish with its contents before returning.
        nativeOnOutputBufferAvailable(mNativePtr, outputBuffer, info);

        try {
            codec.releaseOutputBuffer(index, false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        nativeOnOutputFormatChanged(mNativePtr, format);
    }

    public void release() {
        if (null != mCodecCallbackThread) {
            // quitSafely lets messages that are already due finish before the thread stops.
            mCodecCallbackThread.quitSafely();
        }

        mMediaCodec.setCallback(null);
    }
}
